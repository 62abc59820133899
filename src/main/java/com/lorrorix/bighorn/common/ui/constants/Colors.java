/*
 * Two shared AWT color constants: a light gray and a dark blue.
 */
package com.lorrorix.bighorn.common.ui.constants;

import java.awt.Color;

public class Colors
{
	public static final Color BACKGROUND = new Color( 230, 230, 230 );
	public static final Color FOOTER_BTN_FOREGROUND = new Color( 0, 0, 128 );
}
