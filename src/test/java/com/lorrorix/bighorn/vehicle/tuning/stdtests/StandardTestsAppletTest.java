/*
 * End-to-end tests of StandardTestsApplet. Each Rig builds an applet whose AppletStub and
 * AppletContext are dynamic proxies, plus a ServerSocket that plays the navcon. Rig.init calls
 * init and start, accepts the applet's connection, and checks that START, 20 and 15 arrive first.
 * A reader thread then queues every later message from the applet. Tests write navcon messages
 * with send, click buttons via the Swing thread, and poll the GUI with eventually until it
 * settles, reading GraphComponent's private fields by reflection. tearDown disposes every window
 * and closes the server.
 */
package com.lorrorix.bighorn.vehicle.tuning.stdtests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrorix.bighorn.common.ui.graph.GraphComponent;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * One test for each of the applet's jobs, through the applet as its host starts it: the test's
 * own host parts, init off the Swing thread, and the test's own navcon peer on a loopback port.
 */
@SuppressWarnings( "removal" )
class StandardTestsAppletTest
{
	private static final String EXIT = "file:/tmp/exit.html";
	private static final String HELP = "file:/tmp/help.html";
	/**
	 * The four test buttons' text and enabled state, as testButtons prints them when no test is
	 * running.
	 */
	private static final String IDLE = "[< Std test:true, Std test >:true, < Std 45 test:true, Std 45 test >:true]";

	private Rig rig;

	@BeforeEach
	void setUp() throws Exception
	{
		this.rig = new Rig();
	}

	@AfterEach
	void tearDown() throws Exception
	{
		// Disposing on the Swing thread hides dialogs left by a test, so dialog() in the next test
		// cannot match a stale one.
		SwingUtilities.invokeAndWait( () -> { for( Window w : Window.getWindows() ) w.dispose(); } );
		// server is read from the field because one test replaces it with a new socket.
		this.rig.server.close();
	}

	@Test
	void startShowsThePanelAndSendsStartThenKeys20And15() throws Exception
	{
		// Rig.init has already checked START, 20 and 15 in that order; this test checks the panel
		// and its title.
		this.rig.init();
		assertEquals( 1, onEdt( () -> find( this.rig.applet, StdTestsGUI.class ).size() ) );
		assertEquals( "STANDARD TESTS", onEdt( () -> find( this.rig.applet, JLabel.class ).get( 0 ).getText() ) );
	}

	@Test
	void aConnectionErrorOffersRetryWhichConnectsAndExitWhichLeaves() throws Exception
	{
		final ExecutorService host = Executors.newCachedThreadPool();
		// Closing the server first makes the applet's connect fail. init is expected to wait on
		// the error dialog, so it runs on the pool and the test thread stays free to press
		// buttons.
		this.rig.server.close();
		final Future<?> init = host.submit( this.rig.applet::init );
		final JDialog error = dialog( "Error" );
		assertTrue( onEdt( () -> find( error, JOptionPane.class ).get( 0 ).getMessage().toString() ).contains( "refused" ) );
		// Reopening the same port before Retry lets the second attempt connect, and the backlog of
		// 5 holds that connection until accept.
		this.rig.server = new ServerSocket( this.rig.port, 5, InetAddress.getLoopbackAddress() );
		press( error, "Retry" );
		// init returns only after the retried connect, so this bounded wait checks that it does.
		init.get( 10, TimeUnit.SECONDS );
		this.rig.accept();
		this.rig.expect( "START", "20", "15" );
		assertEquals( 1, onEdt( () -> find( this.rig.applet, StdTestsGUI.class ).size() ) );

		// This second Rig's server is closed before init, to check the Exit choice on the same
		// dialog.
		final Rig down = new Rig();
		down.server.close();
		final Future<?> init2 = host.submit( down.applet::init );
		press( dialog( "Error" ), "Exit" );
		// Exit leads to the exit page, and init then returns normally.
		assertEquals( EXIT, down.documents.poll( 5, TimeUnit.SECONDS ) );
		init2.get( 5, TimeUnit.SECONDS ); // returns, with no exception
		down.applet.stop();
		down.applet.destroy(); // as the host leaves the page: nothing to close, no exception
		host.shutdown();
	}

