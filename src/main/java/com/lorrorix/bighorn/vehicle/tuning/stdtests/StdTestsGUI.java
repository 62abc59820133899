/*
 * Swing panel for running standard tests: a title, a live graph with a readings line and a
 * setpoint line, four test buttons, time and data window zoom buttons, graph controls, a seven-row
 * statistics grid and Exit and Help buttons. The panel is the one ActionListener for all of its
 * buttons and for its one-second dialog timer, and actionPerformed passes each button press to a
 * matching StandardTestsApplet handler. Updates flow back from the applet: it calls
 * configureTestButtons to show the current test state, the set methods to refresh labels, and
 * addReading and addSetpoint to feed the graph. showKickoutOptionPane shows a modal error dialog
 * that the timer closes after a three-second countdown.
 */
package com.lorrorix.bighorn.vehicle.tuning.stdtests;

import com.lorrorix.bighorn.common.ui.constants.Colors;
import com.lorrorix.bighorn.common.ui.constants.Fonts;
import com.lorrorix.bighorn.common.ui.constants.Margins;
import com.lorrorix.bighorn.common.ui.graph.GraphComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Timer ticks and button presses reach the same actionPerformed, so it must tell them apart by
 * event source before handling anything.
 */
public class StdTestsGUI extends JPanel implements ActionListener {

    private static final long serialVersionUID   = 1L;

    private static final String TEST_LEFT_TEXT = "< Std test";
    private static final String TEST_RIGHT_TEXT = "Std test >";
    private static final String TEST_45LEFT_TEXT = "< Std 45 test";
    private static final String TEST_45RIGHT_TEXT = "Std 45 test >";
    /**
     * The exact text, spaces included, is compared in actionPerformed; a test button showing it is
     * routed to onStopTest, so it must match what configureTestButtons writes.
     */
    private static final String STOP_TEXT = " STOP TEST ";
    /**
     * Written on all four disabled test buttons by configureTestButtons when the state is not
     * recognised.
     */
    private static final String ERROR_TEXT = "----";

    /**
     * TWIN_TEXT and DWIN_TEXT are prefixes: setTWin and setDWin append the formatted number
     * directly after them, with no space.
     */
    private static final String TWIN_TEXT = "Time window [s]:";
    private static final String DWIN_TEXT = "Data window:";

    /**
     * Every button press is forwarded to this object, so it must be non-null before any button can
     * be pressed.
     */
    private StandardTestsApplet applet    = null;
    
    private JPanel     headerPanel        = new JPanel();
    private JPanel     centerPanel        = new JPanel();
    private JPanel     footerPanel        = new JPanel();
    
    private JPanel     graphPanel         = new JPanel();
    private JPanel     rightPanel         = new JPanel();
    private JPanel     testPanel          = new JPanel();
    private JPanel     zoomPanel          = new JPanel();
    private JPanel     statsPanel         = new JPanel();
    private JPanel     graphCtrlPanel     = new JPanel();

    
    /**
     * Each test button doubles as its own stop button: configureTestButtons changes its text to
     * STOP_TEXT while that test runs.
     */
    private JButton    stdTestLeftBtn    = new JButton();
    private JButton    stdTestRightBtn    = new JButton();
    private JButton    stdTest45LeftBtn   = new JButton();
    private JButton    stdTest45RightBtn  = new JButton();
    
    private JLabel     modeLabel = new JLabel();
    private JLabel     modeValueLabel = new JLabel();
    
    private JLabel     meanLabel = new JLabel();
    private JLabel     meanValueLabel = new JLabel();
    
    private JLabel     stddevLabel = new JLabel();
    private JLabel     stddevValueLabel = new JLabel();
    
    private JLabel     speedLabel = new JLabel();
    private JLabel     speedValueLabel = new JLabel();
    
    private JLabel     xteLabel = new JLabel();
    private JLabel     xteValueLabel = new JLabel();
    
    private JLabel     lineAcqDurationLabel = new JLabel();
    private JLabel     lineAcqDurationValueLabel = new JLabel();
    
    private JLabel     tightDurationLabel = new JLabel();
    private JLabel     tightDurationValueLabel = new JLabel();
    
