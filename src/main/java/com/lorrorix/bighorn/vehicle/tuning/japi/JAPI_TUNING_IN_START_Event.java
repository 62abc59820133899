/*
 * Outgoing start message: the single id byte 1, with nothing after it.
 */
package com.lorrorix.bighorn.vehicle.tuning.japi;

import java.io.DataOutputStream;
import java.io.IOException;

public class JAPI_TUNING_IN_START_Event extends JAPI_TUNING_IN_Event
{
	public static final byte ID = 1;

	protected void write( DataOutputStream out ) throws IOException
	{
		out.writeByte( ID );
	}
}
