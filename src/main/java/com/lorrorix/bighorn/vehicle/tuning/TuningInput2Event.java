/*
 * Dispatches incoming navcon messages. readEvent reads one id byte and lets the matching event
 * class read that message's fields from the same stream. It then passes the event to the
 * ITuningApplet handler. InxSocket calls readEvent in a loop on its own thread until an
 * IOException, so each handler runs there before the next message is read.
 */
package com.lorrorix.bighorn.vehicle.tuning;

import com.lorrorix.bighorn.vehicle.tuning.japi.JAPI_TUNING_OUT_GRAPH_Event;
import com.lorrorix.bighorn.vehicle.tuning.japi.JAPI_TUNING_OUT_KICKOUT_MESSAGE_Event;
import com.lorrorix.bighorn.vehicle.tuning.japi.JAPI_TUNING_OUT_NAVIGATION_INFO_Event;
import com.lorrorix.bighorn.vehicle.tuning.japi.JAPI_TUNING_OUT_PARAM_Event;
import com.lorrorix.bighorn.vehicle.tuning.japi.JAPI_TUNING_OUT_STATUS_Event;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Turns the navcon's messages into events and hands each to the applet's handler.
 */
public class TuningInput2Event
{
	private final ITuningApplet applet;

	public TuningInput2Event( ITuningApplet applet )
	{
		this.applet = applet;
	}

	/**
	 * Reads one message: its id byte, then its fields. An unknown id throws, which ends the
	 * connection.
	 */
	public void readEvent( DataInputStream in ) throws IOException
	{
		// The stream stays aligned because each event constructor consumes its own fields. The
		// next call therefore starts at the next message's id byte.
		final byte id = in.readByte();
		switch( id )
		{
		case JAPI_TUNING_OUT_STATUS_Event.ID:
			this.applet.onStatusEvt( new JAPI_TUNING_OUT_STATUS_Event( in ) );
			break;
		case JAPI_TUNING_OUT_NAVIGATION_INFO_Event.ID:
			this.applet.onNavigationEvt( new JAPI_TUNING_OUT_NAVIGATION_INFO_Event( in ) );
			break;
		case JAPI_TUNING_OUT_GRAPH_Event.ID:
			this.applet.onGraphEvt( new JAPI_TUNING_OUT_GRAPH_Event( in ) );
			break;
		case JAPI_TUNING_OUT_PARAM_Event.ID:
			// PARAM has no fields, so nothing more is read and the next byte is the following
			// message's id.
			this.applet.onParamEvt( new JAPI_TUNING_OUT_PARAM_Event() );
			break;
		case JAPI_TUNING_OUT_KICKOUT_MESSAGE_Event.ID:
			this.applet.onKickoutMessageEvt( new JAPI_TUNING_OUT_KICKOUT_MESSAGE_Event( in ) );
			break;
		default:
			throw new IOException( "Unknown navcon message id " + id );
		}
	}
}
