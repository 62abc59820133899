package com.lorrorix.communications;

import com.lorrorix.bighorn.vehicle.tuning.TuningInput2Event;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * The thread that owns the navcon socket. It hands the input to TuningInput2Event until the
 * stream ends or fails, then closes the socket and ends.
 */
public class InxSocket extends Thread
{
	private final Socket socket;
	private final TuningInput2Event inp;

	InxSocket( Socket socket, TuningInput2Event inp )
	{
		super( "navcon reader" );
		this.socket = socket;
		this.inp = inp;
	}

	public void run()
	{
		try
		{
			final DataInputStream in = new DataInputStream( new BufferedInputStream( this.socket.getInputStream() ) );
			while( true )
			{
				this.inp.readEvent( in );
			}
		}
		catch( IOException e )
		{
			// the stream ended or failed: the connection is over
		}
		finally
		{
			this.close();
		}
	}

	public void close()
	{
		try
		{
			this.socket.close();
		}
		catch( IOException e )
		{
		}
	}
}
