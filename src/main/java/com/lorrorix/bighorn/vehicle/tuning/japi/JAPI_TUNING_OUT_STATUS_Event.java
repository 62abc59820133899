/*
 * Incoming status message: one tuning-state byte after the id, returned by tuningState.
 */
package com.lorrorix.bighorn.vehicle.tuning.japi;

import java.io.DataInputStream;
import java.io.IOException;

public class JAPI_TUNING_OUT_STATUS_Event
{
	public static final byte ID = 10;

	private final byte tuningState;

	public JAPI_TUNING_OUT_STATUS_Event( DataInputStream in ) throws IOException
	{
		this.tuningState = in.readByte();
	}

	public byte tuningState()
	{
		return this.tuningState;
	}
}
