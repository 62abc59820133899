// STAND-IN: the vehicle's navigation controller (the navcon), a device that cannot be had here.
// A plain vehicle that serves the applet's socket so the applet can be run and tried:
//   java stubs/NavconStandIn.java [port]      (default 6701, on 127.0.0.1)
// It serves one applet at a time and prints each message it gets. Lines typed on its input:
//   status N | kickout TEXT | param | close
import java.io.*;
import java.net.*;
import java.util.*;

public class NavconStandIn
{
	static DataOutputStream out; // the applet being served, or null
	static final Object lock = new Object(); // guards out and the vehicle below
	static boolean started, driving;
	static long startMs;
	static double xte;
	static int tick, unackedStatus;
	static List<double[]> samples = new ArrayList<>();

	public static void main( String[] args ) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt( args[0] ) : 6701;
		ServerSocket server = new ServerSocket( port, 1, InetAddress.getByName( "127.0.0.1" ) );
		System.out.println( "navcon stand-in listening on 127.0.0.1:" + port );
		Thread console = new Thread( NavconStandIn::console );
		console.setDaemon( true );
		console.start();
		new Timer( true ).scheduleAtFixedRate( new TimerTask() { public void run() { step(); } }, 100, 100 );
		while( true )
		{
			try( Socket s = server.accept() )
			{
				System.out.println( "applet connected" );
				synchronized( lock )
				{
					out = new DataOutputStream( new BufferedOutputStream( s.getOutputStream() ) );
					started = driving = false;
					xte = 0;
					unackedStatus = 0;
				}
				serve( new DataInputStream( new BufferedInputStream( s.getInputStream() ) ) );
			}
			catch( IOException e )
			{
				System.out.println( "connection ended: " + e );
			}
			synchronized( lock ) { out = null; }
		}
	}

	// Reads the applet's messages until it goes away.
	static void serve( DataInputStream in ) throws IOException
	{
		while( true )
		{
			int id = in.read();
			if( id < 0 ) throw new EOFException( "applet closed the socket" );
			if( id == 1 )
			{
				System.out.println( "START" );
				synchronized( lock )
				{
					started = true;
					startMs = System.currentTimeMillis();
					samples.clear();
					status( 0 );
				}
			}
			else if( id == 2 )
			{
				int key = in.readByte();
				System.out.println( "KEY " + key );
				synchronized( lock ) { key( key ); }
			}
			else throw new IOException( "unknown message id " + id );
		}
	}

	static void key( int key ) throws IOException
	{
		switch( key )
		{
		case 20:
			// The applet answers each STATUS 0 with key 20: that key is its acknowledgement and
			// is not answered again, or the two would call each other for ever.
			if( unackedStatus > 0 ) unackedStatus--;
			else status( 0 );
			break;
		case 25: xte = 0; break;
		case 26: xte = -1; break;
		case 27: xte = 1; break;
		case 5: driving = true; break;
		case 6: driving = false; break;
		case 8: samples.clear(); break;
		case 9:
			File f = new File( "navcon-export.csv" );
			try( PrintWriter w = new PrintWriter( new FileWriter( f ) ) )
			{
				w.println( "time_ms,reading,setpoint" );
				for( double[] s : samples ) w.println( (long) s[0] + "," + s[1] + "," + s[2] );
			}
			System.out.println( "exported " + samples.size() + " samples to " + f.getAbsolutePath() );
			break;
		}
	}

	// Every 100 ms from START on: move the vehicle, then send NAVIGATION_INFO and GRAPH.
	static void step()
	{
		synchronized( lock )
		{
			if( out == null || !started ) return;
			tick++;
			byte mode = 0;
			final double speed = driving ? 1.0 : 0.0;
			if( driving && Math.abs( xte ) > 0.05 )
			{
				mode = 1; // acquiring the line
				xte *= 0.9;
			}
			else if( driving )
			{
				xte = 0.03 * Math.sin( tick / 3.0 ); // tight on the line
			}
			long t = System.currentTimeMillis() - startMs;
			samples.add( new double[]{ t, xte, 0.0 } );
			try
			{
				out.writeByte( 11 );
				out.writeByte( mode );
				out.writeDouble( speed );
				out.writeDouble( xte );
				out.writeByte( 12 );
				out.writeLong( t );
				out.writeByte( 2 );
				out.writeDouble( xte );
				out.writeDouble( 0.0 );
				out.flush();
			}
			catch( IOException e )
			{
				out = null;
			}
		}
	}

	static void status( int state ) throws IOException
	{
		if( state == 0 ) unackedStatus++;
		out.writeByte( 10 );
		out.writeByte( state );
		out.flush();
	}

	// Commands typed on the stand-in's input.
	static void console()
	{
		Scanner sc = new Scanner( System.in );
		while( sc.hasNextLine() )
		{
			String line = sc.nextLine().trim();
			synchronized( lock )
			{
				try
				{
					if( out == null ) System.out.println( "no applet connected" );
					else if( line.startsWith( "status " ) ) status( Integer.parseInt( line.substring( 7 ).trim() ) );
					else if( line.startsWith( "kickout " ) )
					{
						out.writeByte( 14 );
						out.writeUTF( line.substring( 8 ) );
						out.flush();
					}
					else if( line.equals( "param" ) )
					{
						out.writeByte( 13 );
						out.flush();
					}
					else if( line.equals( "close" ) )
					{
						out.close();
						out = null;
					}
					else System.out.println( "commands: status N | kickout TEXT | param | close" );
				}
				catch( IOException | NumberFormatException e )
				{
					System.out.println( "failed: " + e );
				}
			}
		}
	}
}
