/*
 * Outgoing keypress message: two bytes, id 2 and then the key from setKey, which is 0 if never
 * set.
 */
package com.lorrorix.bighorn.vehicle.tuning.japi;

import java.io.DataOutputStream;
import java.io.IOException;

public class JAPI_TUNING_IN_KEYPRESS_Event extends JAPI_TUNING_IN_Event
{
	public static final byte ID = 2;

	private byte key;

	public void setKey( byte key )
	{
		this.key = key;
	}

	protected void write( DataOutputStream out ) throws IOException
	{
		out.writeByte( ID );
		out.writeByte( this.key );
	}
}
