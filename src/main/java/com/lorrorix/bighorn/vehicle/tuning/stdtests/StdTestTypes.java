/*
 * Integer codes naming each standard test, plus NONE and DISABLED, which are also passed to
 * configureTestButtons.
 */
package com.lorrorix.bighorn.vehicle.tuning.stdtests;

public class StdTestTypes
{
	public static final int NONE = 0;
	public static final int TEST_LEFT = 1;
	public static final int TEST_RIGHT = 2;
	public static final int TEST_45LEFT = 3;
	public static final int TEST_45RIGHT = 4;
	public static final int DISABLED = 5;
	
	/**
	 * Indexed by the codes above, so entry order must match values 0 to 5.
	 */
	public static final String[] NAMES =
	{
		"NONE",
		"TEST_LEFT",
		"TEST_RIGHT",
		"TEST_45LEFT",
		"TEST_45RIGHT",
		"DISABLED"
	};
}
