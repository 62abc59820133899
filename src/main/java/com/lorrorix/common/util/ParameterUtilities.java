package com.lorrorix.common.util;

import java.applet.Applet;

/**
 * Reads the applet's page parameters. A parameter that is missing gives the default.
 */
public class ParameterUtilities
{
	public static String getStrParameter( Applet applet, String name, String def )
	{
		final String value = applet.getParameter( name );
		return value == null ? def : value;
	}

	/** A value that is not a short gives the default too. */
	public static short getShortParameter( Applet applet, String name, short def )
	{
		try
		{
			return Short.parseShort( getStrParameter( applet, name, Short.toString( def ) ).trim() );
		}
		catch( NumberFormatException e )
		{
			return def;
		}
	}

	/** Returns the text as given; the caller makes the URL from it. */
	public static String getUrlParameter( Applet applet, String name, String def )
	{
		return getStrParameter( applet, name, def );
	}
}