    private JLabel     errorLabel         = new JLabel();

    private JButton    exitBtn            = new JButton();
    private JButton    helpBtn            = new JButton();

    private JLabel     titleLabel         = new JLabel();
    
    private GraphComponent graph = new GraphComponent();

    private JLabel     tWinLabel         = new JLabel();
    private JLabel     dWinLabel         = new JLabel();
    private JButton    decreaseTWinBtn   = new JButton();
    private JButton    increaseTWinBtn   = new JButton();
    private JButton    decreaseDWinBtn   = new JButton();
    private JButton    increaseDWinBtn   = new JButton();
    
    /**
     * setFreeze toggles freezeGraphBtn between Freeze and Melt, but a press still reaches
     * onFreezeGraph either way because it is matched by identity.
     */
    private JButton    freezeGraphBtn    = new JButton();
    private JButton    clearGraphBtn     = new JButton();
    private JButton    exportGraphBtn    = new JButton();
    
    /**
     * Handles returned by graph.addLine in init; addReading and addSetpoint write through them, so
     * they are valid only after init, which the constructor runs.
     */
    private int        readingsLineID;
    private int        setpointLineID;
    
    /**
     * Reused for every kickout; DEFAULT_OPTION gives a single OK button, and showKickoutOptionPane
     * replaces this initial message before each showing.
     */
    private JOptionPane   kickoutOptionPane    = new JOptionPane( "Empty Message ", JOptionPane.ERROR_MESSAGE,
                                                                  JOptionPane.DEFAULT_OPTION );

    /**
     * Replaced by a new dialog on each showKickoutOptionPane call; the timer branch of
     * actionPerformed hides whichever dialog is current.
     */
    private JDialog       kickoutDialog        = new JDialog();
    /**
     * The interval is 1000 ms, and this panel is the timer's listener.
     */
    private Timer         dialogTimer          = new Timer( 1000, this );

    /**
     * Set to 3 each time the kickout dialog is shown. It is used in the dialog title, which counts
     * down once a second until the dialog closes.
     */
    private int     dialogTimerCounter;

