package com.alrarix.tools.utils.ui.chart.ChartEngine;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

/**
 * This class defines the attributes for a plot. It includes the display attributes as well
 * as the data provider necessary to obtain the data points that make up the plot.
 *
 */
public class ChartEnginePlot {
    /** This is a pointer back to this instances data provider. */
	public IChartEngineDataProvider dataProvider = null;

	/**
	 * Shown as the plot's label. Nothing here checks it for null or empty.
	 */
	private String name;
    /**
     * Held by reference and never disposed by this class. The creator of the color keeps ownership
     * and must keep it undisposed while the plot is drawn.
     */
    private Color color;
    private boolean enable;
    /**
     * Groups plots for 3D drawing. DifferentiatorChart compares it with the requested dimension
     * only when drawing the 3D variant, so 2D draws ignore it.
     */
    private int dimension;
    /**
     * Expected to be one of the chart type constants below. No constructor or setter checks the
     * range.
     */
    private int type;
    /**
     * Passed to GC.setLineWidth when the plot is drawn, so it is a width in pixels.
     */
    private int lineThickness;
    private int lineStyle;
    /**
     * Expected to be one of the POINT_ constants. The shorter constructors use 0, which is
     * POINT_NONE.
     */
    private int pointStyle;
    private Object userData;
    
    /** Default no point style. */
    public static final int POINT_NONE = 0;
    /** Default point is square. */
    public static final int POINT_SQUARE = 1;
    /** Default point is circle. */
    public static final int POINT_CIRCLE = 2;
    /** Default point is triangle. */
    public static final int POINT_TRIANGLE = 3;
    /** Default point is diamond. */
    public static final int POINT_DIAMOND = 4;
    
    /** Default Line chart graph type. */
    public static final int LINE_CHART = 0; // line graph
    /** Default Line 3D chart graph type. */
    public static final int LINE_CHART_3D = 1; // line graph 3D
    /** Default Line scatter chart graph type. */
    public static final int LINE_CHART_SCATTER = 2; // line scatter plot
    /** Default Line scatter 3D chart graph type. */
    public static final int LINE_CHART_SCATTER_3D = 3; // line scatter plot 3D 
    /** Default Bar chart graph type. */
    public static final int BAR_CHART = 4; // bar graph
    /** Default Bar 3D chart graph type. */
    public static final int BAR_CHART_3D = 5; // bar graph 3D
    /** Default Bar scatter chart graph type. */
    public static final int BAR_CHART_SCATTER = 6; // bar scatter plot
    /** Default Bar scatter 3D chart graph type. */
    public static final int BAR_CHART_SCATTER_3D = 7; // bar scatter plot 3D
    /** Default Histogram graph type. */
    public static final int HISTOGRAM = 8; // histogram
    /** Default Histogram 3D graph type. */
    public static final int HISTOGRAM_3D = 9; // histogram 3D
    /** Default High/Low chart graph type. */
    public static final int HIGH_LOW_CHART = 10; // launch-recover
    /** Default High/Low 3D chart graph type. */
    public static final int HIGH_LOW_CHART_3D = 11; // launch-recover 3D
    /** Default Area chart graph type. */
    public static final int AREA_CHART = 12; // area graph
    /** Default Area 3D chart graph type. */
    public static final int AREA_CHART_3D = 13; // area graph 3D
    /** Default Scatter chart graph type. */
    public static final int SCATTER_CHART = 14; // scatter plot
    /** Default Differentiator chart graph type. */
    public static final int DIFFERENTIATOR_CHART = 15; // differentiator graph2D
    /** Default Differentiator 3D chart graph type. */
    public static final int DIFFERENTIATOR_CHART_3D = 16; // differentiator graph3D
    /** Default Bubble chart graph type. */
    public static final int BUBBLE_CHART = 17; // bubble 
    /** Default Bubble scatter chart graph type. */
    public static final int BUBBLE_CHART_SCATTER = 18; // bubble scatter plot
    /** Default Pie chart graph type. */
    public static final int PIE_CHART = 19; // pie graph
    /** Default Pie 3D chart graph type. */
    public static final int PIE_CHART_3D = 20; // pie graph 3D
    /** Default Stacked Area chart graph type. */
    public static final int AREA_CHART_STACKED = 21; // stacked area graph
    /** Default Stacked Area 3D chart graph type. */
    public static final int AREA_CHART_STACKED_3D = 22; // stacked area graph 3D
    /** Default max chart graph type of title/identifier. */
    public static final int MAX_GRAPH_TYPE = AREA_CHART_STACKED_3D; // last graph
    
