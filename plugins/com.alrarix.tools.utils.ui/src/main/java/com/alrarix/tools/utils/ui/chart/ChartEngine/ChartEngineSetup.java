package com.alrarix.tools.utils.ui.chart.ChartEngine;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Drawable;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;

/**
 * This class defines various parameters that shape how the chart engine draws a chart. These
 * parameters do not have a default value. It is the responsibility of ChartEngine user to
 * properly initialize the values. Note however that not all values are required for every 
 * case. Which values are used is a function of the options selected. The values are:
 * <li>
 * <ul>plots, which defines the plots to draw on the graph.</ul>
 * <ul>XLabel, which defines the x-axis name if the xAxis flag is on.</ul>
 * <ul>YLabel, which defines the y-axis name if the yAxis flag is on.</ul>
 * <ul>XMin, XMax, XGridDivisions defines the drawing range and division for the x-axis.</ul>
 * <ul>YMin, YMax, plotDivisions defines the drawing range and division for the y-axis.</ul>
 * </li>
 * 
 */
public class ChartEngineSetup {
	
	/** An optional label provider. Used to provide better titles. */
	public IChartEngineLabelProvider labelProvider = null;
	
	/** Flags that control which parts of the chart is drawn. */
	public ChartEngineToggles toggles = new ChartEngineToggles(); 
	
	/** Default full blending is -1 fully transparent is 0.  */
	public int alphaBlending = -1;
	
	/** Whether to use transform or not. */
	public boolean useTransform = false;
	
	/**
	 * The minimum top margin. The margin is determined by the white space required by
	 * the around the plot region to accomodate the x and y grid labels. In some cases however,
	 * the space around the plot region may not be sufficient to display the labels. In those
	 * cases, this define a minimum margin. Default is 5 pixels.
	 */
	public int TopMargin = 5;
	
	/**
	 * The minimum bottom margin. See top margin. Default is 5 pixels.
	 */
	public int BottomMargin = 5;
	
	/**
	 * The minimum right margin. See top margin. Default is 5 pixels.
	 */
	public int RightMargin = 5;
	
	/**
	 * The minimum left margin. See top margin. Default is 5 pixels.  
	 */
	public int LeftMargin = 5;
	
	/**
	 * If the graph height is below this threshold, objects such as 
	 * labels will not be drawn. Default is 40 pixels.
	 */
	public int minimumGraphHeight = 40;
	
	/**
	 * If the graph width is below this threshold, labels in the x-direction 
	 * will not be drawn and the legend will simplified to overcome the lack 
	 * of room on either size of the plot area.
	 */
	public int minimumGraphWidth = 40;

	/** The chart background color. This area is outside the plot region defined 
	 * by the margin. Default is null.
	 */
	public Color chartBackgroundColor = null;

	/** The plot background color. Default is null. */
	public Color backgroundColor = null;
    
    /** The plot foreground color. Default is null. */
	public Color foregroundColor = null;

    /** Text font. Default is null. */
	public Font textFont = null;

    /** Text title. Default is null. */
	public Font titleFont = null;
	
    /** Text labels. Default is null. */
	public Font labelFont = null;
    
	/** The plot array. */
	public ChartEnginePlot[] plots = null;
	
	/** The markers on the graph. Default is null*/
	public ChartEngineMarker[] markers = null;
    
    /** 
     * The amount to offset 3D view in pixels. Default  is 13. 
     */
    public int _3DOffset = 13;
    
    /** 
     * Where to display the legend, LEGEND_TOP or LEGEND_BOTTOM. Default is LEGEND_TOP.
     */
    public int legendType = LEGEND_TOP;
    
    /** The title of a graph. By default, no title is displayed for a graph. */
    public String title = null;

    /** The color to use for graph origins, if they are turned on. */
	public Color originColor = null;
    
    /** The line style to use to draw graph origins. Default is dashed line. */
    public int originLineStyle = SWT.LINE_DASH;
    
    /** The line width to use to draw graph origins. Default is 2 pixels. */
    public int originLineWidth = 2;
    
    /** The label to display for the x-axis. By default, no x-axis label is displayed. */
    public String XLabel = null;
    
    /** The minimum x-axis value to draw. Invalid if not set. */
    public double XMin;
    
    /** The maximum x-axis value to draw. Invalid if not set. */
    public double XMax;

    /** The number of x grid divisions to draw. Invalid if not set. */
    public int XGridDivisions;

    /** The label to display for the y-axis. By default, no y-axis label is displayed.  */
    public String YLabel = null;
    
    /** The minimum y-axis value to draw. Invalid if not set. */
    public double YMin;

    /** The maximum y-axis value to draw. Invalid if not set. */
    public double YMax;
    
    /** The number of plot divisions, or y grid divisions, to draw. Invalid if not set. */
    public int plotDivisions;

    /** Default grid color. */
	public Color gridColor = null;
	
    /** Default line style for grid lines. Default is dashed line. */
    public int gridLineStyle = SWT.LINE_DASH;

    /** Define legend to be located at the top. */
    public static final int LEGEND_TOP = 0;
    
    /** Define legend to be located at the bootom. */
    public static final int LEGEND_BOTTOM = 1;
    
    /**
     * Constructor
     * @param drawable the SWT drawable surface.
     */
    public ChartEngineSetup(Drawable drawable) {
        // Init GC
        GC nullGC = new GC(drawable);
        // This GC exists only to probe the drawable. It is disposed right after, because a GC
        // holds a native resource until disposed.
        try {
            // Requesting advanced mode fails where SWT has no advanced graphics library. The catch
            // below keeps the constructor from failing and leaves the defaults of -1 and false.
            nullGC.setAdvanced(true);
            // Checked again because the request alone does not prove that advanced mode was
            // switched on.
            if (nullGC.getAdvanced()) {
                // 128 out of 255 draws filled areas at about half opacity. DifferentiatorChart
                // applies this value with gc.setAlpha.
                alphaBlending = 128;
                useTransform = true;
            }
        }
        catch (Exception e) {
            // IGNORE
        }
        // Runs after the try block, so the GC is released on both the normal and the
        // caught-exception path.
        nullGC.dispose();
    }
    
}