    // Constructor: keep the applet reference so button presses can be
    // forwarded to its handlers
    public StdTestsGUI( StandardTestsApplet applet ) {
        this.applet = applet;
        init();
    } 

    
    private void init() {
    	
    	// Height budget: header 60 + center 355 + footer 65 = 480, matching this size; each 480 px
    	// wide child fills a row of the FlowLayout, so the three stack vertically.
    	setPreferredSize( new Dimension( 480, 480 ) );
    	setLayout( new FlowLayout( FlowLayout.CENTER, 5, 0 ) );

    	// Header
		headerPanel.setPreferredSize( new Dimension( 480, 60 ) );
		headerPanel.setBackground( Colors.BACKGROUND );
    	headerPanel.setLayout( new FlowLayout( FlowLayout.CENTER, 0, 20 ) );
    	add( headerPanel );
    	titleLabel.setPreferredSize( new Dimension( 400, 25 ) );
    	titleLabel.setFont( Fonts.TITLE_FONT );
    	titleLabel.setHorizontalAlignment( SwingConstants.CENTER );
    	titleLabel.setText( "STANDARD TESTS" );
    	headerPanel.add( titleLabel );

		// Center
		centerPanel.setPreferredSize( new Dimension( 480, 355 ) );
		centerPanel.setBackground( Colors.BACKGROUND );
    	centerPanel.setLayout( new FlowLayout( FlowLayout.CENTER, 0, 0 ) );
    	add( centerPanel );
    	
    	// Center row: graph 230 px plus right column 240 px is 470 px, inside the 480 px center
    	// panel.
    	graphPanel.setPreferredSize( new Dimension( 230, 340 ) );
    	graphPanel.setBackground( Colors.BACKGROUND );
    	graphPanel.setLayout( new FlowLayout( FlowLayout.CENTER, 0, 0 ) );
    	centerPanel.add( graphPanel );    	
    	
    	graph.setPreferredSize( new Dimension( 230, 340 ) );
    	// Starting graph dimensions and printf-style tick formats, where %1.2f prints two decimals
    	// and %1.0f none.
    	graph.setDimensions( 0.000, 3.000, 0.000, 10.000 );
    	graph.setTickFormat( "%1.2f", "%1.0f" );
    	// Creation order fixes which handle is which: readings first in orange, setpoint second in
    	// light gray.
    	readingsLineID = graph.addLine( Color.orange, 4 , 0);
    	setpointLineID = graph.addLine( Color.lightGray, 4 , 0);
    	graphPanel.add( graph );
    	
    	rightPanel.setPreferredSize( new Dimension( 240, 340 ) );
    	rightPanel.setBackground( Colors.BACKGROUND );
    	rightPanel.setLayout( new FlowLayout( ) );
    	centerPanel.add( rightPanel );    	
    	
    	// testPanel keeps JPanel's default FlowLayout with 5 px gaps; 5+110+5+110+5 = 235 px fits
    	// in 240, so the four test buttons wrap into two rows of two.
    	testPanel.setPreferredSize( new Dimension( 240, 60 ) );
    	testPanel.setBackground( Colors.BACKGROUND );
    	rightPanel.add( testPanel );   
    	
    	stdTestLeftBtn.setPreferredSize( new Dimension( 110, 25 ) );
    	stdTestLeftBtn.setMargin( new Insets( 2, 2, 2, 2 ) );
    	stdTestLeftBtn.setText( TEST_LEFT_TEXT );
    	testPanel.add( stdTestLeftBtn );

    	stdTestRightBtn.setPreferredSize( new Dimension( 110, 25 ) );
    	stdTestRightBtn.setMargin( new Insets( 2, 2, 2, 2 ) );
    	stdTestRightBtn.setText( TEST_RIGHT_TEXT );
    	testPanel.add( stdTestRightBtn );

    	stdTest45LeftBtn.setPreferredSize( new Dimension( 110, 25 ) );
    	stdTest45LeftBtn.setMargin( new Insets( 2, 2, 2, 2 ) );
    	stdTest45LeftBtn.setText( TEST_45LEFT_TEXT );
    	testPanel.add( stdTest45LeftBtn );

    	stdTest45RightBtn.setPreferredSize( new Dimension( 110, 25 ) );
    	stdTest45RightBtn.setMargin( new Insets( 2, 2, 2, 2 ) );
    	stdTest45RightBtn.setText( TEST_45RIGHT_TEXT );
    	testPanel.add( stdTest45RightBtn );
    	
    	// With default 5 px gaps, 5+40+5+140+5+40+5 = 240 px exactly, so each minus, label and
    	// plus trio fills one row, time window above data window.
    	zoomPanel.setPreferredSize( new Dimension( 240, 60 ) );
    	zoomPanel.setBackground( Colors.BACKGROUND );
    	rightPanel.add( zoomPanel );

    	decreaseTWinBtn.setPreferredSize( new Dimension( 40, 25 ) );
    	decreaseTWinBtn.setMargin( new Insets( 2, 2, 2, 2 ) );
    	decreaseTWinBtn.setText( "-" );
    	zoomPanel.add( decreaseTWinBtn );

    	tWinLabel.setPreferredSize( new Dimension( 140, 15 ) );
    	tWinLabel.setFont( new Font( "SansSerif", Font.PLAIN, 12 ) );
    	tWinLabel.setBackground( Colors.BACKGROUND );
    	tWinLabel.setHorizontalAlignment( SwingConstants.CENTER );
    	tWinLabel.setText( TWIN_TEXT );
    	zoomPanel.add( tWinLabel );

    	increaseTWinBtn.setPreferredSize( new Dimension( 40, 25 ) );
    	increaseTWinBtn.setMargin( new Insets( 2, 2, 2, 2 ) );
    	increaseTWinBtn.setText( "+" );
    	zoomPanel.add( increaseTWinBtn );
    	
    	decreaseDWinBtn.setPreferredSize( new Dimension( 40, 25 ) );
    	decreaseDWinBtn.setMargin( new Insets( 2, 2, 2, 2 ) );
    	decreaseDWinBtn.setText( "-" );
    	zoomPanel.add( decreaseDWinBtn );

    	dWinLabel.setPreferredSize( new Dimension( 140, 15 ) );
    	dWinLabel.setFont( new Font( "SansSerif", Font.PLAIN, 12 ) );
    	dWinLabel.setBackground( Colors.BACKGROUND );
    	dWinLabel.setHorizontalAlignment( SwingConstants.CENTER );
    	dWinLabel.setText( DWIN_TEXT );
    	zoomPanel.add( dWinLabel );

    	increaseDWinBtn.setPreferredSize( new Dimension( 40, 25 ) );
    	increaseDWinBtn.setMargin( new Insets( 2, 2, 2, 2 ) );
    	increaseDWinBtn.setText( "+" );
    	zoomPanel.add( increaseDWinBtn );

    	// Three 73 px buttons with 5 px gaps take 5+73+5+73+5+73+5 = 239 px of the 240 px row.
    	graphCtrlPanel.setPreferredSize( new Dimension( 240, 30 ) );
    	graphCtrlPanel.setBackground( Colors.BACKGROUND );
    	rightPanel.add( graphCtrlPanel );   
    	
    	freezeGraphBtn.setPreferredSize( new Dimension( 73, 25 ) );
    	freezeGraphBtn.setMargin( new Insets( 2, 2, 2, 2 ) );
    	freezeGraphBtn.setText( "Freeze" );
    	graphCtrlPanel.add( freezeGraphBtn );
    	
    	clearGraphBtn.setPreferredSize( new Dimension( 73, 25 ) );
    	clearGraphBtn.setMargin( new Insets( 2, 2, 2, 2 ) );
    	clearGraphBtn.setText( "Clear" );
    	graphCtrlPanel.add( clearGraphBtn );
    	
    	exportGraphBtn.setPreferredSize( new Dimension( 73, 25 ) );
    	exportGraphBtn.setMargin( new Insets( 2, 2, 2, 2 ) );
    	exportGraphBtn.setText( "Export" );
    	graphCtrlPanel.add( exportGraphBtn );
    	
    	graphCtrlPanel.add( new JLabel() );
    	
        // 140 / 7 gives 20 px per grid row and each value label 240 - 150 = 90 px; GridLayout
        // fills row by row in add order, so each caption and value pair below lands on one row in
        // the order speed, xte, mode, line acq, tight duration, mean, stddev.
        int     numRows = 7;
        int     numColumns = 2;
        int     statsWidth = 240;
        int     statsHeight = 140;
        int     labelWidth = 150;
        int     height = statsHeight / numRows;
        int     alignment = SwingConstants.RIGHT;
    	
    	statsPanel.setPreferredSize( new Dimension( statsWidth, statsHeight ) );
    	statsPanel.setBackground( Colors.BACKGROUND );
    	statsPanel.setLayout( new GridLayout( numRows, numColumns ) );
    	rightPanel.add( statsPanel );   
    	
    	// Speed
    	speedLabel.setHorizontalAlignment( alignment );
    	speedLabel.setPreferredSize( new Dimension( labelWidth, height ) );
    	speedValueLabel.setPreferredSize( new Dimension( statsWidth - labelWidth, height ) );
    	speedLabel.setText( "Speed (m/s): " );
    	// These initial texts are set only here; once a setter runs, the same label shows its own
    	// format, for example 00.000 from setSpeed.
    	speedValueLabel.setText( "0.00" );
		statsPanel.add( speedLabel );
		statsPanel.add( speedValueLabel );

    	// Cross-track error
    	xteLabel.setHorizontalAlignment( alignment );
    	xteLabel.setPreferredSize( new Dimension( labelWidth, height ) );
    	xteValueLabel.setPreferredSize( new Dimension( statsWidth - labelWidth, height ) );
    	xteLabel.setText( "Xte (m): " );
    	xteValueLabel.setText( "0.00" );
		statsPanel.add( xteLabel );
		statsPanel.add( xteValueLabel );

    	// Mode
    	modeLabel.setHorizontalAlignment( alignment );
    	modeLabel.setPreferredSize( new Dimension( labelWidth, height ) );
    	modeValueLabel.setPreferredSize( new Dimension( statsWidth - labelWidth, height ) );
    	modeLabel.setText( "Actual mode: " );
    	modeValueLabel.setText( "Unknown" );
		statsPanel.add( modeLabel );
		statsPanel.add( modeValueLabel );
    	
    	lineAcqDurationLabel.setHorizontalAlignment( alignment );
    	lineAcqDurationLabel.setPreferredSize( new Dimension( labelWidth, height ) );
    	lineAcqDurationValueLabel.setPreferredSize( new Dimension( statsWidth - labelWidth, height ) );
    	lineAcqDurationLabel.setText( "Line Acq (s): " );
    	lineAcqDurationValueLabel.setText( "00.00" );
		statsPanel.add( lineAcqDurationLabel );
		statsPanel.add( lineAcqDurationValueLabel );

    	tightDurationLabel.setHorizontalAlignment( alignment );
    	tightDurationLabel.setPreferredSize( new Dimension( labelWidth, height ) );
    	tightDurationValueLabel.setPreferredSize( new Dimension( statsWidth - labelWidth, height ) );
    	tightDurationLabel.setText( "Tight duration (s): " );
    	tightDurationValueLabel.setText( "00.00" );
		statsPanel.add( tightDurationLabel );
		statsPanel.add( tightDurationValueLabel );
    	
    	meanLabel.setHorizontalAlignment( alignment );
    	meanLabel.setPreferredSize( new Dimension( labelWidth, height ) );
    	meanValueLabel.setPreferredSize( new Dimension( statsWidth - labelWidth, height ) );
    	meanLabel.setText( "Tight mean (m): " );
    	meanValueLabel.setText( "0.00" );
		statsPanel.add( meanLabel );
		statsPanel.add( meanValueLabel );

    	stddevLabel.setHorizontalAlignment( alignment );
    	stddevLabel.setPreferredSize( new Dimension( labelWidth, height ) );
    	stddevValueLabel.setPreferredSize( new Dimension( statsWidth - labelWidth, height ) );
    	stddevLabel.setText( "Tight stddev (m): " );
    	stddevValueLabel.setText( "0.00" );
		statsPanel.add( stddevLabel );
		statsPanel.add( stddevValueLabel );
    	
    	// Footer
		footerPanel.setPreferredSize( new Dimension( 480, 65 ) );
		footerPanel.setBackground( Colors.BACKGROUND );
    	// Warnings sit in NORTH and the Exit and Help buttons in SOUTH, each in its own centered
    	// FlowLayout panel.
    	footerPanel.setLayout( new BorderLayout( 5, 5 ) );
		add( footerPanel );

		JPanel warningsPanel = new JPanel();
		warningsPanel.setBackground( Colors.BACKGROUND );
    	warningsPanel.setLayout( new FlowLayout( FlowLayout.CENTER, 5, 5 ) );
    	footerPanel.add( warningsPanel, BorderLayout.NORTH );
        // Starts as two spaces; configureTestButtons later writes either an empty string or the
        // re-initializing message.
        errorLabel.setText( "  " );
        warningsPanel.add( errorLabel );

        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setBackground( Colors.BACKGROUND );
        buttonsPanel.setLayout( new FlowLayout( FlowLayout.CENTER, 5, 5 ) );
        footerPanel.add( buttonsPanel, BorderLayout.SOUTH );

        exitBtn.setPreferredSize( new Dimension( 150, 35 ) );
        exitBtn.setFont( Fonts.STEP_BTN_FONT );
        exitBtn.setForeground( Colors.FOOTER_BTN_FOREGROUND );
        exitBtn.setMargin( Margins.NO_MARGINS );
        exitBtn.setText( "Exit" );
        buttonsPanel.add( exitBtn );

        helpBtn.setPreferredSize( new Dimension( 150, 35 ) );
        helpBtn.setFont( Fonts.STEP_BTN_FONT );
        helpBtn.setForeground( Colors.FOOTER_BTN_FOREGROUND );
        helpBtn.setMargin( Margins.NO_MARGINS );
        helpBtn.setText( "Help" );
        buttonsPanel.add( helpBtn );
    	
    	// Listeners
        stdTestLeftBtn.addActionListener( this );
        stdTestRightBtn.addActionListener( this );
        stdTest45LeftBtn.addActionListener( this );
        stdTest45RightBtn.addActionListener( this );
        
        increaseTWinBtn.addActionListener( this );
        decreaseTWinBtn.addActionListener( this );
        increaseDWinBtn.addActionListener( this );
        decreaseDWinBtn.addActionListener( this );

        freezeGraphBtn.addActionListener( this );
        clearGraphBtn.addActionListener( this );
        exportGraphBtn.addActionListener( this );
        
        exitBtn.addActionListener( this );
        helpBtn.addActionListener( this );

        this.setVisible( true );
    }


