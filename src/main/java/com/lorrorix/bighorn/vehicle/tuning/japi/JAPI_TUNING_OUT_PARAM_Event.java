package com.lorrorix.bighorn.vehicle.tuning.japi;

/**
 * The navcon's PARAM message carries no fields.
 */
public class JAPI_TUNING_OUT_PARAM_Event
{
	public static final byte ID = 13;
}
