/*
 * Draws area plots onto an SWT GC inside a pixel rectangle, in two modes chosen by plot type. Type
 * 21 plots are stacked: the first enabled type-21 plot paints every enabled type-21 plot in one
 * pass, and later type-21 plots return without drawing. Each band is filled between its own top
 * edge and the running top edge of the bands before it. Other plots are filled between their
 * sampled line and a baseline, either as flat quads or, in 3D, through fill3DPoly and
 * fill3DIntersection, with edges drawn by LineChart. Each path sets the GC alpha from the setup
 * before drawing and sets it to -1 when done.
 */
package com.alrarix.tools.utils.ui.chart.ChartEngine;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class AreaChart
{
	/**
	 * Samples the plot every getSamplingFrequency pixels across the area and fills the region
	 * between each segment and the baseline. It returns early when either axis range is empty,
	 * since the pixel mapping divides by that range.
	 */
	static
    void draw( final ChartEnginePlot plot, final ChartEngineSetup setup, final GC g, final Rectangle area,
               final IPlotDataProvider data, 
               final boolean in3D )
    {
    	// 21: stacked area plot type
    	if( plot.getType() == 21 )
    	{
    		drawAreaChart( plot, setup, g, area, data, in3D );
    		return;
    	}
    	
    	if( setup.YMax == setup.YMin || setup.XMax == setup.XMin )
    		return;
    	
		int freq = data.getSamplingFrequency();
		double scale = setup.YMax - setup.YMin;
		int previousY;
		// The baseline row is value 0 when the Y range reaches below zero, and YMin otherwise. For
		// example, area.y 0, height 100, YMin -10, YMax 10 gives 10/20*100 = 50, while YMin 2,
		// YMax 10 gives 8/8*100 = 100, the bottom edge.
		int originY = ( area.y + (int)( ( setup.YMax - Math.max( 0 , setup.YMin ) ) / scale * area.height ) );
		// The starting row uses the single-position getValue at area.x, while each step below uses
		// the ranged getValue over [i, nextX].
		previousY = ( area.y + (int)( ( setup.YMax - data.getValue( plot , area.x ) ) / scale * area.height ) );

    	g.setAlpha( setup.alphaBlending );

    	// Stops one pixel short of the right edge and clamps nextX there, so the last step may be
    	// shorter than freq. previousY carries the end of one segment into the start of the next.
    	for( int i = area.x; i < area.x + area.width - 1; i += freq )
		{
			int nextX = Math.min( i + freq , area.x + area.width - 1 );
			double val = data.getValue( plot , i , nextX );
			int y = area.y + (int)( ( setup.YMax - val ) / scale * area.height );

			if( in3D )
			{
	    		// Screen rows grow downward. Both rows greater than originY means the segment lies
	    		// wholly below the baseline, and both smaller means wholly above. A segment that
	    		// crosses or touches the baseline with distinct ends goes to fill3DIntersection,
	    		// and a flat segment lying on the baseline fills nothing.
	    		if( previousY > originY && y > originY )
	        		fill3DPoly( g , setup , plot , i , previousY , nextX , y , nextX , originY , i , originY , false);
	        	else
	        		if( previousY < originY && y < originY )
	        			fill3DPoly( g , setup , plot , i , originY , nextX , originY , nextX , y , i , previousY , false );
	        		else if( previousY != y )
	        			fill3DIntersection( g , setup , plot , i , previousY , nextX , y , originY, false );

	    		LineChart.draw3DLine( g , setup , plot , i , previousY , nextX , y );
			}
			else
			{
				g.setBackground( plot.getColor() );
	            // The quad runs from the segment's two ends to the baseline at the same two x
	            // positions.
	            g.fillPolygon( new int[] {
										    i , previousY ,
										    nextX , y ,
										    nextX , originY ,
										    i , originY } );

	            LineChart.draw2DLine( g , setup , plot , i , previousY , nextX , y , true );
	    	}
			previousY = y;
    	}
    	// Paired with the setAlpha call made before the loop.
    	g.setAlpha( -1 );
    }
    

    /**
     * Stacks every enabled type-21 plot. Samples are taken at fixed x positions, and each plot's
     * value is added to a per-sample running total in cumulVal. Each band is filled between the
     * line of the new totals and the previous plot's top edge, which is kept in yp as x/y pairs.
     */
    private static void drawAreaChart( final ChartEnginePlot plot, final ChartEngineSetup setup, final GC g, 
    								   final Rectangle area, final IPlotDataProvider data, boolean in3D )
	{
		// Area chart are special.  We draw all of them at the same time 
		ChartEnginePlot[] plots = getAreaPlots( setup , 1 , false );
		// Only the first plot in the list draws, so the stack is painted once per pass.
		// getAreaPlots returns an empty array rather than null when nothing matches.
		if( plots == null || plots.length == 0 || ! plot.equals( plots[ 0 ] ) )
			return;
	
		int freq = data.getSamplingFrequency();
		int end = area.x + area.width;
	
		// number of samples
		int ns = ( area.width / freq ) + 1;
		if( area.width % freq != 0 )
			ns++;
	
		double[] cumulVal = new double[ ns ];
		int[] yp = new int[ ns * 2 ];
		Arrays.fill( yp , 0 );
	
		// cumulVals
		for( int i = 0; i < plots.length; i++)
			for( int s = 0; s < ns; s++ )
			{
				int i1 = Math.min( area.x + s * freq , end );
				cumulVal[ s ] += data.getValue( plots[ i ] , i1 );
			}
	
		double maxAreaValue = cumulVal[ 0 ];
		// The same loop resets cumulVal for the drawing pass and seeds yp with the bottom row of
		// the area at every sample x, which is the lower boundary of the first band.
		for( int s = 0; s < ns; s++ )
		{
			maxAreaValue = Math.max( maxAreaValue , cumulVal[ s ] );
			cumulVal[ s ] = 0;
			yp[ 2 * s + 0 ] = Math.min( area.x + s * freq , end );
			yp[ 2 * s + 1 ] = area.y + area.height;
		}
	
		// A non-empty Y range overrides the measured maximum, so stacks then scale to YMax - YMin
		// rather than to the tallest total.
		if( setup.YMax != setup.YMin)
			maxAreaValue = setup.YMax - setup.YMin;
			
	    g.setAlpha( setup.alphaBlending );
	
	    for( int p = 0; p < plots.length; p++ )
	    {
	    	g.setBackground( plots[ p ].getColor() );
	    	// Both values are replaced at sample 0 before the first fill, but previousX still
	    	// matters there: the ranged getValue at s = 0 runs from area.x to area.x.
	    	int previousX = area.x;
	    	int previousY = area.height;
	        for( int s = 0; s < ns; s++ )
	        {
	        	int index = 2 * s;
	        	
	            int nextX = Math.min( area.x + s * freq , end );
	            double val = cumulVal[ s ] + data.getValue( plots[ p ] , previousX , nextX );
	            // The pixel row is measured up from the bottom. For example, area.y 0, height 100,
	            // stacked value 30 and maxAreaValue 60 give 100 - 50 = 50.
	            int y = area.y + area.height - (int)( val / maxAreaValue * area.height );
	            if( s != 0 )
	            {
	            	// The quad has this plot's segment on top and the previous band's edge between
	            	// samples s and s - 1 at the bottom, listed in order so the outline does not
	            	// cross itself.
	            	g.fillPolygon( new int[] {
	            								previousX , previousY ,
												nextX , y ,
												yp[ index + 0 ] , yp[ index + 1 ] ,
												yp[ index - 2 ] , yp[ index - 1 ]
	            				} );

	            	LineChart.draw2DLine( g , setup , plots[ p ] , previousX , previousY , nextX , y , true );
	            	// yp for sample s - 1 is overwritten only after it served as a lower corner of
	            	// this segment. Point s is still needed by the next segment, so it is updated
	            	// on the next step, and the last point is updated after the loop.
	            	yp[ index - 2 ] = previousX;
	            	yp[ index - 1 ] = previousY;
	            }
	            
	            previousX = nextX;
	            previousY = y;
	            // cumulVal now holds the top of this band, the base to which the next plot adds
	            // its value.
	            cumulVal[ s ] = val;
	        }
	        
	        yp[ 2 * ns - 2 ] = previousX;
	        yp[ 2 * ns - 1 ] = previousY;
	    }
	    g.setAlpha( -1 );
	}

    /**
     * Collects enabled plots in setup order. With inSameChart set, it takes type-22 plots whose
     * dimension equals dim; otherwise it takes type-21 plots and ignores dim. It never returns
     * null.
     */
    private static ChartEnginePlot[] getAreaPlots( final ChartEngineSetup setup , int dim , boolean inSameChart )
	{
		ArrayList< ChartEnginePlot > list = new ArrayList< ChartEnginePlot >();
		for( int i = 0; i < setup.plots.length; i++ )
		{
			if( ! setup.plots[ i ].isEnable() )
				continue;

			// Make the selection according to 2D or 3D and to specified type of chart (22: 3D area, 21: area)
			if( ( inSameChart && setup.plots[ i ].getType() != 22 ) ||
				( ! inSameChart && setup.plots[ i ].getType() != 21 ) )
				continue;

			if( inSameChart )
			{
				if( setup.plots[ i ].getDimension() == dim )
					list.add( setup.plots[ i ] );
			}
			else
				list.add( setup.plots[ i ] );
		}
		return list.toArray( new ChartEnginePlot[ list.size() ] );
	}

    /**
     * Fills one six-point outline: the front edge (x1,y1)-(x2,y2), then points 2, 3 and 4 moved
     * right and up by setup._3DOffset, then back to (x4,y4). When drawShade is set, it draws three
     * background-coloured lines from (x2 - 1, y3) to corners of that outline.
     */
    protected static
    void fill3DPoly( final GC g, final ChartEngineSetup setup , final ChartEnginePlot plot ,
					 int x1,
					 int y1,
					 int x2,
					 int y2,
					 int x3,
					 int y3,
					 int x4,
					 int y4,
					 boolean drawShade)
    {
        final int[] pts = new int[12];
        
        g.setBackground( plot.getColor() );
        pts[0] = x1;
        pts[1] = y1;
        pts[2] = x2;
        pts[3] = y2;
        pts[4] = x2 + setup._3DOffset;
        pts[5] = y2 - setup._3DOffset;
        pts[6] = x3 + setup._3DOffset;
        pts[7] = y3 - setup._3DOffset;
        pts[8] = x4 + setup._3DOffset;
        pts[9] = y4 - setup._3DOffset;
        pts[10] = x4;
        pts[11] = y4;
    
        g.fillPolygon( pts );
    
        if( drawShade )
        {
        	g.setForeground( setup.backgroundColor );
        	g.setLineStyle( SWT.LINE_SOLID );
    	
        	g.drawLine( x2 -1, y3, pts[ 0 ]+1, pts[ 11 ] );
        	g.drawLine( x2 -1, y3, pts[ 2 ]-1, pts[ 3 ] );
        	g.drawLine( x2 -1, y3, pts[ 6 ]-1, pts[ 7 ] );
        }
    }
    
    /**
     * Fills a segment that crosses row y. The outline is built from the segment ends, the crossing
     * point inter on row y, and copies of those points moved right and up by _3DOffset. The y1 <
     * y2 branch handles a segment that descends on screen and the other branch one that rises,
     * each listing vertices in its own order.
     */
    protected static void fill3DIntersection( final GC g, final ChartEngineSetup setup, final ChartEnginePlot plot,
							                  final int x1, final int y1, final int x2, final int y2, final int y,
							                  boolean drawShade )
	{
		int inter = getXforY( x1, y1, x2, y2, y );
		int[] pts = new int[16];
		
		if (y1 < y2)
		{
			pts[ 0 ] = x1;
			pts[ 1 ] = y1;
			pts[ 2 ] = x1;
			pts[ 3 ] = y;
			pts[ 4 ] = inter;
			pts[ 5 ] = y;
			pts[ 6 ] = x2;
			pts[ 7 ] = y2;
			pts[ 8 ] = x2 + setup._3DOffset;
			pts[ 9 ] = y2 - setup._3DOffset;
			pts[ 10 ] = x2 + setup._3DOffset;
			pts[ 11 ] = y - setup._3DOffset;
			pts[ 12 ] = inter + setup._3DOffset;
			pts[ 13 ] = y - setup._3DOffset;
			pts[ 14 ] = x1 + setup._3DOffset;
			pts[ 15 ] = y1 - setup._3DOffset;
			
			g.setBackground( plot.getColor() );
			g.fillPolygon( pts );
			
			if( drawShade )
			{
				g.setLineStyle( SWT.LINE_SOLID );
				g.setLineWidth( 1 );
				g.setForeground( setup.chartBackgroundColor );
				g.drawLine( x1, y1, inter, y );
				g.drawLine( inter, y, inter + setup._3DOffset, y - setup._3DOffset );
				g.drawLine( x2, y, inter, y );
				g.drawLine( x2, y, x2 + setup._3DOffset, y - setup._3DOffset );
				g.drawLine( x2, y, x2, y2 );
			}
		}
		else
		{
			pts[ 0 ] = x1;
			pts[ 1 ] = y1;
			pts[ 2 ] = inter;
			pts[ 3 ] = y;
			pts[ 4 ] = x2;
			pts[ 5 ] = y;
			pts[ 6 ] = x2 + setup._3DOffset;
			pts[ 7 ] = y - setup._3DOffset;
			pts[ 8 ] = x2 + setup._3DOffset;
			pts[ 9 ] = y2 - setup._3DOffset;
			pts[ 10 ] = inter + setup._3DOffset;
			pts[ 11 ] = y - setup._3DOffset;
			pts[ 12 ] = x1 + setup._3DOffset;
			pts[ 13 ] = y - setup._3DOffset;
			pts[ 14 ] = x1;
			pts[ 15 ] = y;
			
			g.setBackground( plot.getColor() );
			g.fillPolygon( pts );

			if( drawShade )
			{
				g.setLineStyle( SWT.LINE_SOLID );
				g.setLineWidth( 1 );
				g.setForeground( setup.chartBackgroundColor );
				g.drawLine( inter, y, x1, y );
				g.drawLine( inter, y, inter + setup._3DOffset, y - setup._3DOffset );
				g.drawLine( inter, y, x2, y2 );
				g.drawLine( x2, y2, x2 + setup._3DOffset, y2 - setup._3DOffset );
				g.drawLine( x2, y2, x2, y );
			}
		}
	}
    

	/** Calcule x for y using y = m*x + b */
	protected static int getXforY(int x1, int y1, int x2, int y2, int y)
	{
		// Solves the line through (x1,y1) and (x2,y2) for x at row y. For example, (0,10), (10,30)
		// and y 20 give m = 2, b = 10 and x = 5. It needs x1 != x2 and y1 != y2, and the cast
		// truncates toward zero.
		double m = ( y2 - y1 ) / (double)( x2 - x1 );
		double b = y1 - m * x1;
		double x = ( y - b ) / m;
		return (int)x;
	}
}