    // Button listener invoked. Forward the press to the matching applet handler.
    public void actionPerformed( ActionEvent e ) {
        // The dialog timer also reports to this listener: each tick counts the kickout dialog's
        // title down, and at 0 the timer stops and the dialog closes.
        if ( e.getSource() == dialogTimer ) {
            // Pre-decrement with the counter at 3: ticks at about 1 s and 2 s show 2 and 1 in the
            // title, and the third tick reaches 0 and closes the dialog, so it stays up about
            // three seconds.
            if ( --dialogTimerCounter > 0 ) {
                kickoutDialog.setTitle( "Closes in: " + dialogTimerCounter + " sec" );
            } else {
                dialogTimer.stop();
                // Hiding the modal dialog lets setVisible(true) in showKickoutOptionPane return,
                // which then disposes it.
                kickoutDialog.setVisible( false );
            }
        } else if ( e.getSource() instanceof JButton ) {
            // Sources that are neither the timer nor a JButton match no branch and are ignored.
            AbstractButton source = (JButton) e.getSource();
            // Tested before any identity check: the running test's button carries STOP_TEXT, so if
            // its identity branch came first a press would call its start handler again instead of
            // onStopTest.
            if ( source.getText().compareTo( STOP_TEXT ) == 0 ) { 
               	applet.onStopTest();
            } else if ( source == stdTestLeftBtn ) {
                applet.onTestLeft();
            } else if ( source == stdTestRightBtn ) {
                applet.onTestRight();
            } else if ( source == stdTest45LeftBtn ) {
               	applet.onTest45Left();
            } else if ( source == stdTest45RightBtn ) {
               	applet.onTest45Right();
            } else if ( source == increaseTWinBtn ) {
                applet.onIncreaseTWin();
            } else if ( source == decreaseTWinBtn ) {
               	applet.onDecreaseTWin();
            } else if ( source == increaseDWinBtn ) {
                applet.onIncreaseDWin();
            } else if ( source == decreaseDWinBtn ) {
               	applet.onDecreaseDWin();
            } else if ( source == freezeGraphBtn ) {
                applet.onFreezeGraph();
            } else if ( source == clearGraphBtn ) {
               	applet.onClearGraph();
            } else if ( source == exportGraphBtn ) {
               	applet.onExportGraph();
            } else if ( source == helpBtn ) {
               	applet.onHelp();
            } else if ( source == exitBtn ) {
               	applet.onQuit();
            } else {
            	// Reached only by a JButton registered here but not listed above; each of the
            	// thirteen buttons in init has its own branch.
            	System.out.println( "UNKNOWN BUTTON" );
		    }
        } 
    }

    
    /**
     * The state, one of the StdTestTypes values, selects which test buttons are usable. NONE is
     * idle, and TEST_LEFT to TEST_45RIGHT mean that test is running. Any other value disables all
     * four, shows ERROR_TEXT on them and posts the re-initializing message.
     */
    public void configureTestButtons( int state ) {
    	
    	// NONE re-enables all four and restores every label, because a running state left one
    	// button on STOP_TEXT and an unknown state left all four on ERROR_TEXT.
    	if ( state == StdTestTypes.NONE ) {		// Initial state
        	stdTestLeftBtn.setEnabled( true );
        	stdTestRightBtn.setEnabled( true );
        	stdTest45LeftBtn.setEnabled( true );
        	stdTest45RightBtn.setEnabled( true );

        	stdTestLeftBtn.setText( TEST_LEFT_TEXT );
        	stdTestRightBtn.setText( TEST_RIGHT_TEXT );
        	stdTest45LeftBtn.setText( TEST_45LEFT_TEXT );
        	stdTest45RightBtn.setText( TEST_45RIGHT_TEXT );
        	
        	errorLabel.setText( "" );
        	
    	} else if ( state == StdTestTypes.TEST_LEFT ) {
        	// In each running state only that test's button stays enabled and becomes the stop
        	// button; the other three are disabled but keep their current text, so going straight
        	// from the error state to a test leaves them showing ERROR_TEXT.
        	stdTestLeftBtn.setEnabled( true );
        	stdTestRightBtn.setEnabled( false );
        	stdTest45LeftBtn.setEnabled( false );
        	stdTest45RightBtn.setEnabled( false );

        	stdTestLeftBtn.setText( STOP_TEXT );

        	errorLabel.setText( "" );
    		
    	} else if ( state == StdTestTypes.TEST_RIGHT ) {
        	stdTestLeftBtn.setEnabled( false );
        	stdTestRightBtn.setEnabled( true );
        	stdTest45LeftBtn.setEnabled( false );
        	stdTest45RightBtn.setEnabled( false );

        	stdTestRightBtn.setText( STOP_TEXT );

        	errorLabel.setText( "" );
    		
    	} else if ( state == StdTestTypes.TEST_45LEFT ) {
        	stdTestLeftBtn.setEnabled( false );
        	stdTestRightBtn.setEnabled( false );
        	stdTest45LeftBtn.setEnabled( true );
        	stdTest45RightBtn.setEnabled( false );

        	stdTest45LeftBtn.setText( STOP_TEXT );
        	
        	errorLabel.setText( "" );
    		
    	} else if ( state == StdTestTypes.TEST_45RIGHT ) {
        	stdTestLeftBtn.setEnabled( false );
        	stdTestRightBtn.setEnabled( false );
        	stdTest45LeftBtn.setEnabled( false );
        	stdTest45RightBtn.setEnabled( true );
        	
        	stdTest45RightBtn.setText( STOP_TEXT );
        	
        	errorLabel.setText( "" );

    	} else {
        	// Any state other than NONE and the four tests lands here; with all four disabled no
        	// test can be started or stopped until a later call passes a known state, while Exit
        	// and Help stay usable.
        	stdTestLeftBtn.setEnabled( false );
        	stdTestRightBtn.setEnabled( false );
        	stdTest45LeftBtn.setEnabled( false );
        	stdTest45RightBtn.setEnabled( false );

        	stdTestLeftBtn.setText( ERROR_TEXT );
        	stdTestRightBtn.setText( ERROR_TEXT );
        	stdTest45LeftBtn.setText( ERROR_TEXT );
        	stdTest45RightBtn.setText( ERROR_TEXT );

        	errorLabel.setText( "Re-initializing, please wait..." );
    	}
    }
   
    
    public void setFreeze( boolean freezeOn ) {
    	// Only the label changes; the freeze button is matched by identity, so presses on Freeze
    	// and on Melt both call onFreezeGraph.
    	if ( freezeOn ) {
    		freezeGraphBtn.setText( "Melt" );
    	} else {
    		freezeGraphBtn.setText( "Freeze" );
    	}
    }
    
    
    public void setTWin( double win ) {
    	// "#0.0" keeps at least one integer digit and exactly one decimal: win = 3 shows "Time
    	// window [s]:3.0".
    	NumberFormat nf       = new DecimalFormat( "#0.0" );
    	tWinLabel.setText( TWIN_TEXT + nf.format( win ) );
    }
    
