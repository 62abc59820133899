/*
 * Resolves the navcon host once, in the constructor, so an unknown name throws
 * UnknownHostException there. It stores the port as port plus portOffset.
 */
package com.lorrorix.communications;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Where the navcon listens: the resolved host, at port + portOffset.
 */
public class NavconCommunicationParameters
{
	private final InetAddress address;
	private final int port;

	public NavconCommunicationParameters( String ip, short port, short portOffset ) throws UnknownHostException
	{
		this.address = InetAddress.getByName( ip );
		// The sum is computed as an int: 32767 + 1000 = 33767, which is beyond the short range
		// without wrapping.
		this.port = port + portOffset;
	}

	public InetAddress getAddress()
	{
		return this.address;
	}

	public int getPort()
	{
		return this.port;
	}
}