    /** Default array of chart graph types. */
    public static final int[] chartTypes = { LINE_CHART, // line graph
        LINE_CHART_3D, // line graph 3D
        LINE_CHART_SCATTER, // line scatter plot
        LINE_CHART_SCATTER_3D, // line scatter plot 3D
        BAR_CHART, // bar graph
        BAR_CHART_3D, // bar graph 3D
        BAR_CHART_SCATTER, // bar scatter plot
        BAR_CHART_SCATTER_3D, // bar scatter plot 3D
        HISTOGRAM, // histogram
        HISTOGRAM_3D, // histogram 3D
        HIGH_LOW_CHART, // launch-recover
        HIGH_LOW_CHART_3D, // launch-recover 3D
        AREA_CHART, // area graph
        AREA_CHART_3D, // area graph 3D
        SCATTER_CHART, // scatter plot
        DIFFERENTIATOR_CHART, // differentiator graph2D
        DIFFERENTIATOR_CHART_3D, // differentiator graph3D
        BUBBLE_CHART, // bubble 
        BUBBLE_CHART_SCATTER, // bubble scatter plot
        PIE_CHART, // pie 2D
        PIE_CHART_3D, // pie 3D
        };

    /** Default array of chart graph types names. */
    public static final String[] chartNames = { 
        "Line chart", // line graph
        "Line chart 3D", // line graph 3D
        "Line chart scatter", // line scatter plot
        "Line chart scatter 3D", // line scatter plot 3D
        "Bar chart", // bar graph
        "Bar chart 3D", // bar graph 3D
        "Bar chart scatter", // bar scatter plot
        "Bar chart scatter 3D", // bar scatter plot 3D
        "Histogram", // histogram
        "Histogram 3D", // histogram 3D
        "High/Low chart", // launch-recover
        "High/Low chart 3D", // launch-recover 3D
        "Area chart", // area graph
        "Area chart 3D", // area graph 3D
        "Scatter chart", // scatter plot
        "Differentiator chart", // differentiator graph2D
        "Differentiator chart 3D", // differentiator graph3D
        "Bubble chart", // bubble 
        "Bubble chart scatter", // bubble scatter plot
        "Pie Chart",  // pie 2D
        "Pie Chart 3D",  // pie 3D
        };
    
    /**
     * Returns true if the chart type is 3D, false otherwise.
     * @param type The chart type to check if 2D or 3D.
     * @return true if the chart type is 3D, false otherwise.
     */
    public static boolean is3DChart(int type) {
        // Only the types listed here count as 3D. Every other value, including numbers outside the
        // constants, falls to the default branch and yields false.
        switch (type) {
        case ChartEnginePlot.LINE_CHART_3D:
        case ChartEnginePlot.LINE_CHART_SCATTER_3D:
        case ChartEnginePlot.BAR_CHART_3D:
        case ChartEnginePlot.BAR_CHART_SCATTER_3D:
        case ChartEnginePlot.HISTOGRAM_3D:
        case ChartEnginePlot.HIGH_LOW_CHART_3D:
        case ChartEnginePlot.AREA_CHART_3D:
        case ChartEnginePlot.DIFFERENTIATOR_CHART_3D:
        case ChartEnginePlot.PIE_CHART_3D:
            return true;
        default:
            break;
        }
        return false;        
    }
    
    /**
     * Returns true if the chart type is 2D, false otherwise.
     * @param type The chart type to check if 2D or 3D.
     * @return true if the chart type is 2D, false otherwise.
     */
    public static boolean is2DChart(int type) {
        // Defined as the negation of is3DChart. Any type not in the 3D list, known or not, is
        // reported as 2D.
        return !is3DChart(type);
    }
    
