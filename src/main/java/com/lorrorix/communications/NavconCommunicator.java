package com.lorrorix.communications;

import com.lorrorix.bighorn.vehicle.tuning.TuningInput2Event;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Connects to the navcon and starts reading its messages. A connection that fails throws.
 */
public class NavconCommunicator
{
	private final InxSocket inxSocket;
	private final DataOutputStream outp;

	public NavconCommunicator( TuningInput2Event inp, NavconCommunicationParameters params ) throws IOException
	{
		final Socket socket = new Socket( params.getAddress(), params.getPort() );
		this.outp = new DataOutputStream( new BufferedOutputStream( socket.getOutputStream() ) );
		this.inxSocket = new InxSocket( socket, inp );
		this.inxSocket.start();
	}

	/** The reader thread; it is alive while the connection is. */
	public InxSocket inxSocket()
	{
		return this.inxSocket;
	}

	/** The stream to the navcon. Writers lock it for each whole message. */
	public DataOutputStream outp()
	{
		return this.outp;
	}
}
