package com.alrarix.tools.utils.ui.chart.ChartEngine;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Canvas;

/**
 * Lays out and paints a chart on an SWT canvas from a ChartEngineSetup, and turns mouse input into
 * ChartEngineEvent notifications. Each paint rebuilds graphArea and shrinks it for the legend,
 * title, labels and grid labels. The plot drawers then work in the layer areas from calculateArea.
 */
public class ChartEngine
implements IPlotDataProvider, MouseListener, MouseMoveListener {
	/**
	 * Shown in place of the chart when no enabled 2D or 3D element exists.
	 */
	public static final String DEFAULT_NO_PLOT_STRING = "No graphical input";

	/**
	 * The string to display when no dimensions have no plot data.  The default is DEFAULT_NO_PLOT_STRING
	 */
	protected String noPlotString = DEFAULT_NO_PLOT_STRING;
	/**
	 * This canvas contains all the controls. It is a SWT type:
	 */
	protected Canvas canvas;
	
	/**
	 * This object has all the data to configure the chart widget.
	 */
	protected ChartEngineSetup setup = null;
	
	/**
	 * This is the internal container of the graph area.
	 */
	protected Rectangle graphArea = new Rectangle(0,0,0,0);
	/**
	 * This is the internal container of the legend area.
	 */
	protected Rectangle legendArea = new Rectangle(0,0,0,0);
	/**
	 * Used to store the positions of all the legends items
	 */
	protected Rectangle [] legendPositions = null;
	/**
	 * This is the internal container of the title area.
	 */
	protected Rectangle titleArea = new Rectangle(0,0,0,0);
	/**
	 * This is the internal container of the Y label area.
	 */
	protected Rectangle YLabelArea = new Rectangle(0,0,0,0);
	/**
	 * This is the internal container of the X label area.
	 */
	protected Rectangle XLabelArea = new Rectangle(0,0,0,0);

	/**
	 * This is the internal container of the Y grid label area.
	 */
	protected Rectangle YGridLabelArea = new Rectangle(0,0,0,0);

	
	/**
	 * This is the amount of data-points loaded into one pixel
	 */
	protected int samplingFrequency;

	
	/**
	 * This is the total amount of 3D dimensions (number of elements on the Z axis)
	 */
	protected int total3DDimensions;


	private ArrayList listeners = null;
	protected FlagPole flagPole = new FlagPole();
	/**
	 * One object is reused for every selection and passed in events 2, 4 and 8. A listener that
	 * keeps it sees later drags change it.
	 */
	protected ChartEngineMarker eventMarker = new ChartEngineMarker(0.0,0.0,0.0,0.0,null);
	protected boolean eventMarkerActive = false;
	protected boolean flagPoleActive = false;
	private boolean selectionMarkersEnabled = true;



	
	protected static final int LEGEND_MARKER_SIZE = 12;
	protected static final int LEGEND_DASHED_MARKER_FILL_SIZE = 8;
	protected static final int LEGEND_MARKER_SPACING = 5;
	protected static final int LEGEND_NAME_SPACING = 10;


	
	/**
	 * Constructor for ChartEngine
	 * @param canvas the canvas
	 * @param setup the graphics setup
	 */
	public ChartEngine(Canvas canvas, ChartEngineSetup setup) {
		this.canvas = canvas;
		this.setup = setup;
		// The engine listens to its own canvas; drag state is kept in eventMarkerActive and
		// flagPoleActive.
		this.canvas.addMouseListener(this);
		this.canvas.addMouseMoveListener(this);
		this.listeners = new ArrayList(1);
		setFlagPoleColor(DefaultColors.MEDIUM_BLUE);
	}

	public void dispose() {
		flagPole.getColor().dispose();
	}

	
	/**
	 * Add a new listener for MouseDown events
	 * @param listener the listener to add
	 */
	public void addListener(IChartEngineListener listener) {
		listeners.add(listener);
	}




	/**
	 * Remove a listener from the list of listen
	 * @param listener the listener to remove
	 */
	public void removeListener(IChartEngineListener listener) {
		listeners.remove(listener);
	}

	
	/**
	 * Draw the graph using the GC parameter.
	 * @param gc the device context used to draw on
	 */
	public void drawGraph(GC gc) 
	{
		boolean isXYChart;
		Rectangle clip;
		
		// Get the total number of Z dimensions will always be in order:
		setTotal3DDimensions();

		// we build the main rectangle used to draw the entire chart
		graphArea.x = canvas.getClientArea().x + setup.LeftMargin;
		graphArea.y = canvas.getClientArea().y + setup.TopMargin;
		graphArea.height = canvas.getClientArea().height - (setup.TopMargin + setup.BottomMargin);
		graphArea.width = canvas.getClientArea().width - (setup.LeftMargin + setup.RightMargin);

		gc.setBackground(setup.backgroundColor);
		gc.fillRectangle(0 , 0 , canvas.getClientArea().width, canvas.getClientArea().height);

		// Set border for focus
		if (canvas.isFocusControl()) {
			gc.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
			gc.drawRectangle(0,0,canvas.getClientArea().width-1, canvas.getClientArea().height-1);			
		}
		gc.setForeground(setup.foregroundColor);

		// we draw all the elements one after the other.  After each one,
		// we check to make sure the drawing area not too small to
		// display the rest of the elements and the actual plot
		if (setup.toggles.legend)
		{
			drawLegend(gc);
			// On failure isGraphAreaOK has already painted its message and sent event 32;
			// returning leaves that on screen.
			if (isGraphAreaOK(gc, setup.minimumGraphWidth, setup.minimumGraphHeight)==false) return;
		}
		if (setup.toggles.title)
		{
			drawTitle(gc);
			if (isGraphAreaOK(gc, setup.minimumGraphWidth, setup.minimumGraphHeight)==false) return;
		}
		// Computed once. Setups with only pie plots have no axes, so the axis labels and grids are
		// skipped for them.
		isXYChart = isXYChartPossible();
		if (setup.toggles.XLabel && isXYChart)
		{
			drawXLabels(gc);
			if (isGraphAreaOK(gc, setup.minimumGraphWidth, setup.minimumGraphHeight)==false) return;
		}
		if (setup.toggles.YLabel && isXYChart)
		{
			drawYLabels(gc);
			if (isGraphAreaOK(gc, setup.minimumGraphWidth, setup.minimumGraphHeight)==false) return;
		}
		
		// Must follow the labels and precede the grids. It trims graphArea for the grid labels and
		// snaps its height to the Y divisions the grids then use.
		prepareChartArea(gc);
		// Markers go before the grid and the plots, so both are painted over them.
		if (setup.toggles.markers && setup.markers != null)
		{
			if (is3DPossible()) draw3DMarkers(gc);
			else draw2DMarkers(gc);
		}
		if (isXYChart)
		{
			if (is3DPossible()) draw3DGrid(gc);
			else if (is2DElement()) draw2DGrid(gc);
		}
		
		// We are finished with the items above, just break out of the draw method if
		// the area is too small
		if (isGraphAreaOK(gc, setup.minimumGraphWidth, setup.minimumGraphHeight)==false) return;

		// The calculate area is now cleaned up from all misc artifacts.  We know extactly
		// where we can plot the graph
		samplingFrequency = calculateArea(-1).width / setup.plotDivisions;
		
		// if no plot can be displayed, just print no dimensions
		if (is3DPossible() || is2DElement())
		{
			// Before we actually draw the plot, we need to set and clipping, otherwise,
			// plotting outside the graphic area is a real mess
			if (is3DPossible())
				clip = calculateArea(0);
			else clip = calculateArea(-1);
	
			// Widens the clip so line ends and labels at the edges are not cut. A 2D area
			// (100,50,400,300) becomes (98,35,404,315): 15 pixels above, 2 on each side, and the
			// bottom unchanged. In 3D the width term carries the right edge out to the back area's
			// right edge plus 2.
			clip.x -= 2;
			clip.y -= 15;
			//Create a rectangle large enough to catch the whole drawing
			Rectangle rect = calculateArea(-1);
			clip.height +=  (clip.y - rect.y) + 30;
			clip.width +=  (rect.x - clip.x) + 2;
			gc.setClipping(clip);
	
			if (setup.plots != null && setup.plots.length > 0)
			{
				if (setup.toggles.origins && isXYChart)
				{
					if (is3DPossible()) draw3DOrigin(gc);
					else if (is2DElement()) draw2DOrigin(gc);
				}
				// Pie, bubble and flat histogram are not exclusive. Each kind present is drawn,
				// all under the same clip.
				if (isPieChart()) PieChart.draw(setup, gc, calculateArea(-1), this);
				if (is2DElement()) BubbleChart.draw(setup, gc, calculateArea(-1), this);
				if (isHistogram(-1)) Histogram.draw(-1, setup, gc, calculateArea(-1), this, false);
				// Layers are painted from the highest dimension down to 0. Higher dimensions sit
				// further up and right, so nearer layers are drawn last and cover the ones behind.
				// Flat (-1) variants go first, on the back plane.
				for (int i = getLast3DDimensions(); i >= 0; i--) 
				{
					if (isHistogram(i)) 
						Histogram.draw(i, setup, gc, calculateArea(i), this, true);
				}
	
				if (isHighLowChart(-1)) HighLowChart.draw(-1, setup, gc, calculateArea(-1), this, false);
				for (int i = getLast3DDimensions(); i >= 0; i--) 
				{
					if (isHighLowChart(i)) 
						HighLowChart.draw(i, setup, gc, calculateArea(i), this, true);
				}
				
				if (isDifferentiatorChart(-1)) DifferentiatorChart.draw(-1, setup, gc, calculateArea(-1), this, false);
				for (int i = getLast3DDimensions(); i >= 0; i--) 
				{
					if (isDifferentiatorChart(i)) 
						DifferentiatorChart.draw(i, setup, gc, calculateArea(i), this, true);
				}
	
				// Walks the plots backwards, so the first plot in setup.plots is painted last and
				// ends up on top.
				for (int i = setup.plots.length-1; i >= 0; i--) {

					//Make sure we have a valid plot here
					if (setup.plots[i] == null) continue;
	
					if (setup.plots[i].isEnable()) 
					{
						// 3D types fall back to a 2D drawing when no 3D view is possible
						switch (setup.plots[i].getType()) {
						case 0:
							LineChart.draw(setup.plots[i], setup, gc, calculateArea(-1), this, false);
							break;
						case 1:
							if (is3DPossible()) LineChart.draw(setup.plots[i], setup, gc, calculateArea(setup.plots[i]), this, true);
							else LineChart.draw(setup.plots[i], setup, gc, calculateArea(-1), this, false);
							break;
						case 4:
							BarChart.draw(setup.plots[i], setup, gc, calculateArea(-1), this, false, getBarChartOffset(setup.plots[i]), getBarChartWidth(setup.plots[i]));
							break;
						case 5:
							if (is3DPossible()) BarChart.draw(setup.plots[i], setup, gc, calculateArea(setup.plots[i]), this, true, getBarChartOffset(setup.plots[i]), getBarChartWidth(setup.plots[i]));
							else BarChart.draw(setup.plots[i], setup, gc, calculateArea(-1), this, false, getBarChartOffset(setup.plots[i]), getBarChartWidth(setup.plots[i]));
							break;
						case 12:
						case 21:
							AreaChart.draw(setup.plots[i], setup, gc, calculateArea(-1), this, false);
							break;
						case 13:
						case 22:
							if (is3DPossible()) AreaChart.draw(setup.plots[i], setup, gc, calculateArea(setup.plots[i]), this, true);
							else AreaChart.draw(setup.plots[i], setup, gc, calculateArea(-1), this, false);
							break;
						case 6:
							BarChartScatter.draw(setup.plots[i], setup, gc, calculateArea(-1), this, false, 0, setup.plots[i].getLineThickness());
							break;
						case 7:
							// Without a 3D view, type 7 is drawn by BarChart with the bar offset
							// and width, not by BarChartScatter.
							if (is3DPossible()) BarChartScatter.draw(setup.plots[i], setup, gc, calculateArea(setup.plots[i]), this, true, 0, setup.plots[i].getLineThickness());
							else BarChart.draw(setup.plots[i], setup, gc, calculateArea(-1), this, false, getBarChartOffset(setup.plots[i]), getBarChartWidth(setup.plots[i]));
							break;
						case 2:
							LineChartScatter.draw(setup.plots[i], setup, gc, calculateArea(-1), this, false);
							break;
						case 3:
							// Without a 3D view, type 3 falls back to LineChart.
							if (is3DPossible()) LineChartScatter.draw(setup.plots[i], setup, gc, calculateArea(setup.plots[i]), this, true);
							else LineChart.draw(setup.plots[i], setup, gc, calculateArea(-1), this, false);
							break;
						case 14:
							ScatterChart.draw(setup.plots[i], setup, gc, calculateArea(-1), this, false);
							break;	
						default:
							break;
						}
					}
				}
			}
	
			// Draw a line at the position of the flag pole
			if (flagPole.isEnable()) drawFlagPole(gc);
	
	
			// clear the drawing clipping
			gc.setClipping((Rectangle)null);
		}
		else
		{
			// A null or empty message suppresses the text, but listeners still get event 64 on
			// every such paint.
			if (noPlotString != null && noPlotString.length()>0)
			{
				Rectangle area = calculateArea(-1);
				gc.drawText(noPlotString, area.x+5, area.y+5);
			}
			notifyListeners(64, -1, -1, null);
		}
	}

	private void drawFlagPole(GC gc) {
		Rectangle area = calculateArea(-1);
		Rectangle front = calculateArea(getFirst3DDimensions());
		Font backFont = gc.getFont();
		
		// set Alpha
		gc.setAlpha(-1);
		gc.setLineStyle(SWT.LINE_SOLID);
		gc.setLineWidth(1);
		gc.setForeground(this.flagPole.getColor());
		double value = flagPole.getPosition();
		// draw the first line
		double totalX = setup.XMax - setup.XMin;
		// Maps the data value to a pixel: with X range 0..100, area.x 50 and width 400, value 25
		// lands at 150.
		int x = area.x + (int) ((value - setup.XMin) / totalX * area.width);
		// In 3D the pole also joins the front layer's bottom to the back area's bottom.
		if (is3DPossible()) gc.drawLine(x, front.y + front.height,x,area.y + area.height);
		gc.drawLine(x, area.y, x, area.y + area.height);

		// draw the XGridLabels
		if (setup.toggles.XGridLabels)
		{
			if (is3DPossible()) drawMarkerLabels(gc, front, value, value, setup.YMin, setup.YMax);
			else drawMarkerLabels(gc, area, value, value, setup.YMin, setup.YMax);
		}
		
		// draw the labels at the bottom of the marker;
		if (flagPole.showLabels())
		{
			boolean left = false;
			double totalValue = setup.YMax - setup.YMin;
			// Labels go to the left of the pole once x exceeds half the area width.
			if (x > area.width / 2) left = true;
			gc.setFont(setup.labelFont);
			gc.setForeground(setup.foregroundColor);
			for (int i = 0; i < setup.plots.length; i++)
			{
				if (setup.plots[i] != null && setup.plots[i].isEnable())
				{
					double yvalue = getValue(setup.plots[i], value);
					// A zero value gets no label.
					if (yvalue != 0)
					{
						String text = setup.labelProvider.getYValueLabel(yvalue);
						Point extent = gc.textExtent(text);
						// The label is raised by its own height so its box ends at the level of
						// the data point.
						int y = area.y + (int) (((setup.YMax - yvalue)/ totalValue)* area.height) - extent.y; 
						gc.setAlpha(setup.alphaBlending);
						gc.setBackground(setup.plots[i].getColor());
						if (left)
						{
							gc.fillRectangle(x - 7 - extent.x, y, extent.x + 4, extent.y + 4);
						}
						else
						{
							gc.fillRectangle(x + 3, y, extent.x+4, extent.y+4);
						}
						gc.setAlpha(-1);
						if (left) gc.drawText(text, x - 5 - extent.x , y, true);
						else gc.drawText(text, x + 5 , y, true);
					}
				}
			}
			gc.setFont(backFont);
		}
	}

	private void draw3DMarkers(GC gc) {
		int[] poly = new int[12];
		int[] poly8 = new int[8];
		
		double totalX = setup.XMax - setup.XMin;
		double totalY = setup.YMax - setup.YMin;
		Rectangle area = calculateArea(getFirst3DDimensions());

		// Draw the markers
		for (int i = 0; i < setup.markers.length; i++) {

			// Make sure we have a valid marker here
			if (setup.markers[i] == null) continue;

			// Corners are sorted, so start and end may be given in any order.
			double x1 = Math.min(setup.markers[i].start[0], setup.markers[i].end[0]);
			double x2 = Math.max(setup.markers[i].start[0], setup.markers[i].end[0]);
			double y1 = Math.min(setup.markers[i].start[1], setup.markers[i].end[1]);
			double y2 = Math.max(setup.markers[i].start[1], setup.markers[i].end[1]);

			// If the marker is outside the range, just skip it
			if (x1 >= setup.XMax || x2 <= setup.XMin || y1 >= setup.YMax || y2 <= setup.YMin) continue;

			//draw the XGridLabels
			if (setup.toggles.XGridLabels)
			{
				// Labels use the unclipped edges; drawMarkerLabels skips edges at or past the axis
				// range.
				drawMarkerLabels(gc, area, x1, y1, x2, y2);
			}

			// Clip the marker to the visible range
			x1 = Math.max(x1, setup.XMin);
			x2 = Math.min(x2, setup.XMax);
			y1 = Math.max(y1, setup.YMin);
			y2 = Math.min(y2, setup.YMax);
			
			// Did we actually clip the marker, if so, it is not a 3D rectangle,
			// just paint a simple line...
			if (((x1 == x2) || (y1 == y2)) == false)
			{
				// Calculate the points of the marker volume
				poly[0] = area.x + (int) (((x1 - setup.XMin)/totalX)* area.width);
				poly[1] = area.y + (int) (((setup.YMax - y1)/totalY)* area.height);
				poly[2] = area.x + (int) (((x2 - setup.XMin)/totalX)* area.width);
				poly[3] = poly[1];
				// The volume is extruded up and right by the depth of all layers: _3DOffset 10
				// with 3 layers moves the back face 30 pixels.
				poly[4] = poly[2] + (setup._3DOffset * total3DDimensions);
				poly[5] = poly[3] - (setup._3DOffset * total3DDimensions);
				poly[6] = poly[2] + (setup._3DOffset * total3DDimensions);
				poly[7] = (area.y + (int) (((setup.YMax - y2)/totalY)* area.height)) - (setup._3DOffset * total3DDimensions);
				poly[8] = poly[0] + (setup._3DOffset * total3DDimensions);
				poly[9] = poly[7];
				poly[10] = poly[0];
				poly[11] = poly[9] + (setup._3DOffset * total3DDimensions);

				
				// Paint the marker
				gc.setAlpha(setup.alphaBlending);
				gc.setBackground(setup.markers[i].color);
				gc.setForeground(setup.foregroundColor);
				gc.fillPolygon(poly);
				gc.setLineStyle(SWT.LINE_DOT);
				gc.drawPolygon(poly);
				// Paint face
				gc.drawLine(poly[0], poly[11], poly[2], poly[11]);
				gc.drawLine(poly[2], poly[11], poly[2], poly[3]);
				gc.drawLine(poly[2], poly[11], poly[6], poly[7]);
				// Paint side
				gc.drawLine(poly[0], poly[1], poly[8], poly[5]);
				gc.drawLine(poly[8], poly[5], poly[4], poly[5]);
				gc.drawLine(poly[8], poly[5], poly[8], poly[9]);
			}
			else if (x1==x2)
			{
				// Zero width: only the slab through x1 is drawn, as a parallelogram.
				gc.setAlpha(setup.alphaBlending);
				gc.setBackground(setup.markers[i].color);
				gc.setForeground(setup.foregroundColor);
				gc.setLineStyle(SWT.LINE_DOT);
				// Calculate the 4 points of the "front" rectangle
				poly8[0] = area.x + (int) (((x1 - setup.XMin)/totalX)* area.width);
				poly8[1] = area.y + (int) (((setup.YMax - y1)/totalY)* area.height);
				poly8[2] = poly8[0];
				poly8[3] = area.y + (int) (((setup.YMax - y2)/totalY)* area.height);
				poly8[4] = poly8[0] + (setup._3DOffset * total3DDimensions);
				poly8[5] = poly8[3] - (setup._3DOffset * total3DDimensions);
				poly8[6] = poly8[4];
				poly8[7] = poly8[1] - (setup._3DOffset * total3DDimensions);
				gc.fillPolygon(poly8);
				gc.drawPolygon(poly8);
			}
			else 
			{
				gc.setAlpha(setup.alphaBlending);
				gc.setBackground(setup.markers[i].color);
				gc.setForeground(setup.foregroundColor);
				gc.setLineStyle(SWT.LINE_DOT);
				// Calculate the 4 points of the "front" rectangle
				poly8[0] = area.x + (int) (((x1 - setup.XMin)/totalX)* area.width);
				poly8[1] = area.y + (int) (((setup.YMax - y1)/totalY)* area.height);
				poly8[2] = area.x + (int) (((x2 - setup.XMin)/totalX)* area.width);
				poly8[3] = poly8[1];
				poly8[4] = poly8[0] + (setup._3DOffset * total3DDimensions);
				poly8[5] =(area.y + (int) (((setup.YMax - y2)/totalY)* area.height));
				poly8[6] = poly8[2] + (setup._3DOffset * total3DDimensions);
				poly8[7] = (area.y + (int) (((setup.YMax - y2)/totalY)* area.height));
				gc.fillPolygon(poly8);
				gc.drawPolygon(poly8);
			}
		}
		gc.setLineStyle(SWT.LINE_SOLID);
		gc.setAlpha(-1);
	}


	private void draw2DMarkers(GC gc) {
		int x1, x2, y1, y2;

		double totalX = setup.XMax - setup.XMin;
		double totalY = setup.YMax - setup.YMin;
		Rectangle area = calculateArea(-1);

		// Draw the markers
		for (int i = 0; i < setup.markers.length; i++) {

			// Make sure we have a valid marker here
			if (setup.markers[i] == null) continue;

			gc.setBackground(setup.markers[i].color);

			// Get the marker corners
			x1 = (int) ((Math.min(setup.markers[i].start[0], setup.markers[i].end[0])- setup.XMin)/totalX * area.width);
			x2 = (int) ((Math.max(setup.markers[i].start[0], setup.markers[i].end[0])- setup.XMin)/totalX * area.width);
			// Screen y is inverted, so the top edge y1 comes from the larger Y value.
			y2 = (int) ((setup.YMax- Math.min(setup.markers[i].start[1], setup.markers[i].end[1]))/totalY * area.height);
			y1 = (int) ((setup.YMax- Math.max(setup.markers[i].start[1], setup.markers[i].end[1]))/totalY * area.height);

			// Offset the markers
			x1 += area.x;
			x2 += area.x;
			y1 += area.y;
			y2 += area.y;
			
			gc.setAlpha(setup.alphaBlending);
			gc.setForeground(setup.foregroundColor);
			gc.setLineWidth(1);
			gc.setLineStyle(SWT.LINE_DOT);
			
			// A marker of zero width or height is drawn as a line.
			if (x1 == x2 || y1 == y2)
			{
				gc.drawLine(x1, y1, x2, y2);
			}
			else
			{
				gc.fillRectangle(x1 , y1,  x2 - x1, y2 - y1);
				gc.drawRectangle(x1 , y1,  x2 - x1, y2 - y1);
			}

			//draw the marker labels
			if (setup.toggles.markerLabels)
			{
				drawMarkerLabels(gc, area, Math.min(setup.markers[i].start[0], setup.markers[i].end[0]),
										   Math.min(setup.markers[i].start[1], setup.markers[i].end[1]),
										   Math.max(setup.markers[i].start[0], setup.markers[i].end[0]),
										   Math.max(setup.markers[i].start[1], setup.markers[i].end[1]));
			}
		}
		gc.setLineStyle(SWT.LINE_SOLID);
		gc.setAlpha(-1);
	}

	/**
	 * Labels the edges of a range on both axes, with tick marks when the matching axis label is
	 * on.
	 */
	private void drawMarkerLabels(GC gc, Rectangle area, double x1, double y1, double x2, double y2)
	{
		double totalX = setup.XMax - setup.XMin;
		double totalY = setup.YMax - setup.YMin;
		Font backFont = gc.getFont();
		gc.setFont(setup.textFont);
		gc.setBackground(setup.backgroundColor);
		gc.setForeground(setup.foregroundColor);
		gc.setLineStyle(SWT.LINE_DOT);

		
		// Is there enough room for the first label
		if (x1 > setup.XMin)
		{
			String text = setup.labelProvider.getXValueLabel(x1);
			int x = area.x + (int) (((x1 - setup.XMin)/ totalX)* area.width); 
			Point extent = gc.stringExtent(text);
			int labelSize = (extent.y + extent.x)/2;
			gc.setAlpha(setup.alphaBlending);
			int y;
			// Rotated labels sit labelSize + 10 below XLabelArea's top, unrotated ones labelSize /
			// 2 + 20.
			if (setup.useTransform) {
				y = XLabelArea.y + labelSize + 10;
			}
			else {
				y = XLabelArea.y + labelSize / 2 + 20;
			}
			drawText(gc, text, x - labelSize, y, -45, setup.textFont, false);
			gc.setAlpha(-1);
			if (setup.toggles.XLabel) gc.drawLine(x, XLabelArea.y, x, XLabelArea.y + 10);
		}
		// The second edge is labelled only when it differs from the first.
		if (x2 < setup.XMax && x1 != x2)
		{
			String text = setup.labelProvider.getXValueGridLabel(x2);
			int x = area.x + (int) (((x2 - setup.XMin)/ totalX)* area.width); 
			Point extent = gc.stringExtent(text);
			int labelSize = (extent.y + extent.x)/2;
			gc.setAlpha(setup.alphaBlending);
			int y;
			if (setup.useTransform) {
				y = XLabelArea.y + labelSize + 10;
			}
			else {
				y = XLabelArea.y + labelSize / 2 + 20;
			}
			drawText(gc, text, x - labelSize , y, -45, setup.textFont, false);
			gc.setAlpha(-1);
			if (setup.toggles.XLabel) gc.drawLine(x, XLabelArea.y, x, XLabelArea.y + 10);
		}
		//draw the YGridLabels
		if (y1 > setup.YMin)
		{
			gc.setBackground(setup.backgroundColor);
			gc.setForeground(setup.foregroundColor);
			String text = setup.labelProvider.getYValueGridLabel(y1);
			int y = area.y + (int) (((setup.YMax - y1)/ totalY)* area.height); 
			Point extent = gc.stringExtent(text);			
			gc.setAlpha(setup.alphaBlending);
			gc.drawText(text, YGridLabelArea.x + 5, y - (extent.y / 2), false);
			gc.setAlpha(-1);
			if (setup.toggles.YLabel) gc.drawLine(YGridLabelArea.x + YGridLabelArea.width - 10, y, YGridLabelArea.x + YGridLabelArea.width, y);
		}
		//draw the YGridLabels
		if (y2 < setup.YMax && y1 != y2)
		{
			gc.setBackground(setup.backgroundColor);
			gc.setForeground(setup.foregroundColor);
			String text = setup.labelProvider.getYValueGridLabel(y2);
			int y = area.y + (int) (((setup.YMax - y2) / totalY)* area.height); 
			Point extent = gc.stringExtent(text);
			gc.setAlpha(setup.alphaBlending);			
			gc.drawText(text, YGridLabelArea.x + 5, y - (extent.y / 2), false);
			gc.setAlpha(-1);
			if (setup.toggles.YLabel) gc.drawLine(YGridLabelArea.x + YGridLabelArea.width - 10, y, YGridLabelArea.x + YGridLabelArea.width, y);
		}
		gc.setFont(backFont);
	}


	/** <p>
	 * This function return the amount of offset necessary to draw the
	 * barchart perfectly on 1 dimension so 2 or more different bar plot will
	 * be able to appear on the same screen.
	 * </p>
	 * <p>
	 * It is always advisable to use one offset value per dimension per
	 * type of plot.
	 * </p>
	 *
	 * @param plot Plot to evaluate to get the offset
	 * @return the offset value.
	 */
	private int getBarChartOffset(ChartEnginePlot plot) {
		int width = 0;
		// Sums the widths of enabled plots of the same type that come before this plot in
		// setup.plots. Example: three enabled type 4 plots 9 pixels wide get offsets 0, 9 and 18.
		// Other types also need the same dimension to count.
		for (int i=0; (i < setup.plots.length && setup.plots[i].equals(plot) == false); i++) {
			if (plot.getType() == 4) {
				// dimensions are ignored for this type
				if ((setup.plots[i].isEnable()) && (setup.plots[i].getType() == plot.getType()))
					width +=  getBarChartWidth(plot);
			}
			else if ((setup.plots[i].getDimension() == plot.getDimension()) && (setup.plots[i].isEnable()) && (setup.plots[i].getType() == plot.getType()))
				width +=  getBarChartWidth(plot);
		}
		return width;
	}


	/** <p>
	 * This function return the width of each bars so the offsetted good-looking aspect
	 * will still be good. This method takes into account the sampling frequency
	 * and the number of similar enabled bar plots.
	 * </p>
	 *
	 * @param plot the bar plot
	 * @return the width of a bar
	 */
	private int getBarChartWidth(ChartEnginePlot plot) {
		int total = 0;
		for (int i=0; i < setup.plots.length; i++) {
			if (plot.getType() == 4) {
				// dimensions are ignored for this type
				if ((setup.plots[i].isEnable()) && (setup.plots[i].getType() == 4))
					total++;
			}
			else if ((setup.plots[i].getDimension() == plot.getDimension()) && (setup.plots[i].isEnable()) && (setup.plots[i].getType() == 5))
				total++;
		}
		// Shares samplingFrequency among the enabled bars of the group, capped at 50 pixels. The
		// group is every enabled type 4 plot, or the enabled type 5 plots on the same dimension.
		// samplingFrequency 40 and 3 plots give 13; type 4 takes one pixel off for a gap, giving
		// 12. The count must be at least one or the division throws.
		int maxWidth = Math.min(samplingFrequency / total, 50);
		if (plot.getType() == 4)
			return maxWidth - 1;
		else
			return maxWidth;
	}


	/**
	 * 3D plot types use the layer of their dimension; all others use the back area.
	 */
	protected Rectangle calculateArea(ChartEnginePlot plot) {
		if (ChartEnginePlot.is3DChart(plot.getType())) 
			return calculateArea(plot.getDimension());
		else
			return calculateArea(-1);
	}



	/**
	 * This method calculate the internal area used for any drawing
	 * operations within the widget.  For a dimension of 0 or more, it
	 * gives the area of that dimension's layer; otherwise the back layer.
	 *
	 * @return the area rectangle
	 */
	protected Rectangle calculateArea(int dimension) {
		// All layers share one size: the graph area minus the full extrusion. The back layer (-1)
		// sits at the top right. A layer with compact index r moves r steps right and (total - r)
		// steps down. Example: graphArea (0,0,500,400), _3DOffset 10 and three used dimensions
		// give 470x370, with the back at (30,0), index 0 at (0,30) and index 2 at (20,10).
		Rectangle area = new Rectangle(0,0,0,0);

		area.height = graphArea.height - (setup._3DOffset * total3DDimensions);
		area.width = graphArea.width - (setup._3DOffset * total3DDimensions);

		if (dimension >= 0)
		{
			area.x = graphArea.x + (setup._3DOffset * getReal3DDimension(dimension));
			area.y = graphArea.y + setup._3DOffset * (total3DDimensions - getReal3DDimension(dimension));
		}
		else
		{
			area.x = graphArea.x + setup._3DOffset * total3DDimensions;
			area.y =  graphArea.y;
		}
		
		return area;
	}



	
	/**
	 * This method draw the X label.
	 *
      * @param GC
	 */
	protected void drawXLabels(GC gc) {
		if (setup.XLabel != null)
		{
			Font backFont = gc.getFont();
			gc.setFont(setup.labelFont);
			Point extent = gc.textExtent(setup.XLabel);
			XLabelArea.x = graphArea.x;
			// The X axis title takes a strip at the bottom of graphArea: the text height plus 10.
			XLabelArea.y = graphArea.y + graphArea.height - extent.y - 10;
			XLabelArea.height = extent.y + 10;
			XLabelArea.width = graphArea.width;
			gc.drawText(setup.XLabel, XLabelArea.x +  (XLabelArea.width /2) - (extent.x /2), XLabelArea.y + 5, true);
			graphArea.height -= (extent.y + 10);
			gc.setFont(backFont);
		}
	}



	
	

	/**
	 * Measures, in textFont, the same labels prepareChartArea draws, and returns the largest
	 * (width + height) / 2, the room a 45-degree label needs. Returns 0 when a division is under
	 * one pixel wide. XGridDivisions must not be zero.
	 */
	protected int getXGridLabelsHeight(GC gc)
	{
		Rectangle area;
		
		
		if (is3DPossible()) area = calculateArea(getFirst3DDimensions());
		else area = calculateArea(-1);
		
		int divisionsWidth = area.width / setup.XGridDivisions;
		double valueIncrement = (setup.XMax - setup.XMin) / setup.XGridDivisions;
		
		if (divisionsWidth > 0)
		{
			int x = area.x;
			double value = setup.XMin;
	
			// although it is advisable to do so, we don't need to change
			// the colors for the labels of a grid, its better this way
			// to reduce the drawing load.
			int labelSize = 0;
			Font font = gc.getFont();
			gc.setFont(setup.textFont);
			while(x < area.x + area.width)
			{
				String label = setup.labelProvider.getXValueGridLabel(value);
				Point extent = gc.textExtent(label);
				if ((extent.y + extent.x)/2 > labelSize) labelSize = (extent.y + extent.x)/2;
				
				x += divisionsWidth;
				value += valueIncrement;
			}
			gc.setFont(font);
			return labelSize;
		}
		else
		{
			return 0;
		}
	}


	/**
	 * This method trim a bit of the drawing area to accommodate for labels
	 *
	 */
	protected void prepareChartArea(GC gc) {
		int x;
		double value;
		int maxXLabelHeight = 0;
		Rectangle area;
		Font backFont = gc.getFont();
		gc.setFont(setup.textFont);
		gc.setForeground(setup.foregroundColor);
		gc.setLineWidth(1);
		boolean isXYChart = isXYChartPossible();		
		// Computed once from the untrimmed graphArea and reused for the snapping and the external
		// labels below.
		int nbrYDivisions = getDataNbrDivisions(gc);
		
		if (isXYChart && !is3DPossible())
		{
			// In a flat XY chart the area is cut to whole multiples of the division counts, so
			// every grid line falls on an exact pixel. A height of 403 with 10 divisions becomes
			// 400.
			graphArea.height = graphArea.height - graphArea.height % nbrYDivisions;
			graphArea.width = graphArea.width - graphArea.width % setup.XGridDivisions;
		}
		
		// does the internal label needs to be printed?
		if (setup.toggles.XGridLabels && isXYChart)
		{
			maxXLabelHeight = getXGridLabelsHeight(gc) + 15;  // 15 is padding for direct drawing rule is 10
			graphArea.height -= maxXLabelHeight;
			// Re-snaps after the label strip is removed; the bottom edge stays where it is.
			adjustGraphAreaHeight(gc);
		}
		// does the external label needs to be printed?
		if (setup.toggles.YExternalGridLabels && isXYChart)
		{
			if ((setup.YMax > setup.YMin) == true)
			{
				value = setup.YMin;

				int maxWidth = 0;
				
				if (is3DPossible()) area = calculateArea(getFirst3DDimensions());
				else area = calculateArea(-1);
				
				// Zero when the area is shorter than the division count. Then no external labels
				// are drawn and no width is reserved.
				int heightIncrement = area.height / nbrYDivisions;
				
				if (heightIncrement > 0)
				{
					double valueIncrement = (setup.YMax - setup.YMin) / nbrYDivisions;
					YGridLabelArea.x = area.x;
					YGridLabelArea.y = area.y;
					YGridLabelArea.height = area.height;
					
					// Labels run bottom-up from YMin, one per division plus one for YMax.
					int y = YGridLabelArea.y + YGridLabelArea.height;					
					for (int i = 0; i <= nbrYDivisions; i++) {
						String text = setup.labelProvider.getYValueGridLabel(value);
						gc.drawText(
								text, 
								YGridLabelArea.x + 5, 
								y - (gc.textExtent(text).y / 2), 
								true
								);
						Point extent = gc.textExtent(text);
						if (extent.x + 10> maxWidth) maxWidth = extent.x + 20;
						value += valueIncrement;
						y -= heightIncrement;
					}
					// The label column's width is taken off the left of graphArea, so the plot
					// shifts right past the labels.
					YGridLabelArea.width = maxWidth;
					graphArea.width -= maxWidth;
					graphArea.x += maxWidth;
	
					
					// draw ticks
					for (int y1 = area.y + area.height; y1 >= area.y; y1 -= heightIncrement) {
						gc.drawLine(
								YGridLabelArea.x + YGridLabelArea.width - 10, 
								y1, 
								YGridLabelArea.x + YGridLabelArea.width, 
								y1
								);
					}
				}
			}
		}
		// does the internal label needs to be printed?
		if (setup.toggles.XGridLabels && isXYChart)
		{
			if ((setup.XMax > setup.XMin) == true)
			{
				if (is3DPossible()) area = calculateArea(getFirst3DDimensions());
				else area = calculateArea(-1);
				// Extends XLabelArea upward over the reserved strip; the ticks and rotated grid
				// labels are placed from its new top.
				XLabelArea.y -= maxXLabelHeight;
				XLabelArea.height += maxXLabelHeight;
				
				int divisionsWidth = area.width / setup.XGridDivisions;
				double valueIncrement = (setup.XMax - setup.XMin) / setup.XGridDivisions;

				if (divisionsWidth > 0)
				{
					x = area.x;
					value = setup.XMin;
	
					// draw labels
					while(x < area.x + area.width)
					{
						String label = setup.labelProvider.getXValueGridLabel(value);
						Point extent = gc.textExtent(label);
						// (width + height) / 2 approximates the extent of a label rotated 45
						// degrees. Drawing that far left of the tick keeps the label beside it.
						int labelSize = (extent.y + extent.x)/2;
						int y;
						if (setup.useTransform) y = XLabelArea.y + labelSize + 10;
						else y = XLabelArea.y + labelSize / 2;
						
						drawText(gc, label, x - labelSize, y, -45, setup.textFont, true);
						x += divisionsWidth;
						value += valueIncrement;
					}
					// draw ticks
					x = area.x;
					while(x < area.x + area.width)
					{
						gc.drawLine(x, XLabelArea.y, x, XLabelArea.y + 10);
						x += divisionsWidth;
						value += valueIncrement;
					}
				}
			}
		}
		
		// Fill the background of the remaining chart area
		gc.setBackground(setup.chartBackgroundColor);
		// The labels drawn above lie outside the final graphArea, so this fill does not cover
		// them.
		gc.fillRectangle(graphArea.x, graphArea.y, graphArea.width , graphArea.height);
		gc.setFont(backFont);
	}



	
	/**
	 * This method will reduce the height of the graph area so that its
	 * height will fit a multiple of the number of grid lines
	 *
	 * @param gc
	 */
	private void adjustGraphAreaHeight(GC gc) {
		int _3DHeight = 0;
		int bottom = graphArea.y + graphArea.height;
		int nbrYDivisions = getDataNbrDivisions(gc);
		
		if (is3DPossible())
		{
			_3DHeight = total3DDimensions * setup._3DOffset;
		}
		// Only the part above the 3D extrusion is snapped. Example: height 415, extrusion 30 and
		// 10 divisions give (385 / 10) * 10 + 30 = 410, and y moves down 5 so the bottom edge
		// stays put.
		graphArea.height = ((graphArea.height - _3DHeight) / nbrYDivisions) * nbrYDivisions + _3DHeight;
		graphArea.y = bottom - graphArea.height;
	}



	
	/**
	 * This method draw the Y label.
	 *
      * @param GC
	 */
	protected void drawYLabels(GC gc) {
		if (setup.YLabel != null)
		{
			Font backFont = gc.getFont();
			gc.setFont(setup.labelFont);
			Point extent = gc.textExtent(setup.YLabel);
			YLabelArea.x = graphArea.x;
			YLabelArea.y = graphArea.y;
			YLabelArea.height = graphArea.height;
			int label_height;
			// Rotated, the label is as wide as the text is tall; unrotated, it takes its full
			// width.
			if (setup.useTransform) {
				YLabelArea.width = extent.y + 5;
				label_height = extent.x;
			}
			else {
				YLabelArea.width = extent.x + 5;
				label_height = extent.y;
			}
			// Text rotated -90 degrees reads upward from its anchor, so the anchor sits half the
			// label length below the middle to center it.
			drawText(gc, setup.YLabel, YLabelArea.x, YLabelArea.y + YLabelArea.height/2 + label_height/2, -90, setup.labelFont, true);
			graphArea.x += YLabelArea.width;
			graphArea.width -= YLabelArea.width;
			gc.setFont(backFont);
		}
	}



	/**
	 * Draw the legend on the top of the area (dimension and color)
	 *
	 * @param GC
	 */
	protected void drawLegend(GC gc) {
		int x = graphArea.x;
		int y = graphArea.y;
		String text = null;
		Point textExtent = null;
		Font backFont = gc.getFont();
		gc.setFont(setup.textFont);

		legendArea.x = graphArea.x;
		legendArea.y = graphArea.y;

		legendArea.width  = graphArea.width;
		if (setup.plots != null && setup.plots.length > 0)
		{
			// Reallocated only when the plot count changes, so positions stay indexed like
			// setup.plots for mouseDown.
			if ((legendPositions == null) || (legendPositions.length != setup.plots.length))
				legendPositions = new Rectangle[setup.plots.length];

			// Null plots keep a null slot, which mouseDown skips.
			for (int i = 0; i < setup.plots.length; i++) {

				//Make sure the plot exists
				if (setup.plots[i] != null) {

					if (legendPositions[i] == null) 
						legendPositions[i] = new Rectangle(0,0,0,0);

					text = setup.plots[i].getName();
					// A plot without a name is listed by its index.
					if (text == null) 
						text = "" + i;
					textExtent = gc.textExtent(text);
					// Wraps to a new row when the marker, gap and text would pass the graph width.
					if ((x + LEGEND_MARKER_SIZE + LEGEND_MARKER_SIZE + textExtent.x) > graphArea.width) {
						x = legendArea.x;
						y+= textExtent.y;
					}

					//save the position
					legendPositions[i].x = x;
					legendPositions[i].y = y;


					// if the plot is enable
					if (setup.plots[i].isEnable()) {
						gc.setBackground(setup.plots[i].getColor());
						switch(setup.plots[i].getLineStyle()) {
						// Dashed styles get a smaller filled dot inside the outline. Disabled
						// plots get the outline only.
						case SWT.LINE_DASH:
						case SWT.LINE_DASHDOT:
						case SWT.LINE_DASHDOTDOT:
						case SWT.LINE_DOT:
							int adjustment = (LEGEND_MARKER_SIZE - LEGEND_DASHED_MARKER_FILL_SIZE)/2;
							gc.fillOval(x + adjustment, y + adjustment, LEGEND_DASHED_MARKER_FILL_SIZE, LEGEND_DASHED_MARKER_FILL_SIZE);
							break;
						case SWT.LINE_SOLID:
						default:
							gc.fillOval(x, y, LEGEND_MARKER_SIZE, LEGEND_MARKER_SIZE);
							break;
						}
					}

					// draw a circle around the rectangle
					gc.setForeground(setup.foregroundColor);
					gc.drawOval(x, y, LEGEND_MARKER_SIZE, LEGEND_MARKER_SIZE);
					x += LEGEND_MARKER_SIZE + LEGEND_MARKER_SPACING;

					// draw the name
					gc.setForeground(setup.foregroundColor);
					gc.drawText(text, x, y, true);
					x += textExtent.x + LEGEND_NAME_SPACING;

					//keep the size of this item
					legendPositions[i].width = x- legendPositions[i].x;
					legendPositions[i].height= gc.textExtent(text).y;

					legendArea.height = y + textExtent.y;
				}
			}
		}
		else legendArea.height = 0;

		graphArea.y += legendArea.height;
		graphArea.height -= legendArea.height;
		gc.setFont(backFont);
	}



	
	/**
	 * Draw the title of the chart
	 *
      * @param GC
	 */
	protected void drawTitle(GC gc) {
		int x;
		Font backFont = gc.getFont();

		titleArea.x = graphArea.x;
		titleArea.y = graphArea.y;
		titleArea.width = graphArea.width;
		titleArea.height = 0;

		if (setup.title != null) 
		{
			gc.setFont(setup.titleFont);
			Point textExtent = gc.textExtent(setup.title);
			x = graphArea.x + (graphArea.width / 2) - (textExtent.x / 2);
			gc.drawText(setup.title, x, titleArea.y, true);
			// The title height plus 5 pixels of padding is taken off the top; nothing is taken
			// when there is no title.
			titleArea.height = textExtent.y;
			titleArea.height += 5;
		}

		graphArea.y += titleArea.height;
		graphArea.height -= titleArea.height;

		gc.setFont(backFont);
	}


	
	
	/**
	 * Draw only the grid on a simple 2D space (can take
	 * multiple plot elements)
	 *
	 * @param GC the graphic context used to draw
	 */
	protected void draw2DGrid(GC gc) {
		Rectangle area;
		int x, y;
		double value = setup.YMin;
		Font backFont = gc.getFont();
		gc.setFont(setup.textFont);
		int heightIncrement = graphArea.height / getDataNbrDivisions(gc);
		double valueIncrement = (setup.YMax - setup.YMin) / getDataNbrDivisions(gc);

		gc.setLineWidth(1);
		gc.setLineStyle(setup.gridLineStyle);
		
		if ((heightIncrement > 0) == true)
		{
			y = graphArea.y + graphArea.height;
			// Draws lines from the bottom edge up, stopping once the value passes YMax or y passes
			// the top.
			while(y >= graphArea.y)
			{
				if (setup.toggles.YGrid)
				{
					// draw line if needed
					if (setup.gridColor != null) gc.setForeground(setup.gridColor);
					else gc.setForeground(setup.foregroundColor);
					gc.drawLine(graphArea.x, y , graphArea.x + graphArea.width , y);
				}
				if (setup.toggles.YInternalGridLabels)
				{
					// draw the texts if needed
					String text = setup.labelProvider.getYValueGridLabel(value);
					// Labels that would cross the top edge are skipped; each label is drawn at
					// both the left and the right edge.
					if ((y - gc.textExtent(text).y) > graphArea.y)
					{
						gc.setForeground(setup.foregroundColor);
						gc.drawText(text, graphArea.x, y - gc.textExtent(text).y, true);
						gc.drawText(text, graphArea.x + graphArea.width - gc.textExtent(text).x, y - gc.textExtent(text).y, true);
					}
				}
				y -= heightIncrement;
				value += valueIncrement;
				if (value > setup.YMax) break;
			}
		}

		if (setup.gridColor != null) gc.setForeground(setup.gridColor);
		else gc.setForeground(setup.foregroundColor);
		
		area = calculateArea(-1);
		
		// Draw vertical lines
		if (setup.toggles.XGrid && setup.XMax > setup.XMin)
		{
			area = calculateArea(-1);
			int widthIncrement = area.width / setup.XGridDivisions;
			if (widthIncrement > 0)
			{
				// Starts one step in, because the frame drawn below supplies the edge lines.
				for (x = area.x + widthIncrement; x < area.x + area.width; x += widthIncrement) 
				{
					gc.drawLine(x, area.y + area.height, x, area.y);
				}
			}
		}
		
		gc.setLineStyle(SWT.LINE_SOLID);
		
		//make sure the foreground is set
		gc.setLineWidth(1);
		gc.setForeground(setup.foregroundColor);

		//draw the frame
		gc.drawRectangle(area.x, area.y, area.width, area.height);
		gc.setFont(backFont);
	}







	/**
	 * draw3DGrid - draw a 3D grid for any 3D element such as a bar chart
	 *
	 * @param GC the graphic context used to draw
	 */
	protected void draw3DGrid(GC gc) {
		Rectangle back, front;
		int x, y;
		int nbrYDivisions = getDataNbrDivisions(gc);
		double value = setup.YMin;
		Font backFont = gc.getFont();
		gc.setFont(setup.textFont);
		int poly [] = new int[6];
		back = calculateArea(-1);
		front = calculateArea(getFirst3DDimensions());
		int heightIncrement = back.height / nbrYDivisions;
		double valueIncrement = (setup.YMax - setup.YMin) / nbrYDivisions;
		gc.setLineWidth(1);

		// make sure the foreground is set
		if (setup.gridColor != null) gc.setForeground(setup.gridColor);
		else gc.setForeground(setup.foregroundColor);
		y = 0;
		gc.setLineStyle(setup.gridLineStyle);

		// Draw vertical line
		gc.drawLine(back.x,  back.y , back.x , back.y + back .height);
		// Each division gets a floor diagonal from front to back and, if enabled, a line across
		// the back wall.
		for (int i = 0; i < nbrYDivisions; i++) 
		{
			// draw diagonal
			gc.drawLine(front.x,  front.y + front.height - y, back.x , back.y + back.height - y);

			// draw line if needed
			if (setup.toggles.YGrid) gc.drawLine(back.x,  back.y + back.height - y, back.x + back.width , back.y + back .height - y);
			// draw the texts if needed
			if (setup.toggles.YInternalGridLabels)
			{
				String text = setup.labelProvider.getYValueGridLabel(value);
				gc.drawText(text, back.x, back.y + back.height - y - gc.textExtent(text).y, true);
				gc.drawText(text, back.x + back.width - gc.textExtent(text).x, back.y + back.height - y - gc.textExtent(text).y, true);
			}

			value += valueIncrement;
			if ((value > setup.YMax)==true) break;
			y += heightIncrement;
		}

		// draw the vertical grid lines
		if (setup.toggles.XGrid && setup.XMax > setup.XMin)
		{
			// Make sure the foreground is set
			if (setup.gridColor != null) gc.setForeground(setup.gridColor);
			else gc.setForeground(setup.foregroundColor);
			gc.setLineStyle(setup.gridLineStyle);

			int widthIncrement = front.width / setup.XGridDivisions;

			if (widthIncrement > 0)
			{
				x = widthIncrement;
				// Each step draws a floor line from the front layer to the back and a vertical
				// line up the back wall.
				while(x < front.width)
				{
					gc.drawLine(x + front.x,  front.y + front.height, x + back.x , back.y + back.height);
					gc.drawLine(x + back.x,  back.y + back.height, x + back.x , back.y);
					x += widthIncrement;
				}
			}
		}

		// extrude back frame
		gc.setBackground(setup.backgroundColor);
		// Background triangles blank the corner above the top-left diagonal and the one below the
		// bottom-right diagonal. This hides grid lines outside the box before its edges are drawn.
		poly[0] = front.x;
		poly[1] = front.y;
		poly[2] = back.x;
		poly[3] = back.y;
		poly[4] = front.x;
		poly[5] = back.y;
		gc.fillPolygon(poly);
		poly[0] = front.x + front.width;
		poly[1] = front.y + front.height;
		poly[2] = back.x + back.width;
		poly[3] = back.y + back.height;
		poly[4] = back.x + back.width;
		poly[5] = front.y + front.height;
		gc.fillPolygon(poly);
		gc.setLineStyle(SWT.LINE_SOLID);
		gc.setLineWidth(1);
		gc.setForeground(setup.foregroundColor);
		gc.drawLine(front.x,front.y, front.x, front.y + front.height);
		gc.drawLine(front.x,front.y, back.x, back.y);
		gc.drawLine(back.x,back.y, back.x + back.width, back.y);
		gc.drawLine(back.x + back.width, back.y, back.x + back.width, back.y + back.height);
		gc.drawLine(front.x + front.width ,front.y + front.height, back.x + back.width, back.y + back.height);
		gc.drawLine(front.x + front.width ,front.y + front.height, front.x, front.y + front.height);
		gc.setFont(backFont);
	}


	protected boolean isXYChartPossible() {
		if (setup.plots == null) return false;
		for (int i=0; i < setup.plots.length; i++)
		{
			if (setup.plots[i] != null && setup.plots[i].isEnable())
			{
				// pie charts have no X/Y axes
				switch (setup.plots[i].getType()) {
				case 19:
				case 20:
					break;
				default:
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * is3DPossible - return true if at least one element can be drawn as
	 * 3D on the widget.
	 *
	 * @return the boolean value
	 */
	protected boolean is3DPossible() {
		// This also keeps the loop off a null plots array, since setTotal3DDimensions leaves the
		// count at 0 in that case.
		if (total3DDimensions == 0) return false;
		for (int i = 0; i < setup.plots.length; i++) 
		{
			if (setup.plots[i] != null && setup.plots[i].isEnable() && ChartEnginePlot.is3DChart(setup.plots[i].getType())) 
			{
				return true;
			}
		}
		return false;
	}		

	/**
	 * is2DElement - return true if at least one element can be drawn as
	 * 2D on the widget.
	 *
	 * @return the boolean value
	 */
	protected boolean is2DElement() {
		if (setup.plots == null || setup.plots.length == 0) return false;
		for (int i = 0; i < setup.plots.length; i++) 
		{
			if (setup.plots[i] != null && setup.plots[i].isEnable() && ChartEnginePlot.is2DChart(setup.plots[i].getType())) 
			{
				return true;
			}
		}
		return false;
	}		




	
	/**
	 * This method return the highest dimension used by an enabled 3D plot.
	 *
	 * @return the last 3D dimension, or -1 if there is none
	 */
	protected int getLast3DDimensions() {
		int last  = -1;

		for (int i=0; i < setup.plots.length; i++) 
		{
			if (setup.plots[i] == null) continue;
			
			if (ChartEnginePlot.is3DChart(setup.plots[i].getType()) && setup.plots[i].isEnable()
					&& setup.plots[i].getDimension() >= last) 
			{
				last = setup.plots[i].getDimension();
			}
		}
		return last;
	}

	
	/**
	 * This method return the 3DDimension to be used to offset the 3D view
	 *
	 * @return the first 3D dimension, will return the first (ZMin to ZMax)
	 */
	protected int getFirst3DDimensions() {
		// Stays 0xFFFF when no enabled 3D plot exists.
		int first  = 0xFFFF;

		for (int i=0; i < setup.plots.length; i++) 
		{
			if (setup.plots[i] != null && ChartEnginePlot.is3DChart(setup.plots[i].getType()) && setup.plots[i].isEnable()
					&& setup.plots[i].getDimension() <= first) 
			{
				first = setup.plots[i].getDimension();
			}
		}
		return first;
	}



	
	/**
	 * This function returns the dimension number associated to the dimension
	 * asked by the paremter passed. The reason why this method exist is because
	 * multiple dimensions might be disabled and therefore, the latest enable dimension
	 * might actually be the 3rd dimension and not the 5th.
	 *
	 * @return The array index associated to the requested dimensions.
	 */
	protected int getReal3DDimension(int dimension){
		// Maps a plot dimension to its position among the dimensions used by enabled 3D plots.
		// Example: enabled 3D plots on dimensions 0, 2 and 5 give 0, 1 and 2, and asking for 3
		// returns -1. The cost grows with the last dimension times the plot count.
		int last  = getLast3DDimensions();
		int total = 0;

		//Does nothing to optimize here, this function is not that critical
		if (last >= 0)
		{
			for (int i=0; i <= last; i++) 
			{
				for (int j=0; j < setup.plots.length; j++)
				{
					if (setup.plots[j] != null && setup.plots[j].isEnable()
							&& ChartEnginePlot.is3DChart(setup.plots[j].getType())
							&& setup.plots[j].getDimension() == i) 
					{	
						if (i == dimension) return total; 
						total ++;
						break;
					}
				}
			}
			return -1;
		}
		else return -1;
	}



	
	/**
	 * This method computes the total number of 3D dimensions used in this instance.
	 */
	protected void setTotal3DDimensions() {
		total3DDimensions = 0;

		if (setup.plots ==null || setup.plots.length == 0) return;

		// The count is the compact index of the highest used dimension plus one. For dimensions 0,
		// 2 and 5 it is 3, not 6.
		if (getLast3DDimensions() >= 0) total3DDimensions = getReal3DDimension(getLast3DDimensions()) + 1;
	}


	public double getValue(ChartEnginePlot plot, int start, int end) {
		Rectangle area = calculateArea(plot);
		// Pixel columns become X values in the plot's own area: with area.x 50, width 400 and X
		// range 0..100, pixels 150 to 250 map to 25..50.
		return plot.dataProvider.getValue(plot, setup.XMin + (start - area.x) * (setup.XMax - setup.XMin) / area.width, setup.XMin + (end - area.x) * (setup.XMax - setup.XMin) / area.width);
	}

	public double getValue(ChartEnginePlot plot, int here) {
		Rectangle area = calculateArea(plot);
		double start = setup.XMin + (here - area.x) * (setup.XMax - setup.XMin) / area.width;	
		return getValue(plot, start);
	}
	
	public double getValue(ChartEnginePlot plot, double start, double end) {
		return plot.dataProvider.getValue(plot, start, end);
	}

	public double getValue(ChartEnginePlot plot, double start) {
		// Providers implementing IChartEngineDataProvider2 answer for a single X; others get the
		// zero-width range [start, start].
		if (plot.dataProvider instanceof IChartEngineDataProvider2) {
			return ((IChartEngineDataProvider2) plot.dataProvider).getValue(plot, start);
		}
		return plot.dataProvider.getValue(plot, start, start);
	}


	
	/**
	 * This method return how many Y divisions to be used for the entire 3D area.
	 *
	 * @param GC the graphic context used to draw
	 * @return the number of sweeps to draw for the Y axis
	 */
	protected int getDataNbrDivisions(GC gc) 
	{
		int totalHeight;
		Font backFont = gc.getFont();
		gc.setFont(setup.textFont);
		if (is3DPossible())
		{
			totalHeight = graphArea.height - (setup._3DOffset * total3DDimensions);
		}
		else
		{
			totalHeight = graphArea.height;
		}
		// Only the height of this sample text is used.
		Point extent = gc.textExtent("%5");
		// Picks 20, 10, 5, 4 or 3 divisions, the largest count for which that many textFont lines
		// fit. It then caps the count at YMax truncated, never below 1. Example: 15-pixel text in
		// 200 pixels gives 10, and YMax 3.7 lowers it to 3. Callers divide by the result, which is
		// always at least 1.
		int min = (int) Math.max(1, setup.YMax);
		if (extent.y * 20 < totalHeight) 
		{
			gc.setFont(backFont);
			return Math.min(min,20);
		}
		else if (extent.y * 10 < totalHeight)
		{
			gc.setFont(backFont);
			return Math.min(min,10);
		}
		else if (extent.y * 5 < totalHeight)
		{
			gc.setFont(backFont);
			return Math.min(min,5);
		}
		else if (extent.y * 4 < totalHeight)
		{
			gc.setFont(backFont);
			return Math.min(min,4);
		}	
		else 
		{
			gc.setFont(backFont);
			return Math.min(min,3);
		}
	}


	
	/**
	 * This method indicate if a Pie chart is part of the elements of this widget
	 *
	 * @return A boolean indicating if a pie chart exist in the elements
	 */
	protected boolean isPieChart() {
        for (int i=0; i < setup.plots.length; i++)
        {
			if (setup.plots[i] != null && setup.plots[i].isEnable())
			{
	            switch (setup.plots[i].getType()) {
	            case 19:
	            case 20:
	                return true;
	            }
			}
        }
        return false;
	}

	/**
	 * -1 asks for the flat type 8; a dimension asks for the layered type 9 on that dimension.
	 */
	protected boolean isHistogram(int dimension) {
        for (int i = 0; i < setup.plots.length; i++) {
			if (setup.plots[i] == null || setup.plots[i].isEnable() == false) continue;
            switch (setup.plots[i].getType()) {
                case 8:
					if (dimension == -1) return true;
					break;
                case 9:
					if (setup.plots[i].getDimension() == dimension) return true;
					break;
            }
        }
        return false;
	}



	/**
	 * -1 asks for the flat type 10; a dimension asks for the layered type 11 on that dimension.
	 */
	protected boolean isHighLowChart(int dimension) {
        for (int i = 0; i < setup.plots.length; i++) 
        {
			if (setup.plots[i] == null || setup.plots[i].isEnable() == false) continue;
            switch (setup.plots[i].getType()) {
                case 10:
                	if (dimension == -1) return true;
                	break;
                case 11:
					if (setup.plots[i].getDimension() == dimension) return true;
					break;
            }
        }
        return false;
	}

	/**
	 * -1 asks for the flat type 15; a dimension asks for the layered type 16 on that dimension.
	 */
	protected boolean isDifferentiatorChart(int dimension) {
        for (int i = 0; i < setup.plots.length; i++) 
        {
			if (setup.plots[i] == null || setup.plots[i].isEnable() == false) continue;
            switch (setup.plots[i].getType()) {
                case 15:
                	if (dimension == -1) return true;
                	break;
                case 16:
					if (setup.plots[i].getDimension() == dimension) return true;
					break;
            }
        }
        return false;
	}

	
	
	protected void drawText(GC gc, String text, int x, int y, int rotation, Font font, boolean isTranparent) {
		Font backFont = gc.getFont();
		// Leaves the foreground and background set to the setup colors; only the font is restored.
		gc.setForeground(setup.foregroundColor);
		gc.setBackground(setup.backgroundColor);
		gc.setFont(font);
		if (setup.useTransform && rotation != 0) {
			// Translating before rotating turns the text about (x, y). The Transform holds a
			// native resource and is disposed after use.
			Transform tr = new Transform(canvas.getDisplay());
			tr.translate(x, y);
			gc.setTransform(tr);
			tr.rotate(rotation);
			gc.setTransform(tr);
			gc.drawText(text, 0, 0, isTranparent);
			gc.setTransform(null);
			tr.dispose();
		}
		else {
			// Without a transform the rotation is ignored and the text is drawn level.
			gc.drawText(text, x, y, isTranparent);
		}
		gc.setFont(backFont);
	}


	/**
	 * This method is attached to the mouse double clic command
	 */
	public void mouseDoubleClick(MouseEvent e) {
	}
	

	/**
	 * This method is attached to the the mouse down button
	 */
	public void mouseDown(MouseEvent e) 
	{
		Rectangle area;
		// Only button 1 acts. Every press that does not start a selection falls through and clears
		// eventMarkerActive.
		if (e.button == 1) {
			if (e.y >= legendArea.y && e.y < legendArea.y + legendArea.height)
			{
				if (legendPositions != null)
				{
					for (int i = 0; i < legendPositions.length; i++)
					{
						if (legendPositions[i] != null)
						{
							// Bounds are strict, so a click on an item's edge hits nothing.
							// Indices line up with setup.plots because drawLegend sizes
							// legendPositions to it.
							if (e.y > legendPositions[i].y && e.y < legendPositions[i].y + legendPositions[i].height
									&& e.x > legendPositions[i].x && e.x < legendPositions[i].x + legendPositions[i].width)
							{
								notifyListeners(1, e.x, e.y, setup.plots[i]);
							}
						}
					}
				}
			}	
			else if ((e.x > graphArea.x && e.x < graphArea.x + graphArea.width) && (e.y > graphArea.y && e.y < graphArea.y + graphArea.height))
			{
				if (is3DPossible()) area = calculateArea(getFirst3DDimensions());
				else area = calculateArea(-1);
				if ((e.x > area.x && e.x < area.x + area.width) 
						&& (e.y > area.y && e.y < area.y + area.height))
				{			
					this.flagPoleActive = true;
					// we notify we are going to move the flag pole
					if ((e.stateMask & this.flagPole.stateMask) != 0 || flagPole.stateMask == 0)
					{
						notifyListeners(16, e.x - area.x, e.y - area.y, "MouseDown");
					}
					else
					{
						if (isFlagPoleEnable()) notifyListeners(16, e.x - area.x, e.y - area.y, "MouseMove");
					}					
					
					if (selectionMarkersEnabled)
					{
						// Converts pixels to data values, with Y inverted because screen y grows
						// downward. Example: area top 0, height 300, Y range 0..100 and e.y 60
						// give 80.
						eventMarker.start[0] = setup.XMin + (e.x - area.x) * (setup.XMax - setup.XMin) / area.width;
						eventMarker.start[1] = setup.YMax - (e.y - area.y) * (setup.YMax - setup.YMin) / area.height;
						eventMarker.end[0] = eventMarker.start[0];
						eventMarker.end[1] = eventMarker.start[1];
						eventMarkerActive = true;
						notifyListeners(2, e.x, e.y, eventMarker);
					}
					return;
				}
			}
		}
		eventMarkerActive = false;
	}

	/**
	 * This method is attached to the the mouse released button
	 */
	public void mouseUp(MouseEvent e) 
	{
		// A running selection is finished with event 8; the flag pole drag always ends here.
		if (eventMarkerActive) {
			notifyListeners(8, e.x, e.y, eventMarker);
			eventMarkerActive = false;
		}
		flagPoleActive = false;
	}


	public void mouseMove(MouseEvent e) 
	{
		Rectangle area;
		int curX, curY;
		if (eventMarkerActive || flagPoleActive) 
		{
			curX = e.x;
			curY = e.y;
			if (is3DPossible()) area = calculateArea(getFirst3DDimensions());
			else area = calculateArea(-1);
			// Clamps to the plot area, so a drag past an edge pins the selection at the axis
			// limits.
			if (curX < area.x) curX = area.x;
			if (curX > area.x + area.width) curX = area.x + area.width;
			if (curY < area.y) curY = area.y;
			if (curY > area.y + area.height) curY = area.y + area.height;


			if (eventMarkerActive) 
			{
				eventMarker.end[0] = setup.XMin + (curX - area.x) * (setup.XMax - setup.XMin) / area.width;
				eventMarker.end[1] = setup.YMax - (curY - area.y) * (setup.YMax - setup.YMin) / area.height;
				notifyListeners(4, curX, curY, eventMarker);
			}
			if (flagPoleActive && isFlagPoleEnable())
			{
				notifyListeners(16, curX - area.x, curY - area.y, "MouseMove");
			}
		}
	}


	/**
	 * Get the sampling frequency according to the size of the graph area and the current frequency.
	 * @return the sampling frequency i.e. the average number of data points per available pixel on screen
	 */
	public int getSamplingFrequency() {
		// Never below 1, so callers can divide or step by it even when the area is narrower than
		// plotDivisions.
		return Math.max(samplingFrequency, 1);
	}

	/**
	 * Notify all listeners of a particular event
	 * @param type defines the type of event.
	 * @param x the x coordinate of the event
	 * @param y the y coordinate of the event
	 * @param data the source of the event
	 */
	protected void notifyListeners(int type, int x, int y, Object data) {
		// Event types sent by this class: 1 for a legend item click (data is the plot); 2, 4 and 8
		// for selection start, drag and release (data is eventMarker); 16 for a flag pole press or
		// move, with area-relative coordinates; 32 when the area is too small (x and y are the
		// missing pixels); 64 when there is nothing to plot. Listeners run synchronously in
		// registration order.
		ChartEngineEvent event = new ChartEngineEvent(type, x , y, data);
		for (int i = 0; i < listeners.size(); i++)
		{
			((IChartEngineListener)listeners.get(i)).eventEmited(event);
		}
	}
	


	
	/**
	 * Draw the 3D view of the origin if it exists in the data.
	 */
	protected void draw3DOrigin(GC gc) {
		int[] poly8 = new int[8];
		// use the first dimension to be able to stick the origin 
		// without actually forcing a dimension to be there such as
		// all the other chart, it will have to be painted on the most
		// forward dimension anyway.
		Rectangle area = calculateArea(getFirst3DDimensions());
		// Only when 0 lies strictly inside the X range. The origin is drawn as a plane reaching
		// from the front layer back by the full depth.
		if (setup.XMax > 0 && setup.XMin < 0)
		{
			gc.setAlpha(setup.alphaBlending);
			gc.setForeground(setup.originColor);
			gc.setLineStyle(setup.originLineStyle);
			gc.setLineWidth(setup.originLineWidth);
			poly8[0] = area.x + (int) ((( 0 - setup.XMin)/(setup.XMax - setup.XMin))* area.width);
			poly8[1] = area.y + area.height;
			poly8[2] = poly8[0] + setup._3DOffset * total3DDimensions;
			poly8[3] = poly8[1] - setup._3DOffset * total3DDimensions;
			poly8[4] = poly8[2];
			poly8[5] = area.y - setup._3DOffset * total3DDimensions;
			poly8[6] = poly8[0];
			poly8[7] = area.y;
			gc.drawPolygon(poly8);
			gc.setAlpha(-1);
			gc.setLineWidth(1);
		}
		if (setup.YMax > 0 && setup.YMin < 0)
		{
			gc.setAlpha(setup.alphaBlending);
			gc.setForeground(setup.originColor);
			gc.setLineStyle(setup.originLineStyle);
			gc.setLineWidth(setup.originLineWidth);
			poly8[0] = area.x;
			// YMax / (YMax - YMin) of the height down from the top: a Y range of -50..50 over 400
			// pixels puts 0 at 200.
			poly8[1] = area.y + (int) ((( 0 + setup.YMax)/(setup.YMax - setup.YMin))* area.height);
			poly8[2] = area.x + area.width;
			poly8[3] = poly8[1];
			poly8[4] = poly8[2] + setup._3DOffset * total3DDimensions;
			poly8[5] = poly8[1] - setup._3DOffset * total3DDimensions;
			poly8[6] = poly8[0] + setup._3DOffset * total3DDimensions;
			poly8[7] = poly8[5];
			gc.drawPolygon(poly8);
			gc.setAlpha(-1);
			gc.setLineWidth(1);
		}
	}

	/**
	 * Draw the 2D view of the origin if it exists in the data. 
	 */
	protected void draw2DOrigin(GC gc) {
		if (setup.XMax > 0 && setup.XMin < 0)
		{
			int x = graphArea.x + (int) ((( 0 - setup.XMin)/(setup.XMax - setup.XMin))* graphArea.width);
			gc.setAlpha(setup.alphaBlending);
			gc.setForeground(setup.originColor);
			gc.setLineStyle(setup.originLineStyle);
			gc.setLineWidth(setup.originLineWidth);
			gc.drawLine(x, graphArea.y , x , graphArea.y + graphArea.height);
		}
		if (setup.YMax > 0 && setup.YMin < 0)
		{
			int y = graphArea.y + (int) ((( setup.YMax)/(setup.YMax - setup.YMin))* graphArea.height);
			gc.setAlpha(setup.alphaBlending);
			gc.setForeground(setup.originColor);
			gc.setLineStyle(setup.originLineStyle);
			gc.setLineWidth(setup.originLineWidth);
			gc.drawLine(graphArea.x, y , graphArea.x + graphArea.width , y);
		}
	}

	/**
	 * Method isGraphAreaOK checks that both width and and height are larger than the
	 * required parameters.
	 * 
	 * @param width A requested width to check against the graph area width
	 * @param height A requested height to check against the graph area height
	 * @return boolean indicating that the graph area can satisfy the request
	 */
	protected boolean isGraphAreaOK(GC gc, int width, int height) {
		int _3DOffset = total3DDimensions * setup._3DOffset;
		
		// Both sizes must strictly exceed the minimums once the 3D extrusion is removed.
		if (graphArea.height - _3DOffset > height && graphArea.width - _3DOffset > width)
			return true;	

		gc.setBackground(setup.backgroundColor);
		gc.setForeground(setup.foregroundColor);
		gc.fillRectangle(0 , 0 , canvas.getClientArea().width, canvas.getClientArea().height);
		gc.setFont(setup.textFont);
		Point extent = gc.textExtent("Area too small");
		gc.drawText("Area too small", (canvas.getClientArea().width / 2) - (extent.x / 2), (canvas.getClientArea().height / 2) - (extent.y / 2));

		// Reports how many pixels are missing: minimum width 100, extrusion 0 and graphArea width
		// 80 give x = 20. A side that fits reports 0.
		notifyListeners(32, Math.max(0, _3DOffset+width-graphArea.width), Math.max(0, _3DOffset+height- graphArea.height), null);
		return false;
	}

	/**
	 * Set the message displayed instead of a graph when there are no dimensions.
	 * @param message
	 */
	public void setNoPlotMessage(String message) {
		this.noPlotString = message;
	}

	/**
	 * Get the message displayed instead of a graph when there are no dimensions.
	 * @return message
	 */
	public String getNoPlotMessage() {
		return this.noPlotString;
	}

	/**
	 * Enable or disable user selection markers
	 * @param enabled
	 */
	public void enableSelection(boolean enabled) {
		this.selectionMarkersEnabled = enabled;
	}

	public void setFlagPoleColor(RGB rgb) {
		// Allocates a new color on each call; dispose() releases the one the flag pole holds.
		this.flagPole.setColor(new Color(canvas.getDisplay(), rgb));
	}

	public void setFlagPoleEnable(boolean state) {
		this.flagPole.setEnable(state);
	}
	
	public boolean isFlagPoleEnable() {
		return flagPole.isEnable();
	}
		
	public void showFlagPoleLabels(boolean show) {
		flagPole.showLabels(show);
	}

	public void setFlagPoleStateMask(int mask) {
		this.flagPole.stateMask = mask;
	}
	
	/**
	 * x is relative to the back area's left edge, the same frame as the coordinates in event 16;
	 * all layers share one width, so the scale matches. Example: width 400, X range 0..100 and x
	 * 100 give 25.
	 */
	public void setFlagPolePosition(int x) {
		Rectangle area = calculateArea(-1);
		double value = setup.XMin + (x ) * (setup.XMax - setup.XMin) / area.width;
		setFlagPolePosition(value);
	}

	public void setFlagPolePosition(double value) {
		flagPole.setPosition(value);
	}
}