	/**
	 * Creates an instance of this chart plot defined by the data provider.
	 * @param dataProvider The data provider defining where the plot data will come from.
	 * @param name The name associated with the plot.
	 * @param type The display type, or chart type.
	 * @param color The color to draw the plot.
	 * @param enable Whether the plot should be displayed or not.
	 * @param dimension The dimension this plot belongs to.
	 * @param lineThickness The line thickness, in pixels, used when drawing the plot.
	 * @param lineStyle The line style.
	 * @param pointStyle The point style.
	 */
	public ChartEnginePlot(IChartEngineDataProvider dataProvider, 
			String name, int type, Color color, boolean enable,
			int dimension, int lineThickness, int lineStyle, int pointStyle) {
		// Arguments are stored as given. Nothing here rejects a null color or provider, an
		// out-of-range type or a negative thickness.
		this.name = name;
		this.color = color;
		this.dataProvider = dataProvider;
		this.type = type;
		this.enable = enable;
		this.dimension = dimension;
		this.lineThickness = lineThickness;
		this.lineStyle = lineStyle;
		this.pointStyle = pointStyle;
	}
	
	/**
	 * Creates an instance of this chart plot defined by the data provider.
	 * @param dataProvider The data provider defining where the plot data will come from.
	 * @param name The name associated with the plot.
	 * @param type The display type, or chart type.
	 * @param color The color to draw the plot.
	 * @param enable Whether the plot should be displayed or not.
	 * @param dimension The dimension this plot belongs to.
	 */
    public ChartEnginePlot(IChartEngineDataProvider dataProvider, String name, int type, Color color, boolean enable, int dimension) {
		// Uses a 2 pixel solid line and point style 0, the value of POINT_NONE.
		this(dataProvider, name, type, color, enable, dimension,
                2, SWT.LINE_SOLID, 0);
    }

	/**
	 * Creates an instance of this chart plot defined by the data provider.
	 * @param dataProvider The data provider defining where the plot data will come from.
	 * @param name The name associated with the plot.
	 * @param type The display type, or chart type.
	 * @param color The color to draw the plot.
	 */
    public ChartEnginePlot(IChartEngineDataProvider dataProvider, String name, int type, Color color) {
		// In addition to the defaults above, the plot starts enabled and in dimension 0.
		this(dataProvider, name, type, color, true, 0,
                2, SWT.LINE_SOLID, 0);
    }

    /**
     * Sets the name.
     * @param name the new name.
     */    
    public void setName(String name) { this.name = name; }
    /**
     * Returns the name.
     * @return the name
     */
    public String getName() { return name; }
    
    /**
     * Sets the color.
     * @param color the new color.
     */    
    public void setColor(Color color) { this.color = color; }
    /**
     * Returns the color.
     * @return the color
     */
    public Color getColor() { return color; }

    /**
     * Sets the enable state.
     * @param enable the new state.
     */    
    public void setEnable(boolean enable) { this.enable = enable; }
    /**
     * Returns the enable state.
     * @return the enable state.
     */
    public boolean isEnable() { return enable; }

    /**
     * Sets the graph type.
     * @param type the new graph type.
     */    
    public void setType(int type) { this.type = type; }
    /**
     * Returns the graph type.
     * @return the graph type.
     */
    public int getType() { return type; }

    /**
     * Sets the line thickness.
     * @param thickness the new line thickness.
     */    
    public void setLineThickness(int thickness) { this.lineThickness = thickness; }
    /**
     * Returns the line thickness.
     * @return the line thickness.
     */
    public int getLineThickness() { return lineThickness; }

    /**
     * Sets the line style.
     * @param style the new line style.
     */    
    public void setLineStyle(int style) { this.lineStyle = style; }
    /**
     * Returns the line style.
     * @return the line style.
     */
    public int getLineStyle() { return lineStyle; }

    /**
     * Sets the point style.
     * @param style the new point style.
     */    
    public void setPointStyle(int style) { this.pointStyle = style; }
    /**
     * Returns the point style.
     * @return the point style.
     */
    public int getPointStyle() { return pointStyle; }

    /**
     * Sets the dimension.
     * @param dimension the new dimension.
     */    
    public void setDimension(int dimension) { this.dimension = dimension; }
    /**
     * Returns the dimension.
     * @return the dimension.
     */
    public int getDimension() { return dimension; }

	/**
	 * Sets plot userdata. Useful for the ChartEngine user to hook in his own
	 * data objects. Not used by ChartEngine internally.
	 * @param userData The user data hooked to the plot.
	 */
	public void setUserData(Object userData) { this.userData = userData;}
	/**
	 * Returns plot user data.
	 * @return The plot user data.
	 */
    public Object getUserData() {return userData;}

}
