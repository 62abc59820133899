/*
 * Standalone tests of the applet's support classes. They cover the running statistics,
 * page-parameter defaults, the navcon wire format in both directions over a loopback socket,
 * connection errors, and what GraphComponent paints. The socket tests play the navcon with a
 * ServerSocket on a free loopback port. They reach it through the at helper, which splits that
 * port into the short port and offset that NavconCommunicationParameters takes.
 */
package com.lorrorix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrorix.bighorn.common.ui.graph.GraphComponent;
import com.lorrorix.bighorn.vehicle.tuning.ITuningApplet;
import com.lorrorix.bighorn.vehicle.tuning.TuningInput2Event;
import com.lorrorix.bighorn.vehicle.tuning.japi.JAPI_TUNING_IN_KEYPRESS_Event;
import com.lorrorix.bighorn.vehicle.tuning.japi.JAPI_TUNING_IN_START_Event;
import com.lorrorix.bighorn.vehicle.tuning.japi.JAPI_TUNING_OUT_GRAPH_Event;
import com.lorrorix.bighorn.vehicle.tuning.japi.JAPI_TUNING_OUT_KICKOUT_MESSAGE_Event;
import com.lorrorix.bighorn.vehicle.tuning.japi.JAPI_TUNING_OUT_NAVIGATION_INFO_Event;
import com.lorrorix.bighorn.vehicle.tuning.japi.JAPI_TUNING_OUT_PARAM_Event;
import com.lorrorix.bighorn.vehicle.tuning.japi.JAPI_TUNING_OUT_STATUS_Event;
import com.lorrorix.common.util.ParameterUtilities;
import com.lorrorix.common.util.Statistics;
import com.lorrorix.communications.NavconCommunicationParameters;
import com.lorrorix.communications.NavconCommunicator;

import java.applet.Applet;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The rules that the applet's support classes hold. */
@SuppressWarnings( "removal" )
class SupportClassesTest
{
	@Test
	void statisticsGiveTheMeanAndPopulationStdDevSinceTheLastReset()
	{
		final Statistics stats = new Statistics();
		// The value before reset must not count. With it, the nine values would average about 15.6
		// instead of 5.
		stats.addValue( 100.0 );
		stats.reset();
		for( double v : new double[]{ 2, 4, 4, 4, 5, 5, 7, 9 } )
		{
			stats.addValue( v );
		}
		// The mean is 40 / 8 = 5. The squared deviations are 9+1+1+1+0+0+4+16 = 32, so the
		// population variance is 32 / 8 = 4 and the std dev is 2. The sample formula would give
		// about 2.14 and fail.
		assertEquals( 5.0, stats.getMean(), 1e-12 );
		assertEquals( 2.0, stats.getStdDev(), 1e-12 );
	}

	@Test
	void aParameterThatIsMissingOrNotAShortGivesTheDefault()
	{
		final Applet applet = new Applet();
		// The proxy stub answers every call by its first argument: port gives 6702, portOffset a
		// non-number, and any other name null, which reads as a missing parameter.
		applet.setStub( (AppletStub) Proxy.newProxyInstance( getClass().getClassLoader(),
			new Class<?>[]{ AppletStub.class }, ( p, m, a ) -> "port".equals( a[0] ) ? "6702" : "portOffset".equals( a[0] ) ? "x" : null ) );
		assertEquals( 6702, ParameterUtilities.getShortParameter( applet, "port", (short) 1 ) );
		// portOffset is present but not a short, so parseShort throws and the default 3 is
		// returned.
		assertEquals( 3, ParameterUtilities.getShortParameter( applet, "portOffset", (short) 3 ) );
		// waitTimeout is missing, so the default's own text is parsed back to 7.
		assertEquals( 7, ParameterUtilities.getShortParameter( applet, "waitTimeout", (short) 7 ) );
		assertEquals( "index.html", ParameterUtilities.getUrlParameter( applet, "exitpage", "index.html" ) );
	}

