/*
 * Incoming navigation message: a mode byte, then speed and cross-track error as doubles, exposed
 * by getters.
 */
package com.lorrorix.bighorn.vehicle.tuning.japi;

import java.io.DataInputStream;
import java.io.IOException;

public class JAPI_TUNING_OUT_NAVIGATION_INFO_Event
{
	public static final byte ID = 11;

	private final byte mode;
	private final double speed; // m/s
	private final double xte; // cross-track error, m

	public JAPI_TUNING_OUT_NAVIGATION_INFO_Event( DataInputStream in ) throws IOException
	{
		// This read order has to match the byte layout the navcon writes.
		this.mode = in.readByte();
		this.speed = in.readDouble();
		this.xte = in.readDouble();
	}

	public byte getMode()
	{
		return this.mode;
	}

	public double getSpeed()
	{
		return this.speed;
	}

	public double getXte()
	{
		return this.xte;
	}
}
