package com.lorrorix.bighorn.common.ui.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Plots lines of (x, y) points in a frame with tick labels on both axes. Only points within the
 * dimensions show. Line type 0, the points joined by a line, is the one type drawn.
 */
public class GraphComponent extends JComponent
{
	private static final long serialVersionUID = 1L;

	private static final int TICKS = 4;
	private static final int LEFT = 36; // room for the y tick labels
	private static final int BOTTOM = 18; // room for the x tick labels
	private static final int GAP = 14;

	private double xMin = 0, xMax = 1, yMin = 0, yMax = 1;
	private String xFormat = "%1.1f", yFormat = "%1.1f";
	private final List<Line> lines = new ArrayList<Line>();

	private static class Line
	{
		final Color color;
		final Stroke stroke;
		final List<double[]> points = new ArrayList<double[]>();

		Line( Color color, int width )
		{
			this.color = color;
			this.stroke = new BasicStroke( width );
		}
	}

	public void setDimensions( double xMin, double xMax, double yMin, double yMax )
	{
		this.xMin = xMin;
		this.xMax = xMax;
		this.yMin = yMin;
		this.yMax = yMax;
		repaint();
	}

	/** The formats are printf formats for the x and y tick labels. */
	public void setTickFormat( String xFormat, String yFormat )
	{
		this.xFormat = xFormat;
		this.yFormat = yFormat;
		repaint();
	}

	/** Returns the id that addData takes for this line. */
	public int addLine( Color color, int width, int type )
	{
		this.lines.add( new Line( color, width ) );
		return this.lines.size() - 1;
	}

	public void addData( int line, double x, double y )
	{
		this.lines.get( line ).points.add( new double[]{ x, y } );
		repaint();
	}

	public void clearData()
	{
		for( Line line : this.lines )
		{
			line.points.clear();
		}
		repaint();
	}

	protected void paintComponent( Graphics g )
	{
		final Graphics2D g2 = (Graphics2D) g.create();
		final int w = getWidth() - LEFT - GAP;
		final int h = getHeight() - BOTTOM - GAP;
		final FontMetrics fm = g2.getFontMetrics();

		g2.setColor( Color.white );
		g2.fillRect( LEFT, GAP, w, h );
		g2.setColor( Color.black );
		g2.drawRect( LEFT, GAP, w, h );
		for( int i = 0; i <= TICKS; i++ )
		{
			final int px = LEFT + w * i / TICKS;
			final int py = GAP + h - h * i / TICKS;
			final String xs = String.format( this.xFormat, this.xMin + ( this.xMax - this.xMin ) * i / TICKS );
			final String ys = String.format( this.yFormat, this.yMin + ( this.yMax - this.yMin ) * i / TICKS );
			g2.drawLine( px, GAP + h, px, GAP + h + 3 );
			g2.drawString( xs, px - fm.stringWidth( xs ) / 2, GAP + h + 3 + fm.getAscent() );
			g2.drawLine( LEFT - 3, py, LEFT, py );
			g2.drawString( ys, LEFT - 5 - fm.stringWidth( ys ), py + fm.getAscent() / 2 );
		}

		g2.clipRect( LEFT, GAP, w, h );
		for( Line line : this.lines )
		{
			g2.setColor( line.color );
			g2.setStroke( line.stroke );
			for( int i = 1; i < line.points.size(); i++ )
			{
				final double[] a = line.points.get( i - 1 );
				final double[] b = line.points.get( i );
				g2.draw( new Line2D.Double( toX( a[0], w ), toY( a[1], h ), toX( b[0], w ), toY( b[1], h ) ) );
			}
		}
		g2.dispose();
	}

	private double toX( double x, int w )
	{
		return LEFT + ( x - this.xMin ) / ( this.xMax - this.xMin ) * w;
	}

	private double toY( double y, int h )
	{
		return GAP + h - ( y - this.yMin ) / ( this.yMax - this.yMin ) * h;
	}
}
