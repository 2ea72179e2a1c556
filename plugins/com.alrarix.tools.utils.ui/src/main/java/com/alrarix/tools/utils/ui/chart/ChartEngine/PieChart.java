/*
 * Draws a pie chart from every enabled plot of type 19 or 20. Each slice is sized by the plot's
 * value over the full area width, taken as a share of the Y range. If any plot is type 20, the pie
 * becomes a flattened ellipse: a lowered copy and side walls are drawn first, then the top face is
 * filled over them. Otherwise it is a flat circle. Angles follow SWT arcs, in degrees
 * counterclockwise from three o'clock, and the minus on sine flips screen y.
 */
package com.alrarix.tools.utils.ui.chart.ChartEngine;

import com.alrarix.tools.utils.ui.chart.plotter.PiePlot;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

class PieChart
{
    static void draw ( final ChartEngineSetup setup, final GC gc, final Rectangle area, final IPlotDataProvider provider )
    {
        if ( setup.YMax == setup.YMin || setup.XMax == setup.XMin )
            return; /* Don't do anything if both are equal (division by 0) */
        final ChartEnginePlot[] piePlots = getPieChartPlots( setup );
        if ( piePlots == null || piePlots.length == 0 )
            return;
        int x1 = 0, y1 = 0, x2 = 0, y2 = 0;
        boolean drawIn3D = false;
        // A single type-20 plot switches the whole pie to 3D.
        for ( int i = 0; i < piePlots.length; i++ ) {
            if ( piePlots[i].getType() == 20 ) {
                drawIn3D = true;
                break;
            }
        }
        int width;
        int height;
        // In 3D, an area of 300x200 gives width 200, height 100 and a side depth of 25. In 2D the
        // pie is a circle 10 pixels smaller than the shorter side.
        if ( drawIn3D ) {
            width = Math.min( area.width, area.height );
            height = width / 2;
        }
        else {
            width = Math.min( area.width, area.height ) - 10;
            height = width;
        }
        final int[] angles = new int[piePlots.length]; // in degrees.
        final double[] values = new double[piePlots.length];
        int next_angle = 0;

        final int center_x = area.x + area.width / 2;
        final int center_y = area.y + area.height / 2;
        final int topCorner_x = area.x + (area.width - width) / 2;
        final int topCorner_y = area.y + (area.height - height) / 2;
        final int _3DOffset = height / 4;
        gc.setLineWidth( 2 );
        gc.setLineStyle( SWT.LINE_SOLID );
        double accumError = 0.0;
        // Fractions of a degree carry into later slices so the total stays close to the exact sum.
        // Exact angles 33.4, 33.4 and 33.2 become 33, 34 (the error of 0.8 passes 0.5) and 33,
        // which add to 100.
        for ( int i = 0; i < piePlots.length; i++ ) {
            values[i] = provider.getValue( piePlots[i], area.x, area.x + area.width - 1 );
            final double angle = 360. * values[i] / (setup.YMax - setup.YMin);
            angles[i] = (int)angle;
            accumError += angle - angles[i];
            if ( accumError > .5 ) {
                angles[i]++;
                accumError--;
            }
        }
        if ( drawIn3D ) {
            int i;
            next_angle = 0;
            // Bottom face: slices are filled at the lowered position, with a radial line at each
            // slice start. The closing radial line and the outline follow the loop.
            for ( i = 0; i < piePlots.length; i++ ) {
                x1 = center_x + (int)( width / 2 * Math.cos( Math.toRadians( next_angle ) ) );
                y1 = center_y - (int)( height / 2 * Math.sin( Math.toRadians( next_angle ) ) );
                gc.setBackground( piePlots[i].getColor() );
                gc.setForeground( setup.foregroundColor );
                gc.fillArc( topCorner_x, topCorner_y + _3DOffset, width, height, next_angle, angles[i] );
                gc.setBackground( setup.foregroundColor );
                gc.drawLine( x1, y1 + _3DOffset, center_x, center_y + _3DOffset );
                next_angle += angles[i];
            }
            x1 = center_x + (int)( width / 2 * Math.cos( Math.toRadians( next_angle ) ) );
            y1 = center_y - (int)( height / 2 * Math.sin( Math.toRadians( next_angle ) ) );
            gc.setBackground( setup.foregroundColor );
            gc.drawLine( x1, y1 + _3DOffset, center_x, center_y + _3DOffset );
            gc.setForeground( setup.foregroundColor );
            gc.drawOval( topCorner_x, topCorner_y + _3DOffset, width, height );
            next_angle = 0;
            final int[] poly = new int[8];
            boolean firstDrawn = true;
            Color firstColor = null, lastColor = null;

            gc.setForeground( setup.foregroundColor );
            // Side walls: only the part of a slice past 180 degrees, the lower half of the ellipse
            // facing the viewer, gets a wall between the rim and the lowered rim.
            for ( i = 0; i < piePlots.length; i++ ) {
                x1 = area.x + area.width / 2 + (int)( width / 2 * Math.cos( Math.toRadians( next_angle ) ) );
                y1 = area.y + area.height / 2 - (int)( height / 2 * Math.sin( Math.toRadians( next_angle ) ) );
                x2 = area.x + area.width / 2 + (int)( width / 2 * Math.cos( Math.toRadians( next_angle + angles[i] ) ) );
                y2 = area.y + area.height / 2 - (int)( height / 2 * Math.sin( Math.toRadians( next_angle + angles[i] ) ) );
                gc.setBackground( piePlots[i].getColor() );
                lastColor = piePlots[i].getColor();
                if ( i == 0 )
                    firstColor = piePlots[i].getColor();
                if ( next_angle + angles[i] > 180 ) {
                    // A slice that crosses 180 degrees starts its wall at the ellipse's left edge,
                    // the 180-degree point, rather than at its own start.
                    if ( next_angle < 180 ) {
                        poly[0] = center_x - width / 2;
                        poly[1] = center_y;
                        poly[2] = center_x - width / 2;
                        poly[3] = center_y + _3DOffset;
                        poly[4] = x2;
                        poly[5] = y2 + _3DOffset;
                        poly[6] = x2;
                        poly[7] = y2;
                        gc.fillPolygon( poly );
                    }
                    else {
                        poly[0] = x1;
                        poly[1] = y1;
                        poly[2] = x1;
                        poly[3] = y1 + _3DOffset;
                        poly[4] = x2;
                        poly[5] = y2 + _3DOffset;
                        poly[6] = x2;
                        poly[7] = y2;
                        gc.fillPolygon( poly );
                    }
                    // Vertical edges at both ends of the wall.
                    gc.drawLine( poly[0], poly[1], poly[2], poly[3] ); /* left line */
                    gc.drawLine( poly[4], poly[5], poly[6], poly[7] ); /* right line */
                }
                next_angle += angles[i];
                // Once the running angle reaches 90, the band from the center to the right edge,
                // _3DOffset deep, is filled once with the first slice's color.
                if ( firstDrawn ) {
                    if ( next_angle >= 90 ) {
                        gc.setBackground( firstColor );
                        gc.fillRectangle( center_x, center_y, width / 2, _3DOffset );
                        gc.drawRectangle( center_x, center_y, width / 2, _3DOffset );
                        firstDrawn = false;
                    }
                }
            }
            // When the slices end between 90 and 270 degrees, a wall from the center down to the
            // last slice's end is filled in the last color. This closes the side left open by the
            // uncovered part of the pie.
            if ( next_angle > 90 && next_angle < 270 ) {
                poly[0] = center_x;
                poly[1] = center_y;
                poly[2] = center_x;
                poly[3] = center_y + _3DOffset;
                poly[4] = x2;
                poly[5] = y2 + _3DOffset;
                poly[6] = x2;
                poly[7] = y2;
                gc.setBackground( lastColor );
                gc.fillPolygon( poly );
                if ( next_angle < 270 ) {
                    gc.drawPolygon( poly );
                }
            }
            // If all slices fit inside the first 90 degrees, the running angle never reached 90
            // above, so the first-color band is drawn here instead.
            if ( next_angle < 90 ) {
                gc.setBackground( firstColor );
                gc.fillRectangle( center_x, center_y, width / 2, _3DOffset );
                gc.drawRectangle( center_x, center_y, width / 2, _3DOffset );
            }
        }
        // The top face of the pie is drawn over the 3D side
        next_angle = 0;
        int i = 0;
        // Filled after the 3D parts so the top face covers the lowered copy; in 2D this is the
        // only pass.
        for ( i = 0; i < piePlots.length; i++ ) {
            x1 = center_x + (int)( width / 2 * Math.cos( Math.toRadians( next_angle ) ) );
            y1 = center_y - (int)( height / 2 * Math.sin( Math.toRadians( next_angle ) ) );
            gc.setBackground( piePlots[i].getColor() );
            gc.setForeground( setup.foregroundColor );
            gc.fillArc( topCorner_x, topCorner_y, width, height, next_angle, angles[i] );
            next_angle += angles[i];
        }
        x1 = center_x + (int)( width / 2 * Math.cos( Math.toRadians( next_angle ) ) );
        y1 = center_y - (int)( height / 2 * Math.sin( Math.toRadians( next_angle ) ) );
        gc.setBackground( setup.foregroundColor );
        gc.setForeground( setup.foregroundColor );
        gc.drawOval( topCorner_x, topCorner_y, width, height );
        // Each label's quadrant is chosen from the end point of its slice. Per-quadrant counters
        // push each later label one text height further from the center line: upward for q1 and
        // q2, downward for q3 and q4.
        if ( setup.toggles.dataLabels ) {
            int q1 = 1; // Upper right quadrant
            int q2 = 1; // Upper left quadrant
            int q3 = 1; // Lower left quadrant
            int q4 = 1; // Lower right quadrant
            next_angle = 0;
            for ( i = 0; i < piePlots.length; i++ ) {
                gc.setBackground( piePlots[i].getColor() );
                gc.setForeground( setup.foregroundColor );
                x1 = center_x + (int)( width / 2 * Math.cos( Math.toRadians( next_angle + angles[i] ) ) );
                y1 = center_y - (int)( height / 2 * Math.sin( Math.toRadians( next_angle + angles[i] ) ) );
                String text = setup.labelProvider.getYValueLabel( values[i] );
                // For PPlot plots, getLabelText receives the label from the label provider and may
                // change it.
                if ( piePlots[i] instanceof PiePlot.PPlot )
                    text = ( (PiePlot.PPlot)piePlots[i] ).getLabelText( text );
                final Point textExtent = gc.textExtent( text );
                if ( x1 >= center_x && y1 <= center_y ) {// q1
                    // A 12-pixel dot sits 5 pixels right of the pie, with the text 5 pixels past
                    // the dot.
                    gc.fillOval( 5 + center_x + width / 2, center_y - textExtent.y * q1, 12, 12 );
                    gc.drawText( text, 5 + center_x + width / 2 + 12 + 5, center_y - textExtent.y * q1, true );
                    q1++;
                }
                else if ( x1 <= center_x && y1 <= center_y ) {// q2
                    // Left-side labels are right-aligned against the pie: the text ends 5 pixels
                    // left of it, and the dot sits 5 pixels left of the text. Upper-left labels
                    // start one extra text height higher than upper-right ones.
                    gc.fillOval( -5 + center_x - width / 2 - textExtent.x - 12 - 5, center_y - textExtent.y - textExtent.y * q2,
                            12, 12 );
                    gc.drawText( text, -5 + center_x - width / 2 - textExtent.x, center_y - textExtent.y - textExtent.y * q2,
                            true );
                    q2++;
                }
                else if ( x1 <= center_x && y1 >= center_y ) {// q3
                    gc.fillOval( -5 + center_x - width / 2 - textExtent.x - 12 - 5, center_y + textExtent.y * q3, 12, 12 );
                    gc.drawText( text, -5 + center_x - width / 2 - textExtent.x, center_y + textExtent.y * q3, true );
                    q3++;
                }
                else {// q4
                    gc.fillOval( 5 + center_x + width / 2, center_y + textExtent.y * q4, 12, 12 );
                    gc.drawText( text, 5 + center_x + width / 2 + 12 + 5, center_y + textExtent.y * q4, true );
                    q4++;
                }
                next_angle += angles[i];
            }
        }
    }

    /**
     * Collects enabled plots of type 19 or 20 in setup order, giving an empty array when none
     * match.
     */
    protected static ChartEnginePlot[] getPieChartPlots ( final ChartEngineSetup setup )
    {
        final ArrayList<ChartEnginePlot> list = new ArrayList<ChartEnginePlot>( setup.plots.length );
        for ( int i = 0; i < setup.plots.length; i++ ) {
            if ( setup.plots[i].isEnable() ) {
                switch ( setup.plots[i].getType() ) {
                case 19:
                case 20:
                    list.add( setup.plots[i] );
                    break;
                }
            }
        }
        return list.toArray( new ChartEnginePlot[list.size()] );
    }
}