	@Test
	void status1DisablesTheTestButtonsAndStatus0EnablesThemAndSendsKey20() throws Exception
	{
		this.rig.init();
		// A status message with state 1 disables the four test buttons and shows their text as
		// ----.
		this.rig.send( 10, (byte) 1 );
		eventually( "[----:false, ----:false, ----:false, ----:false]", this.rig::testButtons );
		assertEquals( "Re-initializing, please wait...", onEdt( () -> this.rig.label( "Re-init" ) ) );
		// State 0 makes the applet send key 20 and brings back the idle buttons.
		this.rig.send( 10, (byte) 0 );
		this.rig.expect( "20" );
		eventually( IDLE, this.rig::testButtons );
	}

	@Test
	void navigationInfoShowsSpeedAndXte() throws Exception
	{
		this.rig.init();
		// Navigation message with mode 0, speed 1.5 and xte -0.25. The panel shows each value with
		// two integer and three decimal digits, sign first.
		this.rig.send( 11, (byte) 0, 1.5, -0.25 );
		eventually( "01.500", () -> this.rig.value( "Speed (m/s): " ) );
		assertEquals( "-00.250", onEdt( () -> this.rig.value( "Xte (m): " ) ) );
	}

	@Test
	void graphEventsPlotReadingAndSetpointFromTheFirstSampleScrollAndAutoScale() throws Exception
	{
		this.rig.init();
		this.rig.graph( 12500, 0.5, 0.2 );
		this.rig.graph( 13000, 1.0, 0.2 );
		this.rig.graph( 40000, -0.5, 0.2 );
		eventually( "[[0.5, 0.0], [1.0, 0.5], [-0.5, 27.5]]", () -> this.rig.points( 0 ) );
		assertEquals( "[[0.2, 0.0], [0.2, 0.5], [0.2, 27.5]]", onEdt( () -> this.rig.points( 1 ) ) );
		// The data range is the lowest and highest reading times 1.1. The time range is a 20 s
		// window ending at the latest time, 27.5 - 20 = 7.5.
		assertEquals( Arrays.asList( -0.5 * 1.1, 1.0 * 1.1, 7.5, 27.5 ), onEdt( this.rig::dimensions ) );
	}

	@Test
	void aStandardTestSendsItsKeysTimesLineAcquisitionAndTightPhaseUntilStopped() throws Exception
	{
		// a test stopped at once, in the same Swing event, before its thread has set the timer
		final Rig quick = new Rig();
		// quick gets its own Rig, so its peer's queue shows only what its one stopped test sent.
		quick.init();
		onEdt( () -> {
			final JButton b = buttons( quick.applet, "< Std test" ).get( 0 );
			b.doClick( 0 );
			b.doClick( 0 );
			return null;
		} );
		// the four tests run side by side, so they share the 5 s wait
		final Rig[] rigs = { this.rig, new Rig(), new Rig(), new Rig() };
		final String[] buttons = { "< Std test", "Std test >", "< Std 45 test", "Std 45 test >" };
		// The two keys each button sends after 25, 29, 5, 6, checked below in the same order as
		// buttons.
		final String[][] keys = { { "26", "29" }, { "27", "29" }, { "26", "30" }, { "27", "31" } };
		for( int i = 0; i < 4; i++ )
		{
			rigs[i].init();
			rigs[i].click( buttons[i] );
		}
		// Only the running test's button stays enabled, and it now reads STOP TEST.
		eventually( "[ STOP TEST :true, Std test >:false, < Std 45 test:false, Std 45 test >:false]", this.rig::testButtons );
		eventually( "NONE", () -> this.rig.value( "Actual mode: " ) );
		assertEquals( "00.000", onEdt( () -> this.rig.value( "Tight mean (m): " ) ) );
		for( int i = 0; i < 4; i++ )
		{
			// Every test sends 25, 29, 5, 6, then its own two keys and a closing 5.
			rigs[i].expect( "25", "29", "5", "6", keys[i][0], keys[i][1], "5" );
		}

		// Mode 1 with a large xte puts the panel in Line Acquisition.
		this.rig.send( 11, (byte) 1, 1.0, -1.0 );
		eventually( "Line Acquisition", () -> this.rig.value( "Actual mode: " ) );
		// The sleep makes the measured line-acquisition time clearly above zero.
		Thread.sleep( 100 );
		// Mode 0 ends acquisition and starts the tight phase; its xte 0.02 is the first tight
		// sample.
		this.rig.send( 11, (byte) 0, 1.0, 0.02 );
		eventually( "Tight", () -> this.rig.value( "Actual mode: " ) );
		final String lineAcq = onEdt( () -> this.rig.value( "Line Acq (s): " ) );
		assertNotEquals( "00.00", lineAcq );
		this.rig.send( 11, (byte) 0, 1.0, 0.04 );
		// The tight samples 0.02 and 0.04 give a mean of 0.03 and a population std dev of 0.01.
		eventually( "00.010", () -> this.rig.value( "Tight stddev (m): " ) );
		assertEquals( "00.030", onEdt( () -> this.rig.value( "Tight mean (m): " ) ) );
		// The line-acquisition time stays fixed once the tight phase has begun.
		assertEquals( lineAcq, onEdt( () -> this.rig.value( "Line Acq (s): " ) ) );

		this.rig.click( " STOP TEST " );
		// STOP makes the applet send key 6.
		this.rig.expect( "6" );
		eventually( IDLE, this.rig::testButtons );
		assertEquals( "NONE", onEdt( () -> this.rig.value( "Actual mode: " ) ) );
		// After the stop, navigation data still updates the speed, but the tight statistics keep
		// their last values.
		this.rig.send( 11, (byte) 0, 2.0, 1.0 );
		eventually( "02.000", () -> this.rig.value( "Speed (m/s): " ) );
		assertEquals( "00.030", onEdt( () -> this.rig.value( "Tight mean (m): " ) ) );

		final List<String> afterStop = new ArrayList<String>();
		// quick's peer must have received key 6 last and never key 26, so the stop held even
		// before the test's thread set its timer.
		quick.received.drainTo( afterStop );
		assertFalse( afterStop.contains( "26" ), afterStop.toString() );
		assertEquals( "6", afterStop.get( afterStop.size() - 1 ) );
	}

