/*
 * Draws bubble series from plots of types 17 and 18, read in pairs. The first plot of each pair
 * places a point, and the second gives the bubble's size, line style and colour. The entry draw
 * collects those plots, clips to the area and chooses a path. The scatter path iterates the
 * provider's x values; the sampled path steps across pixels. Alpha is reset afterwards.
 */
package com.alrarix.tools.utils.ui.chart.ChartEngine;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class BubbleChart
{
    /**
     * Sizes the plot array with getTotalPlots, so both must test the same types. Enabled flags are
     * not checked here.
     */
    static void draw( ChartEngineSetup setup, final GC g, final Rectangle area, final IPlotDataProvider data )
    {
        ChartEnginePlot[] plots = null;
        int j = 0, total = getTotalPlots( setup );

        if( total == 0 )
            return;

        plots = new ChartEnginePlot[ total ];

        // 17 and 18: bubble plot types
        for( int i = 0; i < setup.plots.length; i++ )
        {
            if( setup.plots[ i ].getType() == 17 ||
                  setup.plots[ i ].getType() == 18 )
                plots[ j++ ] = setup.plots[ i ];
        }

        g.setClipping( area );
        g.setAlpha( setup.alphaBlending );
        
        // The first plot's provider decides the path, and the scatter path then reads every pair
        // from that one provider.
        if( plots[ 0 ].dataProvider instanceof IChartEngineScatterDataProvider )
        {
            draw( plots, setup, g, area, (IChartEngineScatterDataProvider)plots[ 0 ].dataProvider );
        }
        else
            draw( plots, setup, g, area, data );

        g.setAlpha( -1 );
    }

    /**
     * Walks the pairs two at a time and expects plots[i + 1] for each i. For every x in
     * XMin..XMax, it draws the point of plots[i] and then an oval centred on it, with its size
     * computed from plots[i + 1] as YMax - value * (area.height / Y range).
     */
    private static void draw( ChartEnginePlot[] plots, ChartEngineSetup setup, GC g, Rectangle area, IChartEngineScatterDataProvider provider )
    {
        for( int i = 0; i < plots.length; i += 2 )
        {
            IChartEngineScatterDataProvider.DoubleIterator iter = 
                    provider.getXIterator(plots[i] , setup.XMin, setup.XMax );
            
            double[] val2 = new double[2];
            while( iter.hasNext() )
            {
                double x = iter.next();
                val2[0] = provider.getValue( plots[ i ], x );

                int y = area.y + (int)( ( setup.YMax - val2[0] ) / ( setup.YMax - setup.YMin ) * area.height );
                int x_orig = area.x + (int)( ( x - setup.XMin ) / ( setup.XMax - setup.XMin ) * area.width  );
            
                val2[1] = provider.getValue( plots[ i + 1 ], x );

                // Bubble size
                int sz = (int)( setup.YMax - val2[ 1 ] * ( area.height / ( setup.YMax - setup.YMin ) ) );
                ScatterChart.draw2DPoint( g , setup , plots[ i ] , x_orig , y );

                // Draw the bubble
                g.setLineStyle( plots[ i + 1 ].getLineStyle() );
                g.setBackground( plots[ i + 1 ].getColor() );
                g.fillOval( x_orig - ( sz / 2 ) , y - ( sz / 2 ) , sz , sz );

            }
        }    
    }
    
    /**
     * Samples every plot over [i, nextX] at each freq step, then draws the pairs. A trailing
     * unpaired plot is sampled but never drawn, because the pair loop stops before the last index.
     */
    public static void draw( ChartEnginePlot[] plots, ChartEngineSetup setup, GC g, Rectangle area, IPlotDataProvider data )
    {
        int freq = data.getSamplingFrequency();

        double[] v = new double[ plots.length ];
        double scale = setup.YMax - setup.YMin;
        for( int i = area.x; i < area.x + area.width - 1; i += freq )
        {
            int nextX = Math.min( i + freq, area.x + area.width - 1 );
            if( i > area.x + area.width )
                break;
            
            for( int j = 0; j <  plots.length; j++ )
            {
                if( plots[ j ] != null )
                         v[ j ] = data.getValue( plots[ j ], i , nextX );
            }

            for( int j = 0; j < plots.length - 1; j += 2 )
            {


                int y = area.y + (int)( ( setup.YMax - v[ j ] ) / scale * area.height );
                // The diameter scales the size value by pixels per Y unit. For example, height
                // 100, Y range 0..10 and value 2 give 20, and the oval is centred by subtracting
                // sz / 2.
                int sz = (int)( v[ j + 1 ] * ( area.height / scale ) );

                ScatterChart.draw2DPoint( g , setup , plots[ j ] , i , y );

                // Draw the bubble
                g.setLineStyle( plots[ j + 1 ].getLineStyle() );
                g.setBackground( plots[ j + 1 ].getColor() );
                g.fillOval( i - ( sz / 2 ) , y - ( sz / 2 ) , sz , sz );

            }
        }
    }

    /**
     * Counts type 17 and 18 plots so that draw can size its array exactly.
     */
    private static int getTotalPlots( ChartEngineSetup setup )
    {
        int total = 0;

        for( int i = 0; i < setup.plots.length; i++ )
        {
            if( setup.plots[ i ].getType() == 17 ||
                  setup.plots[ i ].getType() == 18 )
                total++;
        }
        return total;
    }
}
