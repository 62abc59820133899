/*
 * Incoming kickout message: one string read by readUTF, which consumes a two-byte length and then
 * modified UTF-8 bytes.
 */
package com.lorrorix.bighorn.vehicle.tuning.japi;

import java.io.DataInputStream;
import java.io.IOException;

public class JAPI_TUNING_OUT_KICKOUT_MESSAGE_Event
{
	public static final byte ID = 14;

	private final String kickoutMessage;

	public JAPI_TUNING_OUT_KICKOUT_MESSAGE_Event( DataInputStream in ) throws IOException
	{
		this.kickoutMessage = in.readUTF();
	}

	public String kickoutMessage()
	{
		return this.kickoutMessage;
	}
}
