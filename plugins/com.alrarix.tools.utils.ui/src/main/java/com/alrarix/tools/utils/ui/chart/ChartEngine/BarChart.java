/*
 * Draws a bar series onto an SWT GC, one bar per sampling step of the data provider, shifted right
 * by barLeftIndex and thickness pixels wide. Bar heights are measured from the bottom row, the top
 * row or the zero row depending on the signs of the Y range. 3D bars go through fill3DRectangle,
 * which BarChartScatter also uses.
 */
package com.alrarix.tools.utils.ui.chart.ChartEngine;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/** @exclude */
class BarChart
{
	static
    void draw( final ChartEnginePlot plot, final ChartEngineSetup setup , final GC g,
					  final Rectangle area , final IPlotDataProvider data,
					  boolean in3D
                        , int barLeftIndex, int thickness )
    {

		if( setup.YMax == setup.YMin || setup.XMax == setup.XMin )
			return;
		
		int freq = data.getSamplingFrequency();

		g.setAlpha( setup.alphaBlending );

		// Stops when the next bar's left edge, i + barLeftIndex, would pass the right edge of the
		// area. nextX is clamped there, so the last step may be shorter than freq.
		for( int i = area.x; i < area.x + area.width && i + barLeftIndex <= area.x + area.width; i+=freq )
		{
			int nextX = Math.min( i + freq , area.x + area.width );
			double val = 0;
			val = data.getValue( plot , i , nextX );

			int y = area.y + (int)( ( setup.YMax - val ) / (setup.YMax - setup.YMin) * area.height );
			int height;

			// Normalises each bar so y is its bottom row and height its pixel size. All-positive
			// ranges rise from the area bottom, all-negative ones hang from area.y, and mixed
			// ranges grow either way from the zero row y0. For example, area.y 0, height 100, Y
			// -10..10 gives y0 50, and value 5 gives y 25, height 25, with y then reset to 50.
			if( setup.YMin >= 0 && setup.YMax >= 0 )
				y += ( height = area.y + area.height - y );
            else if( setup.YMin < 0 && setup.YMax < 0 )
                height = y - area.y;
            else
            {

                int y0 = area.y + (int)( setup.YMax / ( setup.YMax - setup.YMin ) * area.height );
                if( y < y0 )
                {
                    height = y0 - y;
                    y = y0;
                }
                else
                    height = y - y0;
            }

			g.setBackground( plot.getColor() );
			g.setForeground( setup.backgroundColor );
			
			if( in3D )
			{
				// Zero values draw nothing in either mode.
				if (val!=0)
					fill3DRectangle( g , setup , plot , i + barLeftIndex, y , thickness , height , true );
			}
			else
			{
				if (val!=0)
				{
					g.setLineStyle( SWT.LINE_SOLID );
					g.fillRectangle( i + barLeftIndex , y - Math.abs( height ) , thickness , Math.abs( height ) );
					// Bars wider than 3 pixels get a 2-pixel outline in the background colour set
					// above.
					if( thickness > 3 )
					{
					    
						g.setLineWidth( 2 );
						g.drawRectangle( i + barLeftIndex , y - Math.abs( height ) , thickness , Math.abs( height ) );
					}
				}
			}
		}
		g.setAlpha( -1 );
	}

    /**
     * Fills the silhouette of a box: the front bottom edge, the right side moved back by
     * _3DOffset, the back top edge, then the front top-left corner. With drawShade set, it draws
     * the three inner edges meeting at the front top-right corner in the background colour.
     */
    protected static void fill3DRectangle(final GC g, final ChartEngineSetup setup, final ChartEnginePlot plot, final int x, int y, final int width, final int height, boolean drawShade)
    {
        int[] pts = new int[12];
        g.setBackground( plot.getColor() );
        pts[0] = x;
        pts[1] = y;
        pts[2] = x + width;
        pts[3] = y;
        pts[4] = pts[2] + setup._3DOffset;
        pts[5] = y - setup._3DOffset;
        pts[6] = pts[4];
        pts[7] = pts[5] - height;
        pts[8] = x + setup._3DOffset;
        pts[9] = pts[7];
        pts[10] = pts[0];
        pts[11] = y - height;
    
        g.fillPolygon( pts );
    
    	if( drawShade )
    	{
		   g.setForeground( setup.backgroundColor );
		   g.setLineStyle( SWT.LINE_SOLID );
		   g.drawLine( pts[ 2 ] - 1, pts[ 11 ], pts[ 0 ]+ 1, pts[ 11 ] );
		   g.drawLine( pts[ 2 ] - 1, pts[ 11 ], pts[ 2 ] - 1, pts[ 3 ] );
		   g.drawLine( pts[ 2 ] - 1, pts[ 11 ], pts[ 6 ] - 1, pts[ 7 ] );
    	}
    }
}
