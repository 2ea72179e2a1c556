/*
 * Draws a scatter-style line plot whose X positions come from the plot's own scatter provider.
 * Each X value in [XMin, XMax] is mapped to a column and its Y value to a row. Consecutive points
 * are joined by LineChart segments, and the first point is drawn as a bare marker.
 */
package com.alrarix.tools.utils.ui.chart.ChartEngine;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

class LineChartScatter
{
    static void draw ( final ChartEnginePlot plot, final ChartEngineSetup setup, final GC gc, final Rectangle area,
            final IPlotDataProvider abstractProvider, final boolean in3D )
    {
        if ( setup.YMax == setup.YMin || setup.XMax == setup.XMin )
            return; /* Don't do anything if both are equal (division by 0) */
        // Uses the plot's dataProvider, not the abstractProvider argument; it must implement
        // IChartEngineScatterDataProvider or the cast throws ClassCastException.
        final IChartEngineScatterDataProvider provider = (IChartEngineScatterDataProvider)( plot.dataProvider );
        final IChartEngineScatterDataProvider.DoubleIterator iterator = provider.getXIterator( plot, setup.XMin, setup.XMax );
        gc.setAlpha( setup.alphaBlending );
        final double totalValue = setup.YMax - setup.YMin;
        int y1 = 0, x1 = 0;
        boolean firstPass = true;
        while ( iterator.hasNext() ) {
            final double xValue = iterator.next();
            final double yValue = provider.getValue( plot, xValue );
            // XMin 0, XMax 10, width 200, area.x 5 and xValue 2.5 give 5 + 0.25*200 = 55.
            final int x2 = area.x + (int)( (xValue - setup.XMin) / (setup.XMax - setup.XMin) * area.width );
            final int y2 = area.y + (int)( (setup.YMax - yValue) / totalValue * area.height );
            boolean drawPoint = true;
            // Points outside the area get no marker, but the segment that reaches them is still
            // drawn.
            if ( x2 > area.x + area.width - 1 || x2 < area.x )
                drawPoint = false;
            if ( !firstPass ) {
                if ( in3D ) {
                    gc.setForeground( setup.foregroundColor );
                    LineChart.draw3DLine( gc, setup, plot, x1, y1, x2, y2 );
                }
                else
                    LineChart.draw2DLine( gc, setup, plot, x1, y1, x2, y2, drawPoint );
            }
            else if ( drawPoint )
                ScatterChart.draw2DPoint( gc, setup, plot, x2, y2 );
            firstPass = false;
            y1 = y2;
            x1 = x2;
        }
        gc.setAlpha( -1 );
    }
}
