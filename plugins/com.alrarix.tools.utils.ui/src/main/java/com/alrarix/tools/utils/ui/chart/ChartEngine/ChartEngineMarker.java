/*
 * Holds a marker as two (x, y) points plus a colour, with copying that gives each copy its own
 * coordinate arrays.
 */
package com.alrarix.tools.utils.ui.chart.ChartEngine;

import org.eclipse.swt.graphics.Color;

public class ChartEngineMarker implements Cloneable
{
	public double[] start = new double[ 2 ];
	public double[] end = new double[ 2 ];
	public Color color;
	
	/**
	 * Copies values into this instance's own arrays, so the copy's coordinates change
	 * independently; the Color reference is shared.
	 */
	public ChartEngineMarker(ChartEngineMarker m)
	{
		this.start[ 0 ] = m.start[ 0 ];
		this.start[ 1 ] = m.start[ 1 ];
		this.end[ 0 ] = m.end[ 0 ];
		this.end[ 1 ] = m.end[ 1 ];
		this.color = m.color;
	}
	
	public ChartEngineMarker(double x1 , double y1 , double x2 , double y2 , Color color)
	{
		this.start[ 0 ] = x1;
		this.start[ 1 ] = y1;
		this.end[ 0 ] = x2;
		this.end[ 1 ] = y2;
		this.color = color;
	}
	
	/** returns a copy instance of the marker */
	@Override
	public Object clone()
	{
		return new ChartEngineMarker( this );
	}
}
