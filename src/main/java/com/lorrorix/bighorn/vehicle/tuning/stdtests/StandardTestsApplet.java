package com.lorrorix.bighorn.vehicle.tuning.stdtests;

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

import java.awt.Color;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JApplet;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class StandardTestsApplet extends JApplet implements Runnable, ITuningApplet
{

	private static final long serialVersionUID = 1L;

	/**********************************************
	 * CONSTANTS
	 **********************************************/
	private boolean OUTPUT_TO_CONSOLE = false;

	private Statistics stats = null;
	private boolean logStats = false;

	private boolean tightModeActive = false;

	private byte currentMode = 0;
	private long startTime = 0;
	private long stopTime = 0;

	private long tightStartTime = 0;
	private long tightStopTime = 0;

	/**********************************************
	 * THREAD RELATED
	 **********************************************/
	private Thread t = null;
	private volatile boolean suspend = false; // used to suspend applet thread
	private volatile boolean appletAlive = true; // used to exit applet thread
	private boolean standardTestActivated = false;
	private Timer lineAcqTestTimer = null;

	/**********************************************
	 * APPLET RELATED
	 **********************************************/
	private StdTestsGUI gui; // identifies the main applet panel
	private TuningInput2Event inp;
	
	/**********************************************
	 * PARAMETERS
	 **********************************************/
	private String ip_ = new String();
	private short port_;
	private short portOffset_;
	private short waitTimeout_ = 1500; // ms
	private short waitRequestMax_ = 5;
	private String exitpageStr = null;
	private String helppageStr = null;

	/**********************************************
	 * NETWORK PARAMETERS
	 **********************************************/
	private NavconCommunicationParameters navconComParams = null;
	private NavconCommunicator navconCom = null;

	/******************************************
	* GRAPH CONTROL VARIABLES
	******************************************/
	private double graphTimeMin = 0; // minimum xtick for the scrolling plot
	private double graphTimeMax = 10; // maximum xtick for the scrolling plot
	private double graphDataMin = 0; // minimum ytick data plot
	private double graphDataMax = 1; // maximum ytick data plot
	private double twin = 20; // seconds
	private double dwin = 0; // degrees - 0 is auto
	private boolean frozen = false;
	private double timeZero = 0.0;

	/******************************************
	* TOLERANCES
	******************************************/
	private double greenTol = 0.05;
	private double redTol = 0.1;

	/******************************************
	* DATA
	******************************************/
	public static final byte N_SIG = 2;
	private double ndp; // number of data points added to the graph
	private double overallMin; // overall minimum of the data added to the plot
	private double overallMax; // overall maximum of the data added to the plot
	private double currentTime; // kept for rescaling the time window from the GUI

	/************************************************************************
	 * NAME: init()
	 *
	 * DESCRIPTION: Called when an applet is first loaded, prior to start().
	 *
	 * INPUTS:none
	 * OUTPUT:none
	 ************************************************************************/
	public void init() 
	{
		// set applet frame size;
		setSize( 480, 480 );

		// create stats obj
		stats = new Statistics();

		// initialise the decoder that turns navcon input into events
		this.inp = new TuningInput2Event( this );

		// get parameters
		this.waitTimeout_ = ParameterUtilities.getShortParameter(this, "waitTimeout", waitTimeout_);
		this.waitRequestMax_ = ParameterUtilities.getShortParameter(this, "waitRequestMax", waitRequestMax_);

		// quit passes this string to new URL, so it must be an absolute URL. Otherwise quit only
		// shows an error dialog.
		this.exitpageStr = ParameterUtilities.getUrlParameter(this, "exitpage", "index.html");
		this.helppageStr = ParameterUtilities.getUrlParameter(this, "helppage", "index.html");

		this.ip_ = ParameterUtilities.getStrParameter(this, "ip", "127.0.0.1");
		// The port is a short, so it must be at most 32767. The default 6701 fits.
		this.port_ = ParameterUtilities.getShortParameter(this, "port", (short) 6701);
		this.portOffset_ = ParameterUtilities.getShortParameter(this, "portOffset", (short) 0);

		// create new obj to load and hold the navcon communication parameters
		try
		{
			this.navconComParams = new NavconCommunicationParameters(this.ip_, this.port_, this.portOffset_);
			
			// start NavconCommunicator to handle the navcon communications
			this.navconCom = new NavconCommunicator(this.inp, this.navconComParams);
		}
		catch(Exception e)
		{
			Object[] os = {"Retry","Exit"};
			// Option 0 is "Retry", which runs init again from the start. Any other choice leaves
			// through quit.
			if (JOptionPane.showOptionDialog(null, e.getMessage(), "Error",
				JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null,  os, os[0]) == 0)
				
				this.init();
			else
				this.quit();
			return;
		}

		// initialise graphTime/Data ranges
		this.graphTimeMin = 0;
		this.graphTimeMax = 10;
		this.graphDataMin = 0;
		this.graphDataMax = 1;
		this.frozen = false;

		// send create to GUI thread
		try
		{
			// invokeAndWait builds gui on the Swing thread and returns only after it exists, so
			// the code below can use gui.
			SwingUtilities.invokeAndWait(new Runnable() 
			{
				public void run() 
				{
					createGUI();
					gui.setTWin( twin );
					gui.setDWin( dwin );
				}
			}
			);
		}
		catch (InterruptedException e) {}
		catch (InvocationTargetException e) {}

		// initialise variables for the first signal graph
		this.initGraphSignal();

		// attach thread
		this.t = new Thread( this );
		// The thread starts after the GUI exists and before the START event is sent.
		this.t.start();

		this.sendStartEvt();

		this.output("StandardTestsApplet::init(): end");
	}


	/************************************************************************
	* NAME: start()
	*
	* DESCRIPTION: Called after init when applet needs to start OR page is revisited.
	* 
	* When an applet page is revisited, start() is called again so need to 
	* make sure that the load only takes place once.  Initialise takes 
	* place in init() when the applet is first loaded.
	*
	* INPUTS: none
	* OUTPUT:none
	************************************************************************/
	public void start() 
	{
		this.output("StandardTestsApplet::start()");
		// start and stop only toggle suspend. All one-time setup stays in init.
		this.suspend = false;
	}


	/************************************************************************
	* NAME: stop()
	*
	* DESCRIPTION: Called just before destroy() AND whenever the user leaves a page.
	*
	* INPUTS:none
	* OUTPUT:none
	************************************************************************/
	public void stop() 
	{
		this.output("StandardTestsApplet::stop()");
		this.suspend = true;
	}


	/************************************************************************
	* NAME: destroy()
	*
	* DESCRIPTION: Called after applet ends to unload the applet and free
	* 			any system resources.
	*
	* INPUTS:none
	* OUTPUT:none
	************************************************************************/
	public void destroy() 
	{
		this.output("StandardTestsApplet::destroy()");

		// tell thread to die
		this.appletAlive = false;
		// An init that ended in Exit left no thread and no socket.
		if( this.t == null )
			return;
		try 
		{
			this.t.join(); // hang around while thread dies
		}
		catch ( InterruptedException e ) 
		{
			// Report error
			Object[] os = {"Exit"};
			JOptionPane.showOptionDialog(null, 
							"Error closing tuning applet: "+e.toString(), "Error",
							JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null,  os, os[0]);
		}

		// close the active streams and sockets that have been opened
		if (this.navconCom.inxSocket().isAlive())
			this.navconCom.inxSocket().close();
	}


	/************************************************************************
	* NAME: run()
	*
	* DESCRIPTION: Main thread behaviour method, called by the run() method
	* because this class implements Runnable.
	*
	* INPUTS:none
	* OUTPUT:none
	************************************************************************/
	public void run()
	{
		try
		{
			while ( this.appletAlive ) 
			{
				// suspend activity if required
				while ( this.suspend && this.appletAlive ) 
				{
					Thread.sleep( 200 );
				}

				// main socket is no longer
				// alive so quit
				if (!this.navconCom.inxSocket().isAlive())
				{
					this.output("Applet needs to quit because of socket error." );
					this.quit();
					break;
				}

				// The socket is polled every 50 ms.
				Thread.sleep( 50 );
			}
		}
		catch (InterruptedException e)
		{
			this.output("Applet needs to quit because of unhandled exception." );
		}
	}

	/************************************************************************
	* NAME: quit(boolean help)
	*
	* DESCRIPTION: Used to quit the applet and return to the calling HTML page.
	* If help is set to true, then pick up the version of the calling page that
	* contains help data.
	*
	* INPUTS:help - boolean flag set if help page required
	* OUTPUT:none
	************************************************************************/
	private void quit() 
	{
		this.quit( false );
	}

	private void quit( boolean help ) 
	{
		this.output("StandardTestsApplet::quit()");
		try 
		{
			this.getAppletContext().showDocument( new URL( help ?
				this.helppageStr : this.exitpageStr ));
		}
		catch ( final MalformedURLException e ) 
		{
			Object[] os = {"Exit"};
			JOptionPane.showOptionDialog(null, 
							"Error exiting applet: "+e.toString(), "Error",
							JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null,  os, os[0]);
		}
	}


	private void startStandardTest( int test ) 
	{
		// A second request is ignored while a test is active, until stopStandardTest or onStopTest
		// clears the flag.
		if( !this.standardTestActivated )
		{
			this.standardTestActivated = true;
			// Statistics and readouts are reset before the test thread starts, so the new test
			// shows no values from the last one.
			this.stats.reset();

			this.gui.setMode( "NONE" );
			this.gui.setLineAcqDuration( 0.0 );
			this.gui.setTightDuration( 0.0 );
			this.gui.setMean( 0.0 );
			this.gui.setStdDev( 0.0 );
			new StandardTest( this, test ).start();
		}
	}


	private synchronized void stopStandardTest() 
	{
		// Cancelling keeps a pending LineAcqTimerTask from sending test keys after the stop. The
		// lock is the one StandardTest holds while it sends its keys and sets the timer.
		if( this.lineAcqTestTimer != null )
		{
			this.lineAcqTestTimer.cancel();
		}
		this.standardTestActivated = false;
		this.sendKeypressEvt( (byte) 6 );
		this.gui.configureTestButtons( StdTestTypes.NONE );
	}


	/************************************************************************
	 * NAME: initGraphSignal()
	 *
	 * DESCRIPTION: Sets up variables used for plotting the signal graph
	 *
	 * INPUTS:none
	 * OUTPUT:none
	 ************************************************************************/
	private void initGraphSignal() 
	{
		this.ndp = 0.0;
		// The ranges are seeded at ±0.11 so an empty plot keeps some height, and they only widen
		// from here until the next reset.
		this.overallMin = -0.11;
		this.overallMax = 0.11;
		this.graphDataMin = this.overallMin;
		this.graphDataMax = this.overallMax;
	}                 


	/************************************************************************
	 * NAME: updateGraphSignal()
	 *
	 * DESCRIPTION: Regenerates the graph parameters: graphDataMin/Max xTick,
	 * yTick, and range of signal
	 *
	 * INPUTS: d - data to plot
	 * OUTPUT:none
	 ************************************************************************/
	private void updateGraphSignal( final double[] d ) 
	{
		int i;

		// d must hold at least N_SIG values.
		for( i=0 ; i < N_SIG ; ++i ) 
		{
			// update ranges
			if( d[i] < this.overallMin ) 
			{
				this.overallMin = d[i];
			}
			if( d[i] > this.overallMax ) 
			{
				this.overallMax = d[i];
			}
		}

		// ndp is only checked against zero, to detect the first sample.
		this.ndp += 1.0;
	}


	public void onStatusEvt( final JAPI_TUNING_OUT_STATUS_Event e )
	{
		this.output("onStatusEvt");

		switch( e.tuningState() )
		{
		// State 0 sends key 20 again and enables the test buttons. State 1 disables them, and
		// other states change nothing.
		case 0:
			this.sendKeypressEvt( (byte) 20 );
			this.gui.configureTestButtons( StdTestTypes.NONE );
			break;

		case 1:
			this.gui.configureTestButtons( StdTestTypes.DISABLED );
			break;
		}
	}


	/************************************************************************
	 * NAME: onNavigationEvt(...)
	 *
	 * DESCRIPTION: Velocity and XTE message event coming from
	 * 					the navcon application.
	 *
	 * INPUTS:e - JAPI_TUNING_OUT_NAVIGATION_INFO_Event object
	 * OUTPUT:none
	 ************************************************************************/
	public void onNavigationEvt( final JAPI_TUNING_OUT_NAVIGATION_INFO_Event e)
	{
		this.output("onNavigationEvt");

		// A transition is found by comparing the event's mode with currentMode before it is
		// overwritten below. Moving the assignment above these checks would hide every transition.
		if( e.getMode() >= 1 && this.currentMode <= 0 )
		{
			if( this.logStats )
			{
				this.startTime = System.currentTimeMillis();
				this.gui.setMode( "Line Acquisition" );
				this.output( "setting starttime" );
			}
		}

		// Leaving mode 1 or above freezes the line acquisition time and starts the tight phase.
		// Both happen only while logStats is set.
		if( e.getMode() <= 0 && this.currentMode >= 1 )
		{
			if( this.logStats )
			{
				this.stopTime = System.currentTimeMillis();

				this.tightStartTime = System.currentTimeMillis();
				this.tightModeActive = true;

				// Durations are millisecond differences of currentTimeMillis.
				this.gui.setLineAcqDuration( this.stopTime - this.startTime );
				this.gui.setMode( "Tight" );
				this.output( "setting stoptime" );
			}
		}

		this.currentMode = e.getMode();

		this.output( "currentMode = "+this.currentMode );

		// While still in mode 1 or above, the line acquisition duration is refreshed on every
		// event. After the transition, stopTime stays fixed.
		if( this.currentMode >= 1 && this.logStats ) 
		{
			this.output( "displaying");
			this.stopTime = System.currentTimeMillis();
			this.gui.setLineAcqDuration( this.stopTime - this.startTime );
		}

		// XTE statistics gather only after the tight phase starts. They are reset by
		// startStandardTest, and tightModeActive is cleared only in onStopTest.
		if( this.tightModeActive && this.logStats )
		{
			this.stats.addValue( e.getXte() );
			this.gui.setMean( this.stats.getMean() );
			this.gui.setStdDev( this.stats.getStdDev() );

			this.tightStopTime = System.currentTimeMillis();
			this.gui.setTightDuration( this.tightStopTime - this.tightStartTime );
		}

		this.gui.setSpeed( e.getSpeed() );
		this.gui.setXte( e.getXte() );

	}


	/************************************************************************
	 * NAME: onGraphEvt(...)
	 *
	 * DESCRIPTION: Velocity graphing event coming from the
	 * navcon application.
	 *
	 * INPUTS:e - JAPI_TUNING_OUT_GRAPH_Event object
	 * OUTPUT:none
	 ************************************************************************/
	public void onGraphEvt( final JAPI_TUNING_OUT_GRAPH_Event e )
	{
		// While frozen, graph events are dropped, not buffered.
		if( !this.frozen ) 
		{
			// ndp is zero only for the first sample after init, clear or unfreeze. That sample
			// sets timeZero, so plotted time starts at 0: a first timeMsec of 12500 gives timeZero
			// 12.5, and a later 13000 plots at 0.5 s.
			if( this.ndp == 0.0 ) 
			{
				this.timeZero = e.timeMsec()/1000.0;
			}

			this.currentTime = e.timeMsec()/1000.0 - this.timeZero;

			// update value ranges
			if( this.ndp == 0.0 )
			{
				this.graphTimeMin = this.currentTime;
				this.graphTimeMax = this.currentTime + this.twin;
			}
			else if( this.currentTime > this.graphTimeMax ) 
			{
				this.graphTimeMin = this.currentTime - this.twin;
				this.graphTimeMax = this.currentTime;
			}

			// Index 0 is the reading and index 1 the setpoint. Both widen the overall range.
			final double r = e.data( 0 );
			final double sp = e.data( 1 );

			// update overall data range
			this.updateGraphSignal( new double[]{ r, sp } );

			// auto-scale the data range
			if( this.dwin == 0 ) 
			{
				// overallMin only ever falls from -0.11 and overallMax only rises from 0.11, so
				// the 1.1 factor always widens the range. Example: min -0.11 and max 0.11 give
				// -0.121..0.121.
				this.graphDataMin = this.overallMin*1.1;
				this.graphDataMax = this.overallMax*1.1;
			}

			// add data events
			SwingUtilities.invokeLater( new addReadingTuningGraph( r, this.currentTime ) );
			SwingUtilities.invokeLater( new addSetpointTuningGraph( sp, this.currentTime ) );
			SwingUtilities.invokeLater( new addVBarTuningGraph( this.greenTol, Color.green, 3 ) );
			SwingUtilities.invokeLater( new addVBarTuningGraph( -this.greenTol, Color.green, 3 ) );
			SwingUtilities.invokeLater( new addVBarTuningGraph( this.redTol, Color.red, 3 ) );
			SwingUtilities.invokeLater( new addVBarTuningGraph( -this.redTol, Color.red, 3 ) );
			SwingUtilities.invokeLater( new setDimensionTuningGraph() );
		}
	}


	/************************************************************************
	 * NAME: onParamEvt(...)
	 *
	 * DESCRIPTION: Tuning parameters coming from the navcon application
	 * part of a server-respose architecture.
	 *
	 * INPUTS:e - JAPI_TUNING_OUT_PARAM_Event object
	 * OUTPUT:none
	 ************************************************************************/
	public void onParamEvt( final JAPI_TUNING_OUT_PARAM_Event e )
	{
		this.output("onParamEvt");

	}


	public void onKickoutMessageEvt( final JAPI_TUNING_OUT_KICKOUT_MESSAGE_Event e )
	{
		// The dialog is queued to the Swing thread. stopStandardTest cancels any pending test keys
		// and resets the buttons.
		SwingUtilities.invokeLater( new showKickoutOptionPane( e.kickoutMessage() ) );
		this.stopStandardTest();
	}
	
	
	/************************************************************************
	 * NAME: sendStartEvt()
	 *
	 * DESCRIPTION: Sends START event to the Tuning class' internal
	 * queue for sending eventually over the socket.  
	 * The input route is via the GUI
	 * via.
	 *
	 * INPUTS:none
	 * OUTPUT:none
	 ************************************************************************/
	private void sendStartEvt()
	{
		// start event object
		final JAPI_TUNING_IN_START_Event startEvt = new JAPI_TUNING_IN_START_Event();
		// START is written before the keys that follow it.
		startEvt.serialize( this.navconCom.inxSocket(), this.navconCom.outp() ); // serialize to output stream
		
		this.sendKeypressEvt( (byte) 20 );
		this.sendKeypressEvt( (byte) 15 );
	}


	/************************************************************************
	 * NAME: sendKeypressEvt()
	 *
	 * DESCRIPTION: Sends keypress event to the Tuning class' internal
	 * queue for sending eventually over the socket.  The input route is via
	 * either the GUI client applet or the Java commandline. 
	 *
	 * INPUTS:key - keypress code
	 * OUTPUT:none
	 ************************************************************************/
	private void sendKeypressEvt( final byte key )
	{
		// keypress event object
		JAPI_TUNING_IN_KEYPRESS_Event keyEvt = new JAPI_TUNING_IN_KEYPRESS_Event();
		keyEvt.setKey( key );
		keyEvt.serialize( this.navconCom.inxSocket(), this.navconCom.outp() ); // serialize to output stream
	}

	
	/************************************************************************
	 * NAME: createGUI()
	 *
	 * DESCRIPTION: Instantiates the client tuning GUI class and adds it
	 * to the main applet frams
	 *
	 * INPUTS:none
	 * OUTPUT:none
	 ************************************************************************/
	private void createGUI()
	{
		this.gui = new StdTestsGUI( this );
		this.gui.setSize( 480, 480 );
		this.getContentPane().add( this.gui ); // add to applet frame
	}

	/************************************************************************
	 * NAME: onTestLeft()
	 *
	 * DESCRIPTION: Run the Test Left test
	 *
	 * INPUTS:none
	 * OUTPUT:none
	 ************************************************************************/
	public void onTestLeft()
	{
		this.gui.configureTestButtons( StdTestTypes.TEST_LEFT );
		this.startStandardTest( StdTestTypes.TEST_LEFT );
	}

	/************************************************************************
	 * NAME: onTestRight()
	 *
	 * DESCRIPTION: Run the Test Right test
	 *
	 * INPUTS:none
	 * OUTPUT:none
	 ************************************************************************/
	public void onTestRight()
	{
		this.gui.configureTestButtons( StdTestTypes.TEST_RIGHT );
		this.startStandardTest( StdTestTypes.TEST_RIGHT );
	}


	/************************************************************************
	 * NAME: onTest45Left()
	 *
	 * DESCRIPTION: Run the 45 left test
	 *
	 * INPUTS:none
	 * OUTPUT:none
	 ************************************************************************/
	public void onTest45Left()
	{
		this.gui.configureTestButtons( StdTestTypes.TEST_45LEFT );
		this.startStandardTest( StdTestTypes.TEST_45LEFT );
	}


	/************************************************************************
	 * NAME: onTest45Right()
	 *
	 * DESCRIPTION: Run the 45 right test
	 *
	 * INPUTS:none
	 * OUTPUT:none
	 ************************************************************************/
	public void onTest45Right()
	{
		this.gui.configureTestButtons( StdTestTypes.TEST_45RIGHT );
		this.startStandardTest( StdTestTypes.TEST_45RIGHT );
	}


	/************************************************************************
	 * NAME: onStopTest()
	 *
	 * DESCRIPTION: Stop the current test
	 *
	 * INPUTS:none
	 * OUTPUT:none
	 ************************************************************************/
	public void onStopTest()
	{
		// logStats and tightModeActive are cleared only here, so later navigation events stop
		// updating statistics.
		standardTestActivated = false;
		logStats = false;
		tightModeActive = false;
		tightStopTime = System.currentTimeMillis();
		gui.setMode( "NONE" );
		gui.configureTestButtons( StdTestTypes.NONE );
		this.stopStandardTest();
	}


	/************************************************************************
	 * NAME: onDecreaseTWin()
	 *
	 * DESCRIPTION: Decrease the graph time window by the following
	 * amount (30, 20, 10, 5)
	 *
	 * INPUTS:none
	 * OUTPUT:none
	 ************************************************************************/
	public void onDecreaseTWin() 
	{
		// adjust the PUBLIC time window variable
		if (twin == 60) 
		{
			twin = 30;
		}
		else if (twin == 30) 
		{
			twin = 20;
		}
		else if (twin == 20) 
		{
			twin = 10;
		}
		else if (twin == 10) 
		{
			twin = 5;
		}

		// keep current view LHS fixed
		this.graphTimeMax = this.graphTimeMin + this.twin;

		// inform the GUI
		this.gui.setTWin( this.twin );

		// apply the new time range to the graph
		SwingUtilities.invokeLater( new setDimensionTuningGraph() );
	}


	/************************************************************************
	 * NAME: onIncreaseTWin()
	 *
	 * DESCRIPTION: Increase the graph time window by the following
	 * amount (10, 20, 30, 60)
	 *
	 * INPUTS:none
	 * OUTPUT:none
	 ************************************************************************/
	public void onIncreaseTWin()
	{
		// adjust the PUBLIC time window variable
		if (twin ==  30 ) 
		{
			twin = 60;
		}
		else if (twin == 20) 
		{
			twin = 30;
		}
		else if (twin == 10) 
		{
			twin = 20;
		}
		else if (twin == 5) 
		{
			twin = 10;
		}

		// update time max
		this.graphTimeMax = this.graphTimeMin + this.twin;

		// make sure current time corresponds to time
		if (this.currentTime > this.graphTimeMax) 
		{
			// change the graph xtick settings
			this.graphTimeMin = this.currentTime - this.twin;
			this.graphTimeMax = this.currentTime;
		}

		// inform the GUI
		this.gui.setTWin( this.twin );

		// apply the new time range to the graph
		SwingUtilities.invokeLater( new setDimensionTuningGraph() );
	}

	/************************************************************************
	 * NAME: onDecreaseDWin()
	 *
	 * DESCRIPTION: Decrease Data window  Sequence of events is:
	 * 1. 10.0 deg CL from zero
	 * 2. 1.0 deg CL from zero
	 * 3. 0.1 deg CL from zero
	 * 4. 0.05 deg CL from zero
	 * 5. AUTO - full CL from zero depending on data fetched onto plot
	 *
	 * INPUTS:none
	 * OUTPUT:none
	 ************************************************************************/
	public void onDecreaseDWin()
	{
		// The ladder is 10, 1, 0.1, 0.05, then 0 (auto), then back to 10. The exact double
		// compares hold because dwin only ever takes these literal values.
		if( this.dwin == 10.0 ) 
		{
			this.dwin = 1.0;
		}
		else if( this.dwin == 1.0 ) 
		{
			this.dwin = 0.1;
		}
		else if( this.dwin == 0.1 ) 
		{
			this.dwin = 0.05;
		}
		else if( this.dwin == 0.05 ) 
		{
			this.dwin = 0.0;
		}
		else if( this.dwin == 0.0   ) 
		{
			this.dwin = 10.0;
		}

		if( this.dwin != 0 ) 
		{
			// A fixed window is symmetric with a 10% margin: 1.0 gives -1.1..1.1.
			this.graphDataMin = -this.dwin*1.1;
			this.graphDataMax = this.dwin*1.1;
		}
		else 
		{
			this.graphDataMin = this.overallMin*1.1;
			this.graphDataMax = this.overallMax*1.1;
		}

		this.gui.setDWin( this.dwin );
		SwingUtilities.invokeLater( new setDimensionTuningGraph() );
	}


	/************************************************************************
	 * NAME: onIncreaseDWin()
	 *
	 * DESCRIPTION: Increase Data Window Sequence of events is:
	 * 1. AUTO - full CL from zero depending on data fetched onto plot
	 * 2. 0.05 deg CL
	 * 3. 0.1 deg CL
	 * 4. 1.0 deg CL
	 * 5. 10.0 deg CL
	 *
	 * INPUTS:none
	 * OUTPUT:none
	 ************************************************************************/
	public void onIncreaseDWin()
	{   
		// This is the reverse of onDecreaseDWin: 0, 0.05, 0.1, 1, 10, then back to 0.
		if (dwin == 0.0)    {
			dwin = 0.05;
		}
		else if (dwin == 0.05) {
			dwin = 0.1;
		}
		else if (dwin == 0.1)  {
			dwin = 1.0;
		}
		else if (dwin == 1.0)  {
			dwin = 10.0;
		}
		else if (dwin == 10.0) {
			dwin = 0.0;
		}

		if( this.dwin != 0 )
		{
			this.graphDataMin = -dwin*1.1;
			this.graphDataMax = dwin*1.1;
		}
		else
		{
			this.graphDataMin = this.overallMin*1.1;
			this.graphDataMax = this.overallMax*1.1;
		}

		this.gui.setDWin( this.dwin );
		SwingUtilities.invokeLater( new setDimensionTuningGraph() );
	}

	/************************************************************************
	 * NAME: onFreezeGraph()
	 *
	 * DESCRIPTION: Freeze graph data scrolling
	 *
	 * INPUTS:none
	 * OUTPUT:none
	 ************************************************************************/
	public void onFreezeGraph() 
	{
		if( this.frozen )
		{
			// Unfreezing clears the plot and reseeds the ranges, so the next sample sets a new
			// time zero.
			this.frozen = false;
			SwingUtilities.invokeLater( new clearDataTuningGraph() );
			this.initGraphSignal();
		}
		else
		{
			this.frozen = true;
		}
		
		this.gui.setFreeze( this.frozen );
		// Key 7 is sent both when freezing and when unfreezing.
		this.sendKeypressEvt( (byte) 7 );
	}   


	/************************************************************************
	 * NAME: onClearGraph()
	 *
	 * DESCRIPTION: Clear graph of data
	 *
	 * INPUTS:none
	 * OUTPUT:none
	 ************************************************************************/
	public void onClearGraph() 
	{
		this.sendKeypressEvt( (byte) 8 );
		SwingUtilities.invokeLater( new clearDataTuningGraph() );
		// Resetting ndp makes the next graph event set a new time zero.
		this.initGraphSignal();
	}

	
	/************************************************************************
	 * NAME: onExportGraph()
	 *
	 * DESCRIPTION: Export graph data to file
	 *
	 * INPUTS:none
	 * OUTPUT:none
	 ************************************************************************/
	public void onExportGraph() 
	{
		this.sendKeypressEvt( (byte) 9 );
	}   

	/************************************************************************
	 * NAME: onHelp()
	 *
	 * DESCRIPTION: Place to open up help documentation.
	 *
	 * INPUTS:none
	 * OUTPUT:none
	 ************************************************************************/
	public void onHelp() 
	{
		this.output("Help not supported yet..." );
		this.quit( true );
	}


	/************************************************************************
	 * NAME: onQuit()
	 *
	 * DESCRIPTION: Place to exit the tuning application.
	 *
	 * INPUTS:none
	 * OUTPUT:none
	 ************************************************************************/
	public void onQuit() 
	{
		if( JOptionPane.showConfirmDialog(null, 
			"Do you wish to exit Standard tests?", 
			"Exit Standard Tests?",
			JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE ) 
			== JOptionPane.YES_OPTION )
		{
			this.quit();
		}
	}
	
	
	/**************************
	 * INNER CLASSES
	 **************************/
	private class addReadingTuningGraph implements Runnable 
	{
		double x_, y_;

		public addReadingTuningGraph( double x, double y ) 
		{
			x_ = x; y_ = y;
		}
		public void run() 
		{
			// The gui may still be null when this runs, so the call is skipped then.
			if( gui != null )
			{
				gui.addReading( this.x_, this.y_ );
			}
		}
	}

	private class addVBarTuningGraph implements Runnable 
	{
		double y_; Color color_; int lineType_;

		public addVBarTuningGraph( double y, Color color, int lineType ) 
		{
			y_ = y; color_ = color; lineType_ = lineType;
		}

		public void run() 
		{
		}
	}

	private class addSetpointTuningGraph implements Runnable 
	{
		double x, y;

		public addSetpointTuningGraph( double x, double y ) 
		{
			this.x = x; this.y = y;
		}
		public void run() 
		{
			if( gui != null )
			{
				gui.addSetpoint( this.x, this.y );
			}
		}
	}


	private class setDimensionTuningGraph implements Runnable 
	{
		public setDimensionTuningGraph() 
		{}

		public void run()
		{
			if( gui != null )
			{
				// This reads the range fields when it runs on the Swing thread, not when it was
				// queued, so it shows the latest values.
				gui.getGraph().setDimensions( graphDataMin, graphDataMax,
					graphTimeMin, graphTimeMax );
			}
		}
	}


	private class clearDataTuningGraph implements Runnable 
	{
		public clearDataTuningGraph() 
		{}

		public void run() 
		{
			if( gui != null ) gui.getGraph().clearData();
		}
	}


	private class showKickoutOptionPane implements Runnable
	{
		String msg = null;
		
		public showKickoutOptionPane( final String msg ) 
		{
			this.msg = msg;
		}

		public void run() {
			if( gui != null ) gui.showKickoutOptionPane( this.msg );
		}
	}

	/**
	 * Sends the opening keys on a thread of its own, so the caller returns at once.
	 */
	private static class StandardTest extends Thread
	{
		int test; // which test to initialize e.g. left, right

		private final StandardTestsApplet applet;

		public StandardTest( StandardTestsApplet applet, int test )
		{
			this.applet = applet;
			this.test = test;
			// NAMES is indexed by test, so test must be 0..5.
			this.applet.output( "Standard test constructor with test "+StdTestTypes.NAMES[test] );
		}

		public void run()
		{
			applet.output( "Standard test run" );

			if( this.test == StdTestTypes.NONE ) 
				return;

			// Under the lock of stopStandardTest: a stop that comes first leaves nothing to send
			// or schedule, and one that comes later finds this test's timer.
			synchronized( this.applet )
			{
				if( !this.applet.standardTestActivated )
					return;

				this.applet.sendKeypressEvt( (byte) 25 );
				this.applet.sendKeypressEvt( (byte) 29 );

				this.applet.sendKeypressEvt( (byte) 5 );

				// A new Timer is made for every test because stopStandardTest cancels the old one,
				// and a cancelled Timer cannot schedule again.
				applet.lineAcqTestTimer = new Timer();

				// The test keys go out 5000 ms after the opening keys.
				this.applet.lineAcqTestTimer.schedule( new LineAcqTimerTask( this.applet, this.test ), 5000 );
			}
		}
	}


	/**************************************
	 * When the timer expires this class
	 * sends the keypresses that set up
	 * the selected test.
	 **************************************/
	private static class LineAcqTimerTask extends TimerTask
	{
		int test;
		private final StandardTestsApplet applet;

		public LineAcqTimerTask( StandardTestsApplet applet, int test )
		{
			this.applet = applet;
			this.test = test;
			applet.output( "LineAcqTimerTask constructor" );
		}

		public void run()
		{
			applet.output( "LineAcqTimerTask run" );

			// Key 6 is sent first in every case. A test value outside the four tests returns after
			// it and leaves logStats unchanged.
			this.applet.sendKeypressEvt( (byte) 6 );

			if( this.test == StdTestTypes.TEST_LEFT )
			{
				this.applet.sendKeypressEvt( (byte) 26 );
				this.applet.sendKeypressEvt( (byte) 29 );
			}
			else if( this.test == StdTestTypes.TEST_RIGHT )
			{
				this.applet.sendKeypressEvt( (byte) 27 );
				this.applet.sendKeypressEvt( (byte) 29 );
			}
			else if( this.test == StdTestTypes.TEST_45LEFT )
			{
				this.applet.sendKeypressEvt( (byte) 26 );
				this.applet.sendKeypressEvt( (byte) 30 );
			}
			else if( this.test == StdTestTypes.TEST_45RIGHT )
			{
				this.applet.sendKeypressEvt( (byte) 27 );
				this.applet.sendKeypressEvt( (byte) 31 );
			}
			else
			{
				return;
			}

			try {
				// An interrupt here is only printed, and the task still enables statistics and
				// sends key 5.
				Thread.sleep( 200 );
			}
			catch( InterruptedException e )
			{
				e.printStackTrace();
			}

			// logStats is set only here, 200 ms after the test keys are sent, so mode changes
			// before that are not timed.
			this.applet.logStats = true;

			this.applet.sendKeypressEvt( (byte) 5 );
		}
	}


	///////////////////////////////////////////
	// Output to command line
	///////////////////////////////////////////
	private void output( final String s ) 
	{
		// With OUTPUT_TO_CONSOLE false, all output is dropped.
		if( this.OUTPUT_TO_CONSOLE ) 
		{
			System.out.println( s );
		}
	}
}