	@Test
	void eachNavconMessageReachesItsHandlerAndAnUnknownIdEndsTheReading() throws Exception
	{
		// The handlers run on the reader thread, so the list is synchronized for the test thread
		// that reads it after join.
		final List<String> got = Collections.synchronizedList( new ArrayList<String>() );
		final ITuningApplet handlers = new ITuningApplet()
		{
			public void onStatusEvt( JAPI_TUNING_OUT_STATUS_Event e ) { got.add( "STATUS " + e.tuningState() ); }
			public void onNavigationEvt( JAPI_TUNING_OUT_NAVIGATION_INFO_Event e ) { got.add( "NAV " + e.getMode() + " " + e.getSpeed() + " " + e.getXte() ); }
			public void onGraphEvt( JAPI_TUNING_OUT_GRAPH_Event e ) { got.add( "GRAPH " + e.timeMsec() + " " + e.data( 0 ) + " " + e.data( 1 ) ); }
			public void onParamEvt( JAPI_TUNING_OUT_PARAM_Event e ) { got.add( "PARAM" ); }
			public void onKickoutMessageEvt( JAPI_TUNING_OUT_KICKOUT_MESSAGE_Event e ) { got.add( "KICKOUT " + e.kickoutMessage() ); }
		};
		// Port 0 picks a free port, and a backlog of 1 is enough for the single connection.
		try( ServerSocket server = new ServerSocket( 0, 1, InetAddress.getLoopbackAddress() ) )
		{
			// The constructor connects and starts the reader before accept is called; the backlog
			// holds the connection until then.
			final NavconCommunicator com = new NavconCommunicator( new TuningInput2Event( handlers ), at( server.getLocalPort() ) );
			try( Socket navcon = server.accept() )
			{
				navcon.setSoTimeout( 5000 );
				// Each serialize writes and flushes one whole message. The peer can then read
				// exactly three bytes: START's id 1, then KEYPRESS id 2 and key 20.
				new JAPI_TUNING_IN_START_Event().serialize( com.inxSocket(), com.outp() );
				final JAPI_TUNING_IN_KEYPRESS_Event key = new JAPI_TUNING_IN_KEYPRESS_Event();
				key.setKey( (byte) 20 );
				key.serialize( com.inxSocket(), com.outp() );
				final byte[] sent = new byte[3];
				new DataInputStream( navcon.getInputStream() ).readFully( sent );
				assertArrayEquals( new byte[]{ 1, 2, 20 }, sent );

				final DataOutputStream out = new DataOutputStream( navcon.getOutputStream() );
				// The messages are written in id order 10 to 14, each with its fields as its
				// constructor reads them. Status carries state 1. Navigation carries mode 1, speed
				// and xte. Graph carries time 12500, count 2 and two doubles. PARAM carries
				// nothing. Kickout carries a UTF string.
				out.writeByte( 10 );
				out.writeByte( 1 );
				out.writeByte( 11 );
				out.writeByte( 1 );
				out.writeDouble( 1.5 );
				out.writeDouble( -0.25 );
				out.writeByte( 12 );
				out.writeLong( 12500 );
				out.writeByte( 2 );
				out.writeDouble( 0.5 );
				out.writeDouble( 0.0 );
				out.writeByte( 13 );
				out.writeByte( 14 );
				out.writeUTF( "off the line" );
				// 99 matches no id, so readEvent throws, run closes the socket and the thread
				// ends; join waits for that.
				out.writeByte( 99 );
				out.writeByte( 13 ); // after the unknown id: never read
				out.flush();
				com.inxSocket().join( 5000 );
				assertFalse( com.inxSocket().isAlive() );
				// There are five handler calls, in send order, and none for the 13 written after
				// the 99.
				assertEquals( Arrays.asList( "STATUS 1", "NAV 1 1.5 -0.25", "GRAPH 12500 0.5 0.0", "PARAM",
					"KICKOUT off the line" ), got );
			}
		}
	}

	@Test
	void aRefusedConnectionAndAnUnknownHostThrowWithAMessage() throws Exception
	{
		final int port;
		try( ServerSocket closed = new ServerSocket( 0, 1, InetAddress.getLoopbackAddress() ) )
		{
			port = closed.getLocalPort();
		}
		// Closing the server just freed this port, so the connect is refused. The
		// TuningInput2Event gets null because no message is read before the constructor throws.
		final IOException refused = assertThrows( IOException.class,
			() -> new NavconCommunicator( new TuningInput2Event( null ), at( port ) ) );
		assertTrue( refused.getMessage().contains( "refused" ), refused.getMessage() );
		// The .invalid top-level domain is reserved and does not resolve, so InetAddress.getByName
		// throws inside the parameters constructor.
		final UnknownHostException unknown = assertThrows( UnknownHostException.class,
			() -> new NavconCommunicationParameters( "no-such-navcon.invalid", (short) 6701, (short) 0 ) );
		assertTrue( unknown.getMessage().contains( "no-such-navcon.invalid" ) );
	}

	@Test
	void theGraphDrawsEachLineWithinItsDimensionsUntilCleared()
	{
		final GraphComponent graph = new GraphComponent();
		// At 200 by 200 the plot frame is 150 wide and 168 high, from x 36 and y 14, so the x
		// range 0 to 10 maps to 15 pixels per unit.
		graph.setSize( 200, 200 );
		graph.setDimensions( 0, 10, 0, 10 );
		final int inside = graph.addLine( Color.red, 2, 0 );
		final int outside = graph.addLine( Color.blue, 2, 0 );
		graph.addData( inside, 1, 5 );
		graph.addData( inside, 9, 5 );
		graph.addData( outside, -2, 5 ); // left of the frame, still on the component
		graph.addData( outside, -1, 5 );
		// The red segment runs from x 51 to 171 at y 98, 2 pixels wide, so it covers well over 100
		// pixels.
		assertTrue( pixels( graph, Color.red ) > 100 );
		// Blue would lie at x 6 to 21, left of the clip rectangle at x 36, so none of it is
		// painted.
		assertEquals( 0, pixels( graph, Color.blue ) );
		// clearData empties each line's points but keeps the lines, so their ids stay valid while
		// nothing red is drawn.
		graph.clearData();
		assertEquals( 0, pixels( graph, Color.red ) );
	}

	/** The navcon's address as the applet gives it: a short port, so an ephemeral one takes the offset. */
	private static NavconCommunicationParameters at( int port ) throws UnknownHostException
	{
		// A short cannot hold ports above 32767, so the port is fixed at 32767 and the offset
		// carries the rest. For example, port 50000 gives offset 17233, and the constructor adds
		// them back as an int.
		return new NavconCommunicationParameters( "127.0.0.1", (short) 32767, (short) ( port - 32767 ) );
	}

	private static int pixels( GraphComponent graph, Color color )
	{
		// Paints into an image the component's size and counts pixels whose RGB matches the color
		// exactly.
		final BufferedImage image = new BufferedImage( 200, 200, BufferedImage.TYPE_INT_RGB );
		final Graphics2D g = image.createGraphics();
		graph.paint( g );
		g.dispose();
		int n = 0;
		for( int x = 0; x < 200; x++ )
		{
			for( int y = 0; y < 200; y++ )
			{
				n += image.getRGB( x, y ) == color.getRGB() ? 1 : 0;
			}
		}
		return n;
	}
}
