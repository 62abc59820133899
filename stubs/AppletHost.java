// STAND-IN: the host's part of a browser's Java plug-in, which cannot be had here. It makes the
// applet, answers its page parameters from name=value arguments, and shows it in a window:
//   java -cp target/classes stubs/AppletHost.java ip=127.0.0.1 port=6701 exitpage=file:///tmp/exit.html
// showDocument prints the URL and leaves the page (stop, destroy, exit).
import com.lorrorix.bighorn.vehicle.tuning.stdtests.StandardTestsApplet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

@SuppressWarnings( "removal" )
public class AppletHost
{
	public static void main( String[] args )
	{
		Map<String, String> params = new HashMap<>();
		for( String arg : args )
		{
			int eq = arg.indexOf( '=' );
			params.put( arg.substring( 0, eq ), arg.substring( eq + 1 ) );
		}
		StandardTestsApplet applet = new StandardTestsApplet();
		// Only the calls the applet makes are answered; the rest return nothing.
		AppletContext context = (AppletContext) Proxy.newProxyInstance( AppletHost.class.getClassLoader(),
			new Class<?>[]{ AppletContext.class }, ( p, m, a ) -> {
				if( m.getName().equals( "showDocument" ) )
				{
					System.out.println( "showDocument " + a[0] );
					// quit can come from the applet's own thread, which destroy waits for
					new Thread( () -> leave( applet ) ).start();
				}
				return null;
			} );
		AppletStub stub = (AppletStub) Proxy.newProxyInstance( AppletHost.class.getClassLoader(),
			new Class<?>[]{ AppletStub.class }, ( p, m, a ) -> {
				switch( m.getName() )
				{
				case "getParameter": return params.get( a[0] );
				case "getAppletContext": return context;
				case "isActive": return true;
				default: return null;
				}
			} );
		applet.setStub( stub );
		applet.setPreferredSize( new Dimension( 480, 480 ) );
		// init waits on the Swing thread (invokeAndWait), so it runs here, on the main thread.
		applet.init();
		applet.start();
		SwingUtilities.invokeLater( () -> {
			JFrame frame = new JFrame( "Standard tests" );
			frame.setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );
			frame.addWindowListener( new WindowAdapter() {
				public void windowClosing( WindowEvent e ) { leave( applet ); }
			} );
			frame.add( applet );
			frame.pack();
			frame.setVisible( true );
		} );
	}

	// What a browser does when the page is left: stop, destroy, and here the program ends.
	static void leave( StandardTestsApplet applet )
	{
		try
		{
			applet.stop();
			applet.destroy();
		}
		finally
		{
			System.exit( 0 );
		}
	}
}
