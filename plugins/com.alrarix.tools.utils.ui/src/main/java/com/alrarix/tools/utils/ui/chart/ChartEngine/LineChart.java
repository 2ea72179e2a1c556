/*
 * Draws line plots step by step. draw takes one provider value per sampling step and joins
 * consecutive pixel points in one of two ways. draw2DLine joins them and also places a point
 * marker through ScatterChart. draw3DLine extrudes each segment into a filled ribbon.
 * LineChartScatter and HighLowChart reuse these segment helpers.
 */
package com.alrarix.tools.utils.ui.chart.ChartEngine;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

class LineChart
{
    static void draw ( final ChartEnginePlot plot, final ChartEngineSetup setup, final GC gc, final Rectangle area,
            final IPlotDataProvider provider, final boolean in3D )
    {
        if ( setup.YMax == setup.YMin || setup.XMax == setup.XMin )
            return; /* Don't do anything if both are equal (division by 0) */
        int y2 = 0;
        int y1 = 0;
        final double totalValue = setup.YMax - setup.YMin;
        // The starting row comes from the single-point value at the left edge. Each step then ends
        // at the range value for [x, xf], and y1 carries over so the segments join.
        y1 = area.y + (int)( (setup.YMax - provider.getValue( plot, area.x )) / totalValue * area.height );
        final int frequency = provider.getSamplingFrequency();
        gc.setAlpha( setup.alphaBlending );
        for ( int x = area.x; x < area.x + area.width - 1; x += frequency ) {
            final double value = provider.getValue( plot, x, Math.min( x + frequency, area.x + area.width - 1 ) );
            y2 = area.y + (int)( (setup.YMax - value) / totalValue * area.height );
            if ( in3D ) {
                gc.setForeground( setup.foregroundColor );
                // The segment end is clamped to the last usable column; for example, x=96 with
                // frequency 8 and width 100 ends at 99.
                draw3DLine( gc, setup, plot, x, y1, Math.min( x + frequency, area.x + area.width - 1 ), y2 );
            }
            else
                draw2DLine( gc, setup, plot, x, y1, Math.min( x + frequency, area.x + area.width - 1 ), y2, true );
            y1 = y2;
        }
        gc.setAlpha( -1 );
    }

    /**
     * Fills a parallelogram made from the segment and its copy shifted up-right by _3DOffset, then
     * outlines it in the foreground color. For example, (0,50)-(10,40) with offset 5 adds (15,35)
     * and (5,45).
     */
    protected static void draw3DLine ( final GC gc, final ChartEngineSetup setup, final ChartEnginePlot plot, final int x1,
            final int y1, final int x2, final int y2 )
    {
        final int[] poly8 = new int[8];
        gc.setBackground( plot.getColor() );
        gc.setLineWidth( 1 );
        gc.setLineStyle( SWT.LINE_SOLID );
        poly8[0] = x1;
        poly8[1] = y1;
        poly8[2] = x2;
        poly8[3] = y2;
        poly8[4] = x2 + setup._3DOffset;
        poly8[5] = y2 - setup._3DOffset;
        poly8[6] = x1 + setup._3DOffset;
        poly8[7] = y1 - setup._3DOffset;
        gc.fillPolygon( poly8 );
        gc.setForeground( setup.foregroundColor );
        gc.drawPolygon( poly8 );
    }

    /**
     * Draws the x,y pairs of xy as one polyline in the plot's color, thickness and style; setup is
     * not read.
     */
    protected static void draw2DLine ( final GC gc, final ChartEngineSetup setup, final ChartEnginePlot plot, final int[] xy )
    {
        gc.setForeground( plot.getColor() );
        gc.setLineWidth( plot.getLineThickness() );
        gc.setLineStyle( plot.getLineStyle() );
        gc.drawPolyline( xy );
    }

    /**
     * When requested, the marker goes only at the end point, so a chain of segments marks every
     * point except the first.
     */
    protected static void draw2DLine ( final GC gc, final ChartEngineSetup setup, final ChartEnginePlot plot, final int x1,
            final int y1, final int x2, final int y2, final boolean withPoint )
    {
        gc.setForeground( plot.getColor() );
        gc.setLineWidth( plot.getLineThickness() );
        gc.setLineStyle( plot.getLineStyle() );
        gc.drawLine( x1, y1, x2, y2 );
        if ( withPoint )
            ScatterChart.draw2DPoint( gc, setup, plot, x2, y2 );
    }
}
