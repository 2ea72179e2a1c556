package com.alrarix.tools.utils.ui.chart.ChartEngine;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * This class controls the actual drawing of a differentiator chart.
 * 
 *
 */
public class DifferentiatorChart {
    
    /**
     * This class simply wraps a point value.
     * 
     */
    protected static class Point {
        
        /** The x value. */
        public double x;
        /** The y value. */
        public double y;
        
        /**
         * Construct an instance of this point wrapper.
         * @param x the x value.
         * @param y the y value.
         */
        public Point(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }
    
    /**
     * Draws the differentiator chart as defined by parameters.
     * @param dimension The dimension to draw.
     * @param setup The parameters.
     * @param gc The GC to draw into.
     * @param chartArea The unclipped, margin-free, plot area.
     * @param dp The data provider for the plots.
     * @param canvasChanged3D Whether to draw the 3D variant of the chart.
     */
    static void draw(int dimension, ChartEngineSetup setup, GC gc, 
    		Rectangle chartArea, IPlotDataProvider dp, boolean canvasChanged3D) {

        // A zero span on either axis would divide by zero in the value-to-pixel mapping below, so
        // nothing is drawn.
        if (setup.YMax == setup.YMin || setup.XMax == setup.XMin) {
            // does not make sense
            return;
        }
        
        // The arrays below are sized from this count, which applies the same criteria as the
        // filter loop. The two must stay in step, or the filter would overrun the array or leave
        // null slots.
        int totalPlots = getTotalPlots(setup, dimension, canvasChanged3D);
        // Step in pixels between samples. It must be at least 1, otherwise xi never advances in
        // the drawing loop.
        int frequency = dp.getSamplingFrequency();

        // request data 
        ChartEnginePlot[] plots = new ChartEnginePlot[totalPlots];
        double[] values = new double[totalPlots];

        // initial boundary conditions
        int []yInitPixels = new int[totalPlots];
        double []yInitReals = new double[totalPlots];
        // Divisor in every value-to-pixel mapping. Example: YMax 100, YMin 0 and height 200 map
        // the value 25 to chartArea.y + 75 / 100 * 200, which is chartArea.y + 150.
        double range = setup.YMax - setup.YMin;
        int[] yPs = new int[totalPlots];
        double[] yRs = new double[totalPlots];
        
        // filter  
        int index = 0;
        // In 2D only DIFFERENTIATOR_CHART plots are kept and dimension is ignored. In 3D only
        // DIFFERENTIATOR_CHART_3D plots of the requested dimension are kept. Order from
        // setup.plots is kept, and it decides the pairing below.
        for (int i = 0; i < setup.plots.length; i++) {
            if (setup.plots[i].isEnable()
                && ((!canvasChanged3D) || setup.plots[i].getType() == ChartEnginePlot.DIFFERENTIATOR_CHART_3D) 
                && ((canvasChanged3D) || setup.plots[i].getType() == ChartEnginePlot.DIFFERENTIATOR_CHART) 
                && ((!canvasChanged3D) || setup.plots[i].getDimension() == dimension) ) {

                plots[index++] = setup.plots[i];
            }
        }

        // boundary conditions
        for (int i = 0; i < plots.length; i++) {
            if (plots[i] != null) {
                // Value at the left edge, used as the left-hand end of the first step.
                yInitReals[i] = dp.getValue(plots[i], chartArea.x);
                yInitPixels[i] = chartArea.y + (int)(((setup.YMax - yInitReals[i]) / range) * chartArea.height);
            }
        }

        // fast algorithyum requires us to set global alpha for transparency effect
        gc.setAlpha(setup.alphaBlending);

        // insideLine test down below
        Point point = new Point(0, 0);
        Point pointIntersection = null;
       
        // draw
        for (int xi = chartArea.x; xi < chartArea.x + chartArea.width - 1; xi += frequency) {
            // edge of the xi distance
            int xf = Math.min((xi + frequency), (chartArea.x + chartArea.width - 1));

            // cannot continue if there is not enough to maintain a 3D offset to the right
            if (xi + 2 * setup._3DOffset > chartArea.x + chartArea.width) {
                // No step starts within 2 * _3DOffset pixels of the right edge, in 2D as well as
                // 3D. With the default offset of 13, that is the last 26 pixels.
                break;
            }
            
            // data for both lines. Assumes that we will only be given 2 lines at a time
            for (int i = 0; i < plots.length; i++) {
                if (plots[i] != null) {
                    // Value for the span xi to xf. xf is clamped so the last step ends at
                    // chartArea.x + width - 1.
                    values[i] = dp.getValue(plots[i], xi, xf);
                }
            }
            
            // real values
            double left_intercept =  setup.XMin + (xi - (double)chartArea.x) * (setup.XMax- setup.XMin) / (double)(chartArea.width);
            // Step ends in axis units. Example: XMin 0, XMax 10, width 100 and xi 20 pixels right
            // of chartArea.x give left_intercept 2.0.
            double right_intercept =setup.XMin + (xf - (double)chartArea.x) * (setup.XMax - setup.XMin) / (double)(chartArea.width);

            // draw x area
            for (int i = 0; i < plots.length - 1; i += 2) {
                // setup initial boundary conditions
                if (xi == chartArea.x) {
                    // Plots are taken in pairs: 0 with 1, 2 with 3, and so on, and an unpaired
                    // last plot is not drawn. Only the first step takes its left ends from the
                    // edge values; later steps reuse the right ends stored at the end of this
                    // loop.
                    yPs[i] = yInitPixels[i];
                    yRs[i] = yInitReals[i];
                    yPs[i + 1] = yInitPixels[i + 1];
                    yRs[i + 1] = yInitReals[i + 1];
                }
                
                // get pixel for each plot end
                int yf =  chartArea.y + (int)(((setup.YMax - values[i]) / range) * chartArea.height);
                int yf2 = chartArea.y + (int)(((setup.YMax - values[i + 1]) / range) * chartArea.height);
                // check which is higher
                if (yRs[i] > yRs[i + 1]) {
                    // plot i is higher, just paint it 
                    gc.setBackground(plots[i].getColor());
                    // A larger real value sits higher on screen, so the upper plot colors the band
                    // between the two.
                    gc.setLineWidth(plots[i].getLineThickness());
                }
                else {
                    // On a tie, plot i + 1 supplies the color.
                    gc.setBackground(plots[i + 1].getColor());
                    gc.setLineWidth(plots[i + 1].getLineThickness());
                }
                
                // find intersection
                if (getIntersectionPoint(left_intercept, yRs[i], right_intercept, values[i],
                        left_intercept, yRs[i + 1], right_intercept, values[i + 1], point)  
                            == null) {

                    // just paint a quadrilateral
                    int[] points = { xi, yPs[i], xf, yf, xf, yf2, xi, yPs[i + 1]};
                    // The segments do not cross within this step, so one color fills the whole
                    // band.
                    gc.fillPolygon(points);

                    // draw lines
                    if (canvasChanged3D) {
                        // Lines are drawn after the fill so they stay on top of it.
                        LineChart.draw3DLine(gc, setup, plots[i], xi, yPs[i], xf, yf);
                        LineChart.draw3DLine(gc, setup, plots[i + 1], xi, yPs[i + 1], xf, yf2);
                    } else {
                        LineChart.draw2DLine(gc, setup, plots[i], xi, yPs[i], xf, yf, true);
                        LineChart.draw2DLine(gc, setup, plots[i + 1], xi, yPs[i + 1], xf, yf2, true);
                    }
                }
                else { // in two different areas
                    // The shared point object is the result holder. It is overwritten with pixel
                    // coordinates here and refilled by the next intersection test.
                    pointIntersection = point;
                    // convert real coordinate intersection point back to pixels. 
                    // pointIntersection was not returned with its scale
                    pointIntersection.x = chartArea.x + (pointIntersection.x - setup.XMin)
                    		/ (setup.XMax - setup.XMin) * chartArea.width;
                    // Screen y grows downward, hence YMax minus the value, as in the mapping for
                    // yf.
                    pointIntersection.y = chartArea.y + (setup.YMax - pointIntersection.y)
                    		/ range * chartArea.height;

                    // paint the "first" quadrilateral
                    int[] arr = { xi, yPs[i], (int)pointIntersection.x, (int)pointIntersection.y, xi, yPs[i + 1] };
                    // Triangle left of the crossing, in the color of the plot that leads at the
                    // left end.
                    gc.fillPolygon(arr);

                    // paint the "second" quadrilateral
                    if (values[i] > values[i + 1]) {
                        // Right of the crossing, the plot larger at the right end leads. On a tie,
                        // plot i + 1 leads.
                        gc.setBackground(plots[i].getColor());
                        gc.setLineWidth(plots[i].getLineThickness());
                    }
                    else {
                        gc.setBackground(plots[i + 1].getColor());
                        gc.setLineWidth(plots[i + 1].getLineThickness());
                    }
                    arr[0] = (int)pointIntersection.x;
                    arr[1] = (int)pointIntersection.y;
                    arr[2] = xf;
                    arr[3] = yf;
                    arr[4] = xf;
                    arr[5] = yf2;

                    // Triangle from the crossing to both right ends.
                    gc.fillPolygon(arr);
                    
                    // draw lines
                    if (canvasChanged3D) {
                        LineChart.draw3DLine(gc, setup, plots[i], xi, yPs[i], xf, yf);
                        LineChart.draw3DLine(gc, setup, plots[i + 1], xi, yPs[i + 1], xf, yf2);
                    } else {
                        LineChart.draw2DLine(gc, setup, plots[i], xi, yPs[i], xf, yf, true);
                        LineChart.draw2DLine(gc, setup, plots[i + 1], xi, yPs[i + 1], xf, yf2, true);
                    }
                }
                // store previous values
                yPs[i] = yf;
                // The right ends become the next step's left ends, so successive segments join.
                yRs[i] = values[i];
                yPs[i + 1] = yf2;
                yRs[i + 1] = values[i + 1];
            }
        }
        // Puts the alpha back to -1, the setup default, so later drawing on this GC does not keep
        // setup.alphaBlending.
        gc.setAlpha(-1);
    }

