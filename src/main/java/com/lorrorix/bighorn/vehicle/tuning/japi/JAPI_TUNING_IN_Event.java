package com.lorrorix.bighorn.vehicle.tuning.japi;

import com.lorrorix.communications.InxSocket;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A message from the applet to the navcon: its id byte, then its fields.
 */
public abstract class JAPI_TUNING_IN_Event
{
	protected abstract void write( DataOutputStream out ) throws IOException;

	/**
	 * Writes the message whole and flushes it. A write that fails closes the socket, so the
	 * applet's watch thread sees that the connection is gone.
	 */
	public void serialize( InxSocket socket, DataOutputStream out )
	{
		try
		{
			synchronized( out )
			{
				this.write( out );
				out.flush();
			}
		}
		catch( IOException e )
		{
			socket.close();
		}
	}
}