	@Test
	void aKickoutShowsItsMessageAndStopsTheRunningTest() throws Exception
	{
		this.rig.init();
		this.rig.click( "Std test >" );
		this.rig.expect( "25", "29", "5" );
		// Kickout message id 14 with its UTF text.
		this.rig.send( 14, "Vehicle left the line" );
		// The kickout dialog's title counts down from 3 s, and the dialog then closes by itself.
		final JDialog kickout = dialog( "Closes in: 3 sec" );
		assertEquals( "Vehicle left the line", onEdt( () -> find( kickout, JOptionPane.class ).get( 0 ).getMessage() ) );
		// The kickout stops the running test, which sends key 6 and returns the buttons to idle.
		this.rig.expect( "6" );
		eventually( IDLE, this.rig::testButtons );
		eventually( "Closes in: 1 sec", kickout::getTitle );
		eventually( false, kickout::isShowing );
	}

	@Test
	void theTimeWindowStepsBetween5And60Seconds() throws Exception
	{
		this.rig.init();
		for( int i = 0; i < 3; i++ )
		{
			// Index 0 picks the first - button, the time window's; the data-window test uses index
			// 1.
			this.rig.click( "-", 0 );
		}
		eventually( "Time window [s]:5.0", () -> this.rig.label( "Time window" ) );
		// The width of the time range tracks the window: yMax - yMin.
		eventually( 5.0, () -> this.rig.dimensions().get( 3 ) - this.rig.dimensions().get( 2 ) );
		for( int i = 0; i < 5; i++ )
		{
			this.rig.click( "+", 0 );
		}
		eventually( "Time window [s]:60.0", () -> this.rig.label( "Time window" ) );
		eventually( 60.0, () -> this.rig.dimensions().get( 3 ) - this.rig.dimensions().get( 2 ) );
	}

	@Test
	void theDataWindowStepsFromAutoAndRoundAgain() throws Exception
	{
		this.rig.init();
		// From the automatic data window, + gives 0.05, and the data range becomes ±0.05 times the
		// same 1.1 margin.
		this.rig.click( "+", 1 );
		eventually( "Data window:0.05", () -> this.rig.label( "Data window" ) );
		eventually( Arrays.asList( -0.05 * 1.1, 0.05 * 1.1 ), () -> this.rig.dimensions().subList( 0, 2 ) );
		this.rig.click( "-", 1 );
		// - goes back to automatic, shown as an empty value; with no samples the range is ±0.11
		// times 1.1.
		eventually( "Data window:", () -> this.rig.label( "Data window" ) );
		eventually( Arrays.asList( -0.11 * 1.1, 0.11 * 1.1 ), () -> this.rig.dimensions().subList( 0, 2 ) );
		this.rig.click( "-", 1 );
		// A further - from automatic goes to 10.00.
		eventually( "Data window:10.00", () -> this.rig.label( "Data window" ) );
	}

