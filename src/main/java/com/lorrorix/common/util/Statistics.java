package com.lorrorix.common.util;

/**
 * Running mean and population standard deviation of the values added since the last reset.
 */
public class Statistics
{
	private long count = 0;
	private double mean = 0.0;
	private double sumSqDev = 0.0; // sum of squared deviations from the mean

	public void reset()
	{
		this.count = 0;
		this.mean = 0.0;
		this.sumSqDev = 0.0;
	}

	public void addValue( double value )
	{
		this.count++;
		final double delta = value - this.mean;
		this.mean += delta / this.count;
		this.sumSqDev += delta * ( value - this.mean );
	}

	public double getMean()
	{
		return this.mean;
	}

	public double getStdDev()
	{
		return this.count == 0 ? 0.0 : Math.sqrt( this.sumSqDev / this.count );
	}
}
