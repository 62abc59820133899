/*
 * Callbacks for the messages the navcon sends. TuningInput2Event reads each message's id byte,
 * builds the matching event from the stream, and calls one of these five methods. The calls run on
 * the InxSocket reader thread, one message at a time.
 */
package com.lorrorix.bighorn.vehicle.tuning;

import com.lorrorix.bighorn.vehicle.tuning.japi.JAPI_TUNING_OUT_GRAPH_Event;
import com.lorrorix.bighorn.vehicle.tuning.japi.JAPI_TUNING_OUT_KICKOUT_MESSAGE_Event;
import com.lorrorix.bighorn.vehicle.tuning.japi.JAPI_TUNING_OUT_NAVIGATION_INFO_Event;
import com.lorrorix.bighorn.vehicle.tuning.japi.JAPI_TUNING_OUT_PARAM_Event;
import com.lorrorix.bighorn.vehicle.tuning.japi.JAPI_TUNING_OUT_STATUS_Event;

/**
 * The handlers that TuningInput2Event calls, one for each message the navcon sends.
 */
public interface ITuningApplet
{
	/**
	 * Gets the tuning-state byte of an id 10 message.
	 */
	void onStatusEvt( JAPI_TUNING_OUT_STATUS_Event e );

	void onNavigationEvt( JAPI_TUNING_OUT_NAVIGATION_INFO_Event e );

	void onGraphEvt( JAPI_TUNING_OUT_GRAPH_Event e );

	void onParamEvt( JAPI_TUNING_OUT_PARAM_Event e );

	void onKickoutMessageEvt( JAPI_TUNING_OUT_KICKOUT_MESSAGE_Event e );
}
