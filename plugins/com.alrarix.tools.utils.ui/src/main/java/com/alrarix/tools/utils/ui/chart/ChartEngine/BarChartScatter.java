/*
 * Draws bars at the x positions supplied by a scatter data provider rather than at fixed sampling
 * steps, reusing BarChart's height rules and its 3D rectangle.
 */
package com.alrarix.tools.utils.ui.chart.ChartEngine;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/** @exclude */
class BarChartScatter
{
	/**
	 * Returns early on an empty axis range. Otherwise it wraps the private draw between setting
	 * and resetting the GC alpha.
	 */
	static
	void draw( final ChartEnginePlot plot, final ChartEngineSetup setup, final GC g,
					final Rectangle area, final IPlotDataProvider data,
					boolean in3D,
					    int centerX, int thickness )
	{
		if( setup.YMax == setup.YMin || setup.XMax == setup.XMin )
			return;

		g.setAlpha( setup.alphaBlending );

    		draw( plot, setup, g, area, in3D );

		g.setAlpha( -1 );
	}

private static
void draw( final ChartEnginePlot plot, final ChartEngineSetup setup, final GC g,
                     final Rectangle area   , boolean in3D )
{
    // Bars are placed at the mapped x with no offset and are as wide as the plot's line thickness.
    // The plot's dataProvider must be an IChartEngineScatterDataProvider or the cast throws.
    int centerX = 0, w = plot.getLineThickness();

    IChartEngineScatterDataProvider provider = (IChartEngineScatterDataProvider)plot.dataProvider;

    IChartEngineScatterDataProvider.DoubleIterator iter =
            provider.getXIterator( plot , setup.XMin , setup.XMax );

    while( iter.hasNext() )
    {
        double x = iter.next();
        // Maps x from XMin..XMax to pixels. For example, area.x 0, width 200, X 0..10 and x 2.5
        // give 50.
        int orig_x = area.x + (int)( ( x - setup.XMin ) / ( setup.XMax - setup.XMin ) * area.width  );


        // Skip the bars that would go past the end of the area
        if( orig_x + centerX + w > area.x + area.width - 1 )
            continue;

        double val = provider.getValue( plot , x );
            int y = area.y + (int)( ( setup.YMax - val ) / ( setup.YMax - setup.YMin ) * area.height );
            int height;


            // Uses the same normalisation as BarChart.draw: y ends as the bar's bottom row and
            // height as its size.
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
                    if (val!=0)
                            BarChart.fill3DRectangle( g , setup , plot , orig_x + centerX, y , w , height , true );
            }
            else
            {
                    if (val!=0)
                    {
                            g.setLineStyle( SWT.LINE_SOLID );

                            g.fillRectangle( orig_x + centerX , y - Math.abs( height ) , w , Math.abs( height ) );

                            // Unlike BarChart, every non-zero bar gets the 2-pixel outline
                            // whatever its width.
                            g.setLineWidth( 2 );
                            g.drawRectangle( orig_x + centerX , y - Math.abs( height ) , w , Math.abs( height ) );
                    }
            }
    }
}
}