    /**
     * Determines how many plots will participate in this chart draw based on filter criterions.
     * @param setup The parameters.
     * @param dimension The dimension to draw.
     * @param canvasChanged3D Whether to count the 3D variant of the chart.
     * @return The total number of plots to be drawn. 
     */
    private static int getTotalPlots(ChartEngineSetup setup, int dimension, boolean canvasChanged3D) {
        int total = 0;
        for (int i = 0; i < setup.plots.length; i++) {
            if (setup.plots[i].isEnable()
                    && ((!canvasChanged3D) || setup.plots[i].getType() == ChartEnginePlot.DIFFERENTIATOR_CHART_3D) 
                    && ((canvasChanged3D) || setup.plots[i].getType() == ChartEnginePlot.DIFFERENTIATOR_CHART) ) {

                // Dimension counts only in 3D, matching the filter in draw.
                if (canvasChanged3D && setup.plots[i].getDimension() == dimension) {
                    total++;
                }
                else if (!canvasChanged3D) {
                    total++;
                }
            }
        }
        return total;
    }
    
    /**
     * Determines the point where the line segments formed by p1, p2 and p3, p4 
     * intersect.
     *  
     * @param x1 starting point of first line segment
     * @param y1 starting point of first line segment
     * @param x2 end point of first line segment
     * @param y2 end point of first line segment
     * @param x3 starting point of second line segment
     * @param y3 starting point of second line segment
     * @param x4 end point of second line segment
     * @param y4 end point of second line segment
     * @param pointResult The initalized intersection point result, null if 
     * no valid intersection is found.
     * @return pointResult
     */
    protected static Point getIntersectionPoint(double x1, double y1,
                                                  double x2, double y2,
                                                  double x3, double y3,
                                                  double x4, double y4,
                                                  Point pointResult) {
        // A segment with equal x ends keeps slope 0 instead of dividing by zero.
        double dX1 = 0.0;
        double dX2 = 0.0;

        if (x2 != x1) {
            dX1 = (y2 - y1) / (x2 - x1);
        }

        if (x4 != x3) {
            dX2 = (y4 - y3) / (x4 - x3);
        }

        // Double.MIN_VALUE is the smallest positive double, so nearly parallel segments still get
        // an intersection, possibly far away. The range tests below reject such points.
        if((Math.abs(dX2 - dX1)) <= Double.MIN_VALUE) {
            // parallel lines
            return null;
        }

        // y = m*x + b ==> b = y - m*x
        double b1 = y1 - dX1*x1; 
        double b2 = y3 - dX2*x3; 

        // y = mx1*x + b1 and y = mx2*x + b2, solve for x
        // x = b2-b1 / m1 - m2 
        // y = b1 + m1(b2-b1 / m1 - m2 )
        double x = (b2 - b1) / (dX1 - dX2);
        // Example: (0,0)-(2,2) and (0,2)-(2,0) have slopes 1 and -1, b1 0 and b2 2. This gives x =
        // 2 / 2 = 1 and y = 1.
        double y = b1 + dX1*( (b2 - b1) / (dX1-dX2) );

        
        // The product is non-negative only when x lies between the two ends, in either order, ends
        // included.
        boolean bInsideLine1 = (((x1-x)*(x-x2)) >= 0);
        boolean bInsideLine2 = (((x3-x)*(x-x4)) >= 0);
        
        // The same test on y. Each segment must pass both tests.
        bInsideLine1 = bInsideLine1 && (((y1-y)*(y-y2)) >= 0);
        bInsideLine2 = bInsideLine2 && (((y3-y)*(y-y4)) >= 0);
           
        if (bInsideLine1 && bInsideLine2) {
            // A null holder is allowed. A new point is then created and returned.
            if (pointResult == null) {
                pointResult = new Point(0.0, 0.0);
            }
            pointResult.x = x;
            pointResult.y = y;
            
            return pointResult;
        }
       
        // Null is returned when the crossing lies outside either segment, as it is for parallel
        // segments above.
        return null;
    }
}