	@Test
	void freezeDropsGraphEventsAndMeltClearsTheGraph() throws Exception
	{
		this.rig.init();
		this.rig.graph( 1000, 0.5, 0.0 );
		eventually( "[[0.5, 0.0]]", () -> this.rig.points( 0 ) );
		// Freeze sends key 7 and drops graph samples, while navigation messages still update the
		// panel.
		this.rig.click( "Freeze" );
		this.rig.expect( "7" );
		this.rig.graph( 2000, 0.6, 0.0 );
		this.rig.send( 11, (byte) 0, 3.0, 0.0 );
		eventually( "03.000", () -> this.rig.value( "Speed (m/s): " ) );
		assertEquals( "[[0.5, 0.0]]", onEdt( () -> this.rig.points( 0 ) ) );
		// Melt sends key 7 again, clears the plot, and turns the button text back to Freeze.
		this.rig.click( "Melt" );
		this.rig.expect( "7" );
		eventually( "[]", () -> this.rig.points( 0 ) );
		assertEquals( 1, onEdt( () -> buttons( this.rig.applet, "Freeze" ).size() ) );
	}

	@Test
	void clearSendsKey8AndTheNextSampleIsTimeZero() throws Exception
	{
		this.rig.init();
		this.rig.graph( 1000, 0.5, 0.0 );
		this.rig.graph( 2000, 0.5, 0.0 );
		eventually( "[[0.5, 0.0], [0.5, 1.0]]", () -> this.rig.points( 0 ) );
		// Clear sends key 8, empties the plot and resets the time origin, so the sample at 7000
		// plots at time 0.
		this.rig.click( "Clear" );
		this.rig.expect( "8" );
		eventually( "[]", () -> this.rig.points( 0 ) );
		this.rig.graph( 7000, 0.7, 0.0 );
		eventually( "[[0.7, 0.0]]", () -> this.rig.points( 0 ) );
	}

	@Test
	void exportSendsKey9() throws Exception
	{
		this.rig.init();
		this.rig.click( "Export" );
		this.rig.expect( "9" );
	}

	@Test
	void helpLeavesForTheHelpPage() throws Exception
	{
		this.rig.init();
		this.rig.click( "Help" );
		assertEquals( HELP, this.rig.documents.poll( 5, TimeUnit.SECONDS ) );
	}

	@Test
	void exitAsksFirstAndNoStays() throws Exception
	{
		this.rig.init();
		this.rig.click( "Exit" );
		press( dialog( "Exit Standard Tests?" ), "No" );
		assertNull( this.rig.documents.poll( 500, TimeUnit.MILLISECONDS ) );
		this.rig.click( "Exit" );
		press( dialog( "Exit Standard Tests?" ), "Yes" );
		assertEquals( EXIT, this.rig.documents.poll( 5, TimeUnit.SECONDS ) );
	}

	@Test
	void whenTheNavconClosesTheSocketTheAppletLeaves() throws Exception
	{
		this.rig.init();
		// When the peer closes, the applet's reader sees the end of the stream and the applet goes
		// to the exit page.
		this.rig.peer.close();
		assertEquals( EXIT, this.rig.documents.poll( 5, TimeUnit.SECONDS ) );
	}

	@Test
	void aParamEventIsReadAndTheEventsAfterItStillArrive() throws Exception
	{
		this.rig.init();
		// PARAM has no fields, so the navigation message right after it must still parse.
		this.rig.send( 13 );
		this.rig.send( 11, (byte) 0, 2.5, 0.0 );
		eventually( "02.500", () -> this.rig.value( "Speed (m/s): " ) );
	}

	@Test
	void stopSuspendsTheWatchStartResumesItAndDestroyClosesTheSocket() throws Exception
	{
		this.rig.init();
		// After stop, the closed connection is not acted on until start is called again.
		this.rig.applet.stop();
		this.rig.peer.close();
		assertNull( this.rig.documents.poll( 500, TimeUnit.MILLISECONDS ) );
		this.rig.applet.start();
		assertEquals( EXIT, this.rig.documents.poll( 5, TimeUnit.SECONDS ) );

		final Rig other = new Rig();
		other.init();
		// destroy closes the socket, so the peer's reader queues EOF, and no page is shown.
		other.applet.destroy();
		other.expect( "EOF" );
		assertNull( other.documents.poll( 300, TimeUnit.MILLISECONDS ) );
		other.server.close();
	}

