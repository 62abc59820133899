/*
 * Shared bold SansSerif font constants: 20 point for titles, 14 point for step buttons.
 */
package com.lorrorix.bighorn.common.ui.constants;

import java.awt.Font;

public class Fonts
{
	public static final Font TITLE_FONT = new Font( "SansSerif", Font.BOLD, 20 );
	public static final Font STEP_BTN_FONT = new Font( "SansSerif", Font.BOLD, 14 );
}
