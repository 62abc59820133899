/*
 * Incoming graph sample: a long timestamp, a count byte, then that many doubles, read in order;
 * data(i) returns the i-th.
 */
package com.lorrorix.bighorn.vehicle.tuning.japi;

import java.io.DataInputStream;
import java.io.IOException;

public class JAPI_TUNING_OUT_GRAPH_Event
{
	public static final byte ID = 12;

	private final long timeMsec;
	private final double[] data;

	public JAPI_TUNING_OUT_GRAPH_Event( DataInputStream in ) throws IOException
	{
		this.timeMsec = in.readLong();
		// readByte is signed, so a count byte above 127 gives a negative array size and throws.
		this.data = new double[in.readByte()];
		for( int i = 0; i < this.data.length; i++ )
		{
			this.data[i] = in.readDouble();
		}
	}

	public long timeMsec()
	{
		return this.timeMsec;
	}

	public double data( int i )
	{
		return this.data[i];
	}
}