	/** The test's navcon peer on a loopback port, and an applet whose host parts are the test's. */
	private static class Rig
	{
		final StandardTestsApplet applet = new StandardTestsApplet();
		final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		final BlockingQueue<String> documents = new LinkedBlockingQueue<String>();
		final int port;
		ServerSocket server;
		Socket peer;
		DataOutputStream out;

		Rig() throws IOException
		{
			// The 10 s accept timeout makes a missing connection fail the test instead of hanging
			// it.
			this.server = new ServerSocket( 0, 5, InetAddress.getLoopbackAddress() );
			this.server.setSoTimeout( 10000 );
			this.port = this.server.getLocalPort();
			final Map<String, String> params = new HashMap<String, String>();
			params.put( "ip", "127.0.0.1" );
			// the port parameter is a short: portOffset reaches the ephemeral port
			params.put( "port", "32767" );
			// port + portOffset must come back to the ephemeral port: 32767 + (port - 32767).
			params.put( "portOffset", String.valueOf( this.port - 32767 ) );
			params.put( "exitpage", "file:///tmp/exit.html" );
			params.put( "helppage", "file:///tmp/help.html" );
			// The context proxy records each showDocument argument and returns null for every
			// call.
			final AppletContext context = proxy( AppletContext.class, ( p, m, a ) -> {
				if( m.getName().equals( "showDocument" ) ) this.documents.add( a[0].toString() );
				return null;
			} );
			// The stub answers getParameter from the map and getAppletContext with the proxy; any
			// other call gets null.
			this.applet.setStub( proxy( AppletStub.class, ( p, m, a ) ->
				m.getName().equals( "getParameter" ) ? params.get( a[0] ) : m.getName().equals( "getAppletContext" ) ? context : null ) );
		}

		/** init off the Swing thread, as a host calls it, then start; the peer takes the connection. */
		void init() throws Exception
		{
			this.applet.init();
			this.applet.start();
			this.accept();
			this.expect( "START", "20", "15" );
		}

		void accept() throws IOException
		{
			this.peer = this.server.accept();
			this.out = new DataOutputStream( this.peer.getOutputStream() );
			final DataInputStream in = new DataInputStream( this.peer.getInputStream() );
			new Thread( () -> {
				try
				{
					// Only id 1 is taken as having no byte after it, so any other id is read as a
					// keypress and its next byte queued.
					for( int id; ( id = in.read() ) >= 0; ) this.received.add( id == 1 ? "START" : String.valueOf( in.readByte() ) );
				}
				catch( IOException e ) {}
				// EOF is queued when the stream ends or fails; the destroy test waits for it.
				this.received.add( "EOF" );
			} ).start();
		}

		/** The next messages the peer receives: START, a key's number, or EOF. */
		void expect( String... messages ) throws InterruptedException
		{
			// Each expected message must arrive, in order, within 10 s; a timeout yields null and
			// fails the assert.
			for( String m : messages ) assertEquals( m, this.received.poll( 10, TimeUnit.SECONDS ) );
		}

		/** Writes one navcon message: its id, then each field as its type says. */
		void send( int id, Object... fields ) throws IOException
		{
			this.out.writeByte( id );
			for( Object f : fields )
			{
				// Fields must be boxed as Byte, Long, Double or String; anything else reaches the
				// String cast and throws ClassCastException.
				if( f instanceof Byte ) this.out.writeByte( (Byte) f );
				else if( f instanceof Long ) this.out.writeLong( (Long) f );
				else if( f instanceof Double ) this.out.writeDouble( (Double) f );
				else this.out.writeUTF( (String) f );
			}
			this.out.flush();
		}

		void graph( long timeMsec, double reading, double setpoint ) throws IOException
		{
			this.send( 12, timeMsec, (byte) 2, reading, setpoint );
		}

		void click( String text ) throws Exception
		{
			this.click( text, 0 );
		}

		void click( String text, int index ) throws Exception
		{
			// The button is looked up on the Swing thread but clicked with invokeLater, so a click
			// that opens a modal dialog does not block the test.
			final AbstractButton b = onEdt( () -> buttons( this.applet, text ).get( index ) );
			SwingUtilities.invokeLater( b::doClick );
		}

		/** The four test buttons' text and whether they are enabled. */
		String testButtons()
		{
			final List<String> state = new ArrayList<String>();
			// The first four buttons in component order are taken to be the test buttons.
			for( JButton b : find( this.applet, JButton.class ).subList( 0, 4 ) ) state.add( b.getText() + ":" + b.isEnabled() );
			return state.toString();
		}