    public void setDWin( double win ) {
    	// Exactly 0.0 means no value and shows the bare prefix; 1.5 shows "Data window:1.50".
    	if ( win != 0.0 ) {
        	NumberFormat nf       = new DecimalFormat( "#0.00" );
        	dWinLabel.setText( DWIN_TEXT + nf.format( win ) );
    	} else {
    		dWinLabel.setText( DWIN_TEXT );
    	}
    }

    
    public void setSpeed( double speed ) {
		// Values strictly between -0.001 and 0.001 become 0.0, so a tiny negative such as -0.0004
		// shows as 00.000 instead of DecimalFormat's -00.000; 0.001 itself is kept and shows
		// 00.001.
		if ( ( speed < 0.001 ) && ( speed > -0.001 ) ) {
			speed = 0.0;
		}
    	// "#00.000" pads to at least two integer digits and three decimals: 1.5 gives 01.500, and
    	// 123.4 gives 123.400 because the integer part can grow.
    	NumberFormat    nf      = new DecimalFormat( "#00.000" );
        speedValueLabel.setText( nf.format( speed ) );
    }

    
    public void setXte( double xte ) {
		// Same dead band as setSpeed, so very small negative cross-track errors do not show as
		// -00.000.
		if ( ( xte < 0.001 ) && ( xte > -0.001 ) ) {
			xte = 0.0;
		}
    	NumberFormat    nf      = new DecimalFormat( "#00.000" );
    	xteValueLabel.setText( nf.format( xte ) );
    }
    
    
    public void setMode( String label ) {
    	// The text is shown exactly as passed, with no formatting.
    	modeValueLabel.setText( label );
    }

    
    public void setMean( double mean ) {
    	// Unlike setSpeed and setXte there is no dead band here, so a mean of -0.0002 shows as
    	// -00.000; setStdDev formats the same way.
    	NumberFormat    nf      = new DecimalFormat( "#00.000" );
	    meanValueLabel.setText( nf.format( mean ) );
    }

    
    public void setStdDev( double stddev ) {
    	NumberFormat    nf      = new DecimalFormat( "#00.000" );
	    stddevValueLabel.setText( nf.format( stddev ) );
    }
    
    
    public void setLineAcqDuration( double ms ) {
	    // The argument is in milliseconds: 1500 gives 1.5 s, shown as 01.50, and 125000 gives
	    // 125.00 because the integer part can grow past two digits.
	    double seconds = ms / 1000.0;
    	NumberFormat    nf      = new DecimalFormat( "#00.00" );
    	lineAcqDurationValueLabel.setText( nf.format( seconds ) );
    }
    
    
    public void setTightDuration( double ms ) {
	    // Same millisecond-to-second conversion and two-decimal format as setLineAcqDuration.
	    double seconds = ms / 1000.0;
    	NumberFormat    nf      = new DecimalFormat( "#00.00" );
    	tightDurationValueLabel.setText( nf.format( seconds ) );
    }
    
    
    /**
     * Shows the message in an error dialog titled with the countdown and restarts the dialog
     * timer. The call does not return until the dialog is closed, by OK or by the timer, and then
     * the dialog is disposed.
     */
    public void showKickoutOptionPane( String message ) {
        // Set up the timer for timing out the dialog
        dialogTimerCounter = 3;
        // The reused option pane gets the new message before a dialog is built from it.
        kickoutOptionPane.setMessage( message );
        // createDialog builds a fresh dialog on each call, and its first title uses the counter
        // just set, reading "Closes in: 3 sec".
        kickoutDialog = kickoutOptionPane.createDialog( null, "Closes in: " + dialogTimerCounter + " sec" );
        // Timer.start does not reset a timer that is already running, so it is stopped first; the
        // restart gives the new dialog a full second before its first tick.
        if ( dialogTimer.isRunning() ) {
            dialogTimer.stop();
        }
        dialogTimer.start();
        // Timer ticks are still delivered while this modal call waits, because the modal dialog
        // pumps events on the event thread.
        kickoutDialog.setVisible( true );
        // Releases this dialog's native resources; the next call creates a new one.
        kickoutDialog.dispose();
    }
    
    
    /**
     * Returns the panel's own component, not a copy, so changes made by the caller appear on
     * screen.
     */
    public GraphComponent getGraph() {
    	return graph;
    }
    
    
    public void addReading( double dist, double time ) {
    	// Adds a point to the orange readings line through its stored handle, passing distance and
    	// then time to addData; addSetpoint does the same for the setpoint line.
    	graph.addData( readingsLineID, dist, time );
    }
    
    public void addSetpoint( double dist, double time ) {
    	graph.addData( setpointLineID, dist, time );
    }
    
    
}