		/** The value shown beside a caption. */
		String value( String caption )
		{
			for( JLabel l : find( this.applet, JLabel.class ) )
			{
				final List<Component> row = Arrays.asList( l.getParent().getComponents() );
				// The value is the label right after its caption among the caption's parent's
				// children.
				if( caption.equals( l.getText() ) ) return ( (JLabel) row.get( row.indexOf( l ) + 1 ) ).getText();
			}
			return null;
		}

		String label( String prefix )
		{
			for( JLabel l : find( this.applet, JLabel.class ) ) if( l.getText().startsWith( prefix ) ) return l.getText();
			return null;
		}

		GraphComponent graph()
		{
			return find( this.applet, GraphComponent.class ).get( 0 );
		}

		/** A line's points, [data, time] each. */
		String points( int line ) throws Exception
		{
			// Reads GraphComponent's private lists by reflection, so renaming lines or points
			// there breaks these tests.
			final List<?> lines = (List<?>) field( this.graph(), "lines" );
			return Arrays.deepToString( ( (List<?>) field( lines.get( line ), "points" ) ).toArray() );
		}

		/** The graph's dimensions: data range, then time range. */
		List<Double> dimensions() throws Exception
		{
			final List<Double> d = new ArrayList<Double>();
			// Returned in field order: data range first, then time range.
			for( String name : new String[]{ "xMin", "xMax", "yMin", "yMax" } ) d.add( (Double) field( this.graph(), name ) );
			return d;
		}
	}

	private static Object field( Object o, String name ) throws Exception
	{
		// getDeclaredField searches only the object's own class, not its superclasses.
		final Field f = o.getClass().getDeclaredField( name );
		f.setAccessible( true );
		return f.get( o );
	}

	@SuppressWarnings( "unchecked" )
	private static <T> T proxy( Class<T> type, InvocationHandler handler )
	{
		return (T) Proxy.newProxyInstance( type.getClassLoader(), new Class<?>[]{ type }, handler );
	}

	private static <T extends Component> List<T> find( Container root, Class<T> type )
	{
		final List<T> found = new ArrayList<T>();
		for( Component c : root.getComponents() )
		{
			// Depth-first with each parent before its children; the index-based lookups rely on
			// this order.
			if( type.isInstance( c ) ) found.add( type.cast( c ) );
			if( c instanceof Container ) found.addAll( find( (Container) c, type ) );
		}
		return found;
	}

	private static List<JButton> buttons( Container root, String text )
	{
		final List<JButton> found = new ArrayList<JButton>();
		for( JButton b : find( root, JButton.class ) ) if( text.equals( b.getText() ) ) found.add( b );
		return found;
	}

	/** The showing dialog with this title, once it shows. */
	private static JDialog dialog( String title ) throws Exception
	{
		final Callable<JDialog> showing = () -> {
			// Window.getWindows also returns disposed windows, so only showing ones count.
			for( Window w : Window.getWindows() )
				if( w.isShowing() && w instanceof JDialog && title.equals( ( (JDialog) w ).getTitle() ) ) return (JDialog) w;
			return null;
		};
		// Polls until the dialog shows, then fetches it once more on the Swing thread.
		eventually( true, () -> showing.call() != null );
		return onEdt( showing );
	}

	/** Presses a dialog's button as a user would; the dialog may block the caller of its show. */
	private static void press( Container dialog, String text ) throws Exception
	{
		final JButton b = onEdt( () -> buttons( dialog, text ).get( 0 ) );
		SwingUtilities.invokeLater( b::doClick );
	}

	private static <T> T onEdt( Callable<T> c ) throws Exception
	{
		final FutureTask<T> task = new FutureTask<T>( c );
		// invokeAndWait runs the task, and get rethrows any exception from the callable wrapped in
		// ExecutionException.
		SwingUtilities.invokeAndWait( task );
		return task.get();
	}

	/** Waits up to 5 s for what the panel shows to become the expected value. */
	private static <T> void eventually( T expected, Callable<T> actual ) throws Exception
	{
		final long end = System.currentTimeMillis() + 5000;
		while( !expected.equals( onEdt( actual ) ) && System.currentTimeMillis() < end ) Thread.sleep( 20 );
		// This final assert reports the last value seen when the wait times out.
		assertEquals( expected, onEdt( actual ) );
	}
}
