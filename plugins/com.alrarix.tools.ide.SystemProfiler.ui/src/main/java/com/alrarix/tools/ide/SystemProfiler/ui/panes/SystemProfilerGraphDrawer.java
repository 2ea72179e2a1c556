package com.alrarix.tools.ide.SystemProfiler.ui.panes;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Base class for the profiler graphs. The x axis is in canvas pixels and is cut into segments of
 * frequency pixels. Subclasses supply getValue for a pixel range, and this class turns those
 * values into lines, bars, stacked histograms or a pie.
 */
public abstract class SystemProfilerGraphDrawer {
    /**
     * Must be set before drawGraph or any hit test, because every size here is read from the
     * pane's canvas client area.
     */
    protected ISystemProfilerPane pane = null;
    public void setSystemProfilerPane(ISystemProfilerPane pane) {
        this.pane = pane;
    }
    

	// the total of elements to draw (multiple value at same moment) 
	protected int totalElements = -1;	
	// the name of the elements
	protected String[] elementsNames = null;
	// the color of the elements
	protected Color[] elementsColors = null;
	// the location in pixel of the legend for each item
	protected Rectangle[] legendPositions = null;
	// the elements which are drawn
	protected boolean[] elementsEnabled = null;
	
	// do we want to draw the legend?
	protected boolean legendEnabled = true;
	// the suffix of the text
	protected String suffix = "";
	// the prefix of the text
	protected String prefix = "";
	// the title of the graph
	protected String title = null;
	// the background color of the pane
	protected Color backgroundColor = null;
	// the frontground color of the pane (the lines)
	protected Color foregroundColor = null;
	// the maximum value possible
	protected int maxValue = -1; 
	// the number of pixel which a segment of a line represent
	protected int frequency = -1;
	// the thickness of the line
	protected int lineThickness = 1;
	// the height taken up by the legend and its margin
	protected int legendHeight = 0;
	// the type of graph
	protected int graphType = BAR_GRAPH_3D;	
	//the offset in pixel for 3D graphs
	int offset3D = 10;
	// the selection beginning marker
	int selectionStart = -1;
	// the selection ending marker
	int selectionEnd = -1;
	
	Color selectionColor = null;
	
	// pixel size for the margins
	static final int MARGIN_TOP = 5;
	static final int MARGIN_BOTTOM = 5;
	static final int MARGIN_LEFT = 5;
	static final int MARGIN_RIGHT = 5;
	
	// size in pixel of the circle for the legend
	protected final static int LEGEND_MARKER_SIZE = 10;
	// size in pixel of the space between the circle in the legend and
	// the element name
	protected final static int LEGEND_MARKER_SPACING = 5;
	// size in pixel of the space between the element name the next marker in legend
	protected final static int LEGEND_NAME_SPACING = 10;
	
	/**
	 * These values index graphTypes and graphNames, so the three lists must stay in the same
	 * order.
	 */
	public final static int LINE_GRAPH = 0;
	public final static int LINE_GRAPH_3D = 1;
	public final static int BAR_GRAPH = 2;
	public final static int BAR_GRAPH_3D = 3;
	public final static int HISTOGRAM = 4;
	public final static int HISTOGRAM_3D = 5;
	public final static int PIE_CHART = 6;

	public final static int[] graphTypes = {LINE_GRAPH, LINE_GRAPH_3D,
											BAR_GRAPH, BAR_GRAPH_3D,
											HISTOGRAM, HISTOGRAM_3D,
											PIE_CHART};
	
	public final static String[] graphNames = {"Line graph", "Line Graph 3D", 
											   "Bar Graph", "Bar graph 3D",
											   "Histogram", "Histogram 3D",
										       "Pie Chart"};

	
	/**
	 * Draws the graph on the canvas
	 * @param gc
	 */
	public void drawGraph(GC gc) {
    	// redraw the graph
		// clean the canvas (fill with color)
		gc.setBackground(this.backgroundColor);
        // The legend and title text are drawn with this foreground.
        gc.setForeground(this.foregroundColor);
		// The legend has to be drawn before the indicators and the data, because it sets
		// legendHeight, the top limit of the plotting area.
		gc.fillRectangle(0, 0, pane.getCanvas().getClientArea().width, 
				pane.getCanvas().getClientArea().height);
		// draw the legend
		if (this.legendEnabled)
			this.drawLegend(gc);
		else
			this.legendHeight = MARGIN_TOP; // only the top margin
		// draw the vertical indicator
        if (this.graphType == LINE_GRAPH) {
            // Indicators are drawn before the data, so the data paints over the dotted grid lines.
            this.draw2DVerticalIndicators(gc);
        	// draw the data
        	if (this.totalElements > 0)
        		this.drawLineGraphData(gc);

        } else if (this.graphType == LINE_GRAPH_3D) {
            // Falls back to the flat grid when the segments are too narrow for 3D. The data method
            // then takes the flat path too, so the grid and the data stay consistent.
            if (is3DPossible())
                this.draw3DVerticalIndicators(gc);
            else
                this.draw2DVerticalIndicators(gc);
        	// draw the data
        	if (this.totalElements > 0)
        		this.drawLineGraphData(gc);

        } else if (this.graphType == PIE_CHART) {
        	// draw the data
        	if (this.totalElements > 0)
        		this.drawPieChartData(gc);

        } else if (this.graphType == HISTOGRAM) {
            this.draw2DVerticalIndicators(gc);
            // draw the data
            if (this.totalElements > 0)
                this.drawHistogramData(gc);

        } else if (this.graphType == HISTOGRAM_3D) {
            if (is3DPossible())
                this.draw3DVerticalIndicators(gc);
            else
                this.draw2DVerticalIndicators(gc);
            // draw the data
            if (this.totalElements > 0)
                this.drawHistogramData(gc);
        } else if (this.graphType == BAR_GRAPH) {
            this.draw2DVerticalIndicators(gc);
            // draw the data
            if (this.totalElements > 0)
                this.drawBarGraphData(gc);

        } else {      	
        	// BAR_GRAPH_3D and any unrecognised type value end up here.
        	if (is3DPossible())
        		this.draw3DVerticalIndicators(gc);
        	else
        		this.draw2DVerticalIndicators(gc);
        	// draw the data
        	if (this.totalElements > 0)
        		this.drawBarGraphData(gc);
        }
	}
	
	/**
	 * draw the legend on top of the screen. 
	 * @param gc
	 */
	protected void drawLegend(GC gc) {
		// Entries are laid out left to right and wrap to a new row when the next one would pass
		// the canvas width.
		int x = 5, y = 5;
		String text = null;
		Point textExtent = null;
		
		if (this.totalElements > 0) {
			for (int i = 0; i < this.totalElements; i ++) {
				
				// Rectangles are created on first draw and reused after that. Entries stay null
				// until the legend has been drawn once, and elementSelection skips null entries.
				if (this.legendPositions[i] == null)
					this.legendPositions[i] = new Rectangle(0, 0, 0, 0);
				
				// get the extent of the text to determine when it will exceed
				// the border of the canvas
				text = this.elementsNames[i];
				textExtent = gc.textExtent(text);
				// Each row is one text height tall. An entry that is wider than the canvas still
				// goes on its own row and is clipped.
				if (x + LEGEND_MARKER_SIZE +
					LEGEND_NAME_SPACING + textExtent.x >
					this.pane.getCanvas().getClientArea().width) {
					// if the name of the element does not fit in the screen
					// go to next line
					x = MARGIN_LEFT;
					y += textExtent.y;
				}
				
				// draw a marker on the left of the name of the element
				// to differentiate the element drawn on the graph
				this.legendPositions[i].x= x;
				this.legendPositions[i].y= y;
				
				// Disabled elements keep their name and their clickable area but get no colored
				// marker. This lets the user click to enable them again.
				if (this.elementsEnabled[i]) {
					gc.setBackground(this.elementsColors[i]);
					gc.fillOval(x, y, LEGEND_MARKER_SIZE, LEGEND_MARKER_SIZE);
				}
				
				x += LEGEND_MARKER_SIZE + LEGEND_MARKER_SPACING;
				gc.drawText(text, x , y, true);
				
				x += textExtent.x + LEGEND_NAME_SPACING;
				
				// The width includes the trailing LEGEND_NAME_SPACING, so the clickable area
				// reaches up to the next marker.
				this.legendPositions[i].width = x - this.legendPositions[i].x;
				this.legendPositions[i].height = gc.textExtent(text).y;
			}
			// save the height taken up by the legend
			this.legendHeight = y + textExtent.y ;
		} else {
			// With no elements, a placeholder is shown and no hit areas exist.
			text = "no element";
			gc.drawText(text, x , y, true);
			
			// save the height taken up by the legend
			this.legendHeight = y + gc.textExtent(text).y;
		}
        
		// draw the title of the graph on bottom of the legend
		if (this.title != null) {
			// The title is centered horizontally and placed under the last legend row, which
			// pushes the plotting area down.
			textExtent = gc.textExtent(this.title);
			x = this.pane.getCanvas().getClientArea().width / 2 -  textExtent.x/2; 
			gc.drawText(this.title, x, this.legendHeight, true);
			// save the height taken up by the legend
			this.legendHeight += textExtent.y ;
		}
	}
	
	/**
	 * draw the vertical indicators on both sides of the graph. 
	 * the vertical indicators is used to determine the value of the point in 
	 * the graph.
	 * @param gc
	 */
	protected void draw2DVerticalIndicators(GC gc) {
		// the max total height in pixel available for the graph.
		// this could be different than the size of the canvas since the
		// top and bottom margin should be taken into consiration
		int totalHeight = this.pane.getCanvas().getClientArea().height
			- this.legendHeight - MARGIN_BOTTOM; 
		// total incrementation depend on how many indicator you want.
		// we fixed it to 10
		int heightIncrement = Math.max(1, totalHeight / 10);
		// Integer division. With maxValue 95 each step is 9, so the labels read 0, 9, 18 … 90
		// rather than reaching 95.
		int valueIncrement = this.maxValue / 10;
		int value = 0;
		
		gc.setLineWidth(1);
		gc.setForeground(this.foregroundColor);
		gc.setLineStyle(SWT.LINE_DOT);
		
		// Lines step upward from the bottom margin, one tenth of the free height apart, until they
		// would enter the legend area.
		for (int y = this.pane.getCanvas().getClientArea().height - MARGIN_BOTTOM;
			 y >= this.legendHeight; y -= heightIncrement) {

			// draw the indicator line
			gc.drawLine(0, y, this.pane.getCanvas().getClientArea().width, y);

			String text = this.prefix + value + this.suffix;
			// A label is drawn only if it fits fully below the legend. The line itself is still
			// drawn.
			if (y - gc.textExtent(text).y > this.legendHeight) {
				//draw the value of the indicator on left side
				gc.drawText(text, MARGIN_LEFT, y - gc.textExtent(text).y, true);
				//draw the value of the indicator on right side
				gc.drawText(text, this.pane.getCanvas().getClientArea().width - gc.textExtent(text).x - MARGIN_RIGHT, y - gc.textExtent(text).y, true);
			}					
			value += valueIncrement;		
		}
		// Restores the solid style, so later drawing on the same GC is not dotted.
		gc.setLineStyle(SWT.LINE_SOLID);		
	}
	
	/**
	 * draw the vertical indicators on both sides of the graph in 3D. 
	 * the vertical indicators is used to determine the value of the point in 
	 * the graph.
	 * @param gc
	 */
	protected void draw3DVerticalIndicators(GC gc) {
		// The grid is drawn as a floor and back wall shifted up and right by the 3D depth. Each
		// value line runs diagonally from the front edge to the back wall, then across the wall.
		int offsetElement = getElementOffset();
		// the max total height in pixel available for the graph.
		// this could be different than the size of the canvas since the
		// top and bottom margin should be taken into consiration
		int totalHeight = this.pane.getCanvas().getClientArea().height
			- this.legendHeight - MARGIN_BOTTOM - offsetElement; 
		// total incrementation depend on how many indicator you want.
		// we fixed it to 10
		int heightIncrement = Math.max(1, totalHeight / 10);
		int valueIncrement = this.maxValue / 10;
		int value = 0;
		
		gc.setLineWidth(1);
		gc.setForeground(this.foregroundColor);
		
		int y = this.pane.getCanvas().getClientArea().height - MARGIN_BOTTOM;
		gc.setLineStyle(SWT.LINE_SOLID);
		// draw the left axis
		gc.drawLine(offsetElement, y - offsetElement, 
			offsetElement, this.legendHeight);
		// draw the bottom axis
		gc.drawLine(0, y, 
			this.pane.getCanvas().getClientArea().width, y);
		gc.setLineStyle(SWT.LINE_DOT);
						
		// Stops when the back-wall line would rise into the legend area.
		for (;y - offsetElement >= this.legendHeight; y -= heightIncrement) {
			// draw the indicator line
			gc.drawLine(0, y, 
				offsetElement, y - offsetElement);
			// draw the indicator line
			gc.drawLine(offsetElement, y - offsetElement, 
				this.pane.getCanvas().getClientArea().width,
				y - offsetElement);

			String text = this.prefix + value + this.suffix;
			if (y - gc.textExtent(text).y - offsetElement > this.legendHeight) {
				//draw the value of the indicator on left side
				gc.drawText(text, 
					MARGIN_LEFT + offsetElement, 
					y - gc.textExtent(text).y - offsetElement, 
					true);
				//draw the value of the indicator on right side
				gc.drawText(text, 
					this.pane.getCanvas().getClientArea().width - gc.textExtent(text).x - MARGIN_RIGHT, 
					y - gc.textExtent(text).y - offsetElement, 
					true);
			}					
			value += valueIncrement;
		}
		gc.setLineStyle(SWT.LINE_SOLID);
	}

	/**
	 * draw the data as a line graph, in 3D when possible.
	 * @param gc
	 */	
	protected void drawLineGraphData(GC gc) {
		// Reserves height for the depth of every ribbon when the 3D path is used.
		int offsetElement = getElementOffset();
		
		int totalPixels = this.pane.getCanvas().getClientArea().height - 
			MARGIN_BOTTOM - this.legendHeight - offsetElement;
		// Truncated to a multiple of 10 so the scale matches the ten indicator steps. For example,
		// 237 becomes 230.
		totalPixels = totalPixels / 10 * 10; // to make sure totalPixels is a multiple of 10
		int topPixel =  this.pane.getCanvas().getClientArea().height -
			MARGIN_BOTTOM - totalPixels;
		// Every ribbon starts at the baseline, so the first segment rises from zero.
		int i = this.pane.getCanvas().getClientArea().height - MARGIN_BOTTOM;
		// the y1 position on the graph
		int[] y1 = new int[totalElements];
		// the y2 position on the graph
		int[] y2 = new int[totalElements];
					
		// initiate the last position
		for(int element = 0; element < totalElements; element++)
			y1[element] = this.pane.getCanvas().getClientArea().height - MARGIN_BOTTOM;
		
        
        
		// Each step covers frequency pixels. The last range is clamped so getValue is never asked
		// past the last canvas pixel.
		for (int x = 0; x < this.pane.getCanvas().getClientArea().width - 1; x += frequency) {
			float value = 0, overall = 0;
			for(int element = 0; element < totalElements; element++) {
				// Element 0 gets the deepest shift and is drawn first. Later elements are drawn in
				// front of it with smaller shifts.
				offsetElement = offset3D * (totalElements - 1 - element);
				value = getValue(element, x, Math.min(x + frequency, this.pane.getCanvas().getClientArea().width - 1));
				if (this.elementsEnabled[element]) {
					// value / maxValue is a float division. With value 25, maxValue 100 and
					// totalPixels 200, y2 is topPixel + 150.
					y2[element] = topPixel + (totalPixels - (int)(totalPixels * (value / maxValue)));
					// make sure the element is draw in the range
					y2[element] = Math.min(Math.max(topPixel, y2[element]), this.pane.getCanvas().getClientArea().height - MARGIN_BOTTOM);
			        // A 3D segment is a parallelogram from (x, y1) to (x+frequency, y2), extruded
			        // by offset3D up and to the right.
			        if (is3DPossible()) {
			            int[] poly = new int[8]; 
			            // A segment that overlaps the selection is split. Pieces outside the
			            // selection keep the element color and the overlapping piece is filled
			            // with selectionColor.
			            if (selectionStart != -1 && selectionEnd != -1
			                    && x < selectionEnd
			                    && x + frequency > selectionStart) {
                            if (x < selectionStart
                                    && x + frequency > selectionStart) {
                                // Linear interpolation along the segment to where the selection
                                // starts. With y1 100, y2 60, frequency 20 and selectionStart x+5,
                                // this gives 100 + (-2 × 5) = 90.
                                int y_m2 = y1[element]
                                        + (int) (((float) (y2[element] - y1[element]) / frequency)
                                                * (selectionStart - x));
                                gc.setBackground(this.elementsColors[element]);
                                poly[0] = x + offsetElement;
                                poly[1] = y1[element] - offsetElement;
                                poly[2] = selectionStart + offsetElement;
                                poly[3] = y_m2 - offsetElement;
                                poly[4] = selectionStart + offset3D + offsetElement;
                                poly[5] = y_m2 - offset3D - offsetElement;
                                poly[6] = x + offset3D + offsetElement;
                                poly[7] = y1[element] - offset3D - offsetElement;
                                gc.fillPolygon(poly);
                            }
                            if (x < selectionEnd
                                    && x + frequency > selectionEnd) {
                                // The same interpolation at the selection end, for the piece that
                                // lies after the selection.
                                int y_m1 = y1[element]
                                        + (int) (((float) (y2[element] - y1[element]) / frequency)
                                                * (selectionEnd - x));
                                gc.setBackground(this.elementsColors[element]);
                                poly[0] = selectionEnd + offsetElement;
                                poly[1] = y_m1 - offsetElement;
                                poly[2] = x + offsetElement + frequency;
                                poly[3] = y2[element] - offsetElement;
                                poly[4] = x + frequency + offset3D + offsetElement;
                                poly[5] = y2[element] - offset3D - offsetElement;
                                poly[6] = selectionEnd + offset3D + offsetElement;
                                poly[7] = y_m1 - offset3D - offsetElement;
                                gc.fillPolygon(poly);
                            }

		                    gc.setBackground(this.selectionColor);
	                        // The selected piece spans from max(x, start) to min(x+frequency,
	                        // end). Its heights are interpolated at both ends.
	                        int y_m1 = y1[element]
	                                + (int) (((float) (y2[element] - y1[element]) / frequency)
	                                        * (Math.max(x, selectionStart) - x));
	                        int y_m2 = y1[element]
	                                + (int) (((float) (y2[element] - y1[element]) / frequency)
	                                        * (Math.min(x + frequency,
	                                                selectionEnd) - x));
	                        poly[0] = Math.max(x, selectionStart)
	                                + offsetElement;
	                        poly[1] = y_m1 - offsetElement;
	                        poly[2] = Math.min(x + frequency, selectionEnd)
	                                + offsetElement;
	                        poly[3] = y_m2 - offsetElement;
	                        poly[4] = Math.min(x + frequency, selectionEnd)
	                                + offset3D
	                                + offsetElement;
	                        poly[5] = y_m2 - offset3D - offsetElement;
	                        poly[6] = Math.max(x, selectionStart) + offset3D
	                                + offsetElement;
	                        poly[7] = y_m1 - offset3D - offsetElement;
	                        gc.fillPolygon(poly);
	                    } else {
	                        gc.setBackground(this.elementsColors[element]);
	                        gc.setForeground(this.foregroundColor);
	                        gc.setLineWidth(1);

	                        poly[0] = x + offsetElement;
	                        poly[1] = y1[element]- offsetElement;
	                        poly[2] = x + offsetElement + frequency;
	                        poly[3] = y2[element] - offsetElement;
	                        poly[4] = x + frequency + offset3D + offsetElement;
	                        poly[5] = y2[element] - offset3D - offsetElement;
	                        poly[6] = x + offset3D + offsetElement;
	                        poly[7] = y1[element] - offset3D - offsetElement;
	                        gc.fillPolygon(poly);
	                    }	
	                    // The outline always covers the whole segment, whatever fill pieces were
	                    // used.
	                    poly[0] = x + offsetElement;
                        poly[1] = y1[element]- offsetElement;
                        poly[2] = x + offsetElement + frequency;
                        poly[3] = y2[element] - offsetElement;
                        poly[4] = x + frequency + offset3D + offsetElement;
                        poly[5] = y2[element] - offset3D - offsetElement;
                        poly[6] = x + offset3D + offsetElement;
                        poly[7] = y1[element] - offset3D - offsetElement;
			            gc.drawPolygon(poly);
			        } else {
						gc.setForeground(this.elementsColors[element]);
			            gc.setLineWidth(this.lineThickness);
			            gc.drawLine(x, y1[element], x + frequency, y2[element]);
			        }
					// Only enabled elements advance. A disabled element keeps its previous y and
					// draws nothing.
					y1[element] = y2[element];
				}		
				overall += value / totalElements;
			}
		}
	}
	
	/**
	 * draw the data as a bar graph, in 3D when possible.
	 * @param gc
	 */	
	protected void drawBarGraphData(GC gc) {
		// Only one depth of offset3D is reserved, because bars are not stacked in depth.
		int totalPixels = this.pane.getCanvas().getClientArea().height - 
			MARGIN_BOTTOM - this.legendHeight - offset3D;
		totalPixels = totalPixels / 10 * 10; // to make sure totalPixels is a multiple of 10
		int topPixel =  this.pane.getCanvas().getClientArea().height -
			MARGIN_BOTTOM - totalPixels;
		int i = this.pane.getCanvas().getClientArea().height - MARGIN_BOTTOM;
		int elementsWidth;
		
		// Integer division. With frequency 20 and 3 elements each bar is 6 px, and the 2 px left
		// over form a gap. The setters keep frequency at least totalElements for BAR_GRAPH, so
		// bars are at least 1 px wide. BAR_GRAPH_3D requires at least 4 px before drawing in 3D.
		elementsWidth = frequency / totalElements;
		
		int[] poly = new int[12];
		
		for (int x = 0; x < this.pane.getCanvas().getClientArea().width - 1; x += frequency) {
			float value = 0, overall = 0;
				
			for(int element = 0; element < totalElements; element++) {
				value = getValue(element, x, Math.min(x + frequency, this.pane.getCanvas().getClientArea().width - 1));

				if (this.elementsEnabled[element]) {
					// Clamped only at the top. A value above maxValue is drawn at full height.
					int height = (int)(totalPixels * ( value / maxValue ));
				    // make sure the element is draw in the range
				    height = Math.min(height, totalPixels);
					
					gc.setBackground(this.elementsColors[element]);
					// The outlines use the background color, so adjacent faces stay distinct.
					gc.setForeground(this.backgroundColor);	
					
					if (is3DPossible()) {
						// Values below 0.01 in 3D, and below 1.0 in 2D, draw no bar.
						if (value >= 0.01) {
						    int x1 = x + elementsWidth*element;
						    int x2 = x1 + elementsWidth;
						    int x4 = x2 + offset3D;
						    int x3 = x4 - elementsWidth;
						    
						    int y1 = topPixel + totalPixels;
						    int y2 = y1 - offset3D;
						    int y3 = y1 - height;
						    // The top face is kept from rising into the legend.
						    int y4 = Math.max(y3 - offset3D, legendHeight);
						    
			            	// The six points are: front bottom left, front bottom right, back
			            	// bottom right, back top right, back top left, front top left.
			            	poly[0] = x1;
			            	poly[1] = y1;

			            	poly[2] = x2;
			            	poly[3] = y1;

			            	poly[4] = x4;
			            	poly[5] = y2;

			            	poly[6] = x4;
			            	poly[7] = y4;

			            	poly[8] = x3;
			            	poly[9] = y4;

			            	poly[10] = x1;
			            	poly[11] = y3;
			            	
		                    gc.setLineStyle(SWT.LINE_SOLID);
		                    gc.fillPolygon(poly);
		                    // These edge lines split the filled shape into front, side and top
		                    // faces.
		                    gc.drawLine(x1,y3, x3,y4);//extra seg
		                    gc.drawLine(x1,y1, x1,y3);//extra seg
		                    gc.drawLine(x2,y1, x2,y3);//extra seg
		                    gc.drawLine(x1,y3, x2,y3);//extra seg
		                    gc.drawLine(x2,y3, x4,y4);//extra seg
						}
					} else {
		                if (value >= 1.0f) {
                            gc.setLineStyle(SWT.LINE_SOLID);
                            gc.fillRectangle(x + elementsWidth * element, 
                                    topPixel + totalPixels
                                            - height,
                                    elementsWidth, height);
		                }
					}
				}		
				overall += value / totalElements;
			}
		}
	}
	
	/**
	 * draw the data as a stacked histogram, in 3D when possible.
	 * @param gc
	 */	
	protected void drawHistogramData(GC gc) {
		// The histogram stacks enabled elements in one column per segment, each column frequency
		// pixels wide.
		int totalPixels = this.pane.getCanvas().getClientArea().height - 
			MARGIN_BOTTOM - this.legendHeight - offset3D;
		totalPixels = totalPixels / 10 * 10; // to make sure totalPixels is a multiple of 10
		int topPixel =  this.pane.getCanvas().getClientArea().height -
			MARGIN_BOTTOM - totalPixels;
		int i = this.pane.getCanvas().getClientArea().height - MARGIN_BOTTOM;
		
		int[] poly = new int[12]; 
		
		for (int x = 0; x < this.pane.getCanvas().getClientArea().width - 1; x += frequency) {
			float value = 0, overall = 0;
			// The base of the next slice. It moves up by each enabled element's height, and
			// disabled elements take no space.
			int last_y = topPixel + totalPixels;
				
			for(int element = 0; element < totalElements; element++) {
                value = getValue(element, x, Math.min(x + frequency,
                        this.pane.getCanvas().getClientArea().width - 1));
                if (this.elementsEnabled[element]) {
                    int height = (int) (totalPixels * (value / maxValue));
                    // make sure the element is draw in the range
                    height = Math.min(height, totalPixels);
                                        
                    gc.setBackground(this.elementsColors[element]);
                    gc.setForeground(this.backgroundColor);

                    if (is3DPossible()) {

                        if (value >= 0.01) {
                            int x1 = x;
                            int x2 = x1 + frequency;
                            int x4 = x2 + offset3D;
                            int x3 = x4 - frequency;

                            // Each 3D slice sits on top of the previous one in the same column.
                            int y1 = last_y;
                            int y2 = y1 - offset3D;
                            int y3 = y1 - height;
                            int y4 = Math.max(y3 - offset3D, legendHeight);

                            poly[0] = x1;
                            poly[1] = y1;

                            poly[2] = x2;
                            poly[3] = y1;

                            poly[4] = x4;
                            poly[5] = y2;

                            poly[6] = x4;
                            poly[7] = y4;

                            poly[8] = x3;
                            poly[9] = y4;

                            poly[10] = x1;
                            poly[11] = y3;

                            gc.setLineStyle(SWT.LINE_SOLID);
                            gc.fillPolygon(poly);
                            gc.drawLine(x1, y3, x3, y4);// extra seg
                            gc.drawLine(x1, y1, x1, y3);// extra seg
                            gc.drawLine(x2, y1, x2, y3);// extra seg
                            gc.drawLine(x1, y3, x2, y3);// extra seg
                            gc.drawLine(x2, y3, x4, y4);// extra seg
                        }
                    } else {
                        if (value >= 1.0f) {
                            gc.setLineStyle(SWT.LINE_SOLID);
                            gc.fillRectangle(x, last_y - height,
                                    frequency, height);
                        }
                    }

                    last_y -= height;
                }
                overall += value / totalElements;
            }
		}
	}

	/**
	 * draw the data as a pie chart.
	 * @param gc
	 */	
	protected void drawPieChartData(GC gc) {	
				
		int totalPixels = this.pane.getCanvas().getClientArea().height - 
			MARGIN_BOTTOM - this.legendHeight;
		totalPixels = totalPixels / 10 * 10; // to make sure totalPixels is a multiple of 10
		int topPixel =  this.pane.getCanvas().getClientArea().height -
			MARGIN_BOTTOM - totalPixels;
		
		// The pie fits within half the canvas width and half the plot height.
		int max_width = this.pane.getCanvas().getClientArea().width * 1 / 2;
		int max_height = totalPixels * 1 / 2;
		// the pie must be no bigger than the maximum width
		int width = Math.min(max_width, max_height);
		// The height is half the width, which gives a flattened, tilted disc.
		int height = width / 2;
		
		// center the graph
		int x = ( this.pane.getCanvas().getClientArea().width - width) / 2; 
		// Centered vertically within the plot area.
		int y = topPixel + (totalPixels - height) / 2;
		
		int[] hangles = new int[totalElements];
		int next_hangle = 0;
    	float value = 0;
    	
     	// initialize the position of the legend on both side of 
    	// the graph
		int y1 = y + height/2;
		// Four label stacks, one beside each quadrant. The upper stacks grow upward and the lower
		// stacks grow downward from the horizontal center line.
		int x1 = x + width + 10; 
		int y2 = y + height/2;
		int x2 = x - 10;
		int y3 = y + height/2;
		int x3 = x - 10;
		int y4 = y + height/2;
		int x4 = x + width + 10;
		
		// draw the shadow of the graph
		gc.setBackground(this.foregroundColor);
		gc.setForeground(this.foregroundColor);
		// The rectangle plus an oval shifted 10 px down form the rim thickness. The background
		// oval then covers the top face.
		gc.fillRectangle(x, y + height / 2, width + 1, 10);
		gc.fillOval(x, y + 10, width, height);
		
		gc.setBackground(this.backgroundColor);
		gc.fillOval(x, y, width, height);
		
		for (int i = 0; i < totalElements; i ++) {
			// the value over the whole range
			value = getValue(i, 0, this.pane.getCanvas().getClientArea().width - 1);
			// Degrees of a full circle. With value 25 and maxValue 100 the slice is 90°. Slices
			// are cast to int, so they may not add up to exactly 360.
			hangles[i] = (int) (360 * value / this.maxValue);
			
			if (this.elementsEnabled[i]) {			
				gc.setBackground(this.elementsColors[i]);
				gc.setForeground(foregroundColor);				
				// SWT arcs start at 3 o'clock and run counter-clockwise.
				gc.fillArc(x, y, width, height, next_hangle, hangles[i]);
				
				// draw the value of the portion
				int p_x = x + width / 2 + (int) ((width / 2) * Math.cos(Math.toRadians(next_hangle + hangles[i] / 2)));
				// Uses the slice's middle angle. Sin is subtracted because screen y grows
				// downward.
				int p_y = y + height / 2 - (int) ((height / 2) * Math.sin(Math.toRadians(next_hangle + hangles[i] / 2)));
				// round the value
				String text = this.prefix + (float) (((int)(value*100)) / 100.0) + this.suffix;   
				Point textExtent = gc.textExtent(text);
				
				
				// determine the quadrant where this portion of the pie is placed
				if (p_x >= x + width / 2 && p_y <= y + height / 2) {
					// The marker uses the current background, which is the slice color.
					gc.fillOval(x1, y1 - textExtent.y, 10, 10);
					gc.drawText(text, x1 + LEGEND_MARKER_SIZE + LEGEND_MARKER_SPACING, y1 - textExtent.y, true);
					y1 -= textExtent.y;
				} else if (p_x <= x + width / 2 && p_y <= y + height / 2 ) {
					gc.fillOval(x2- textExtent.x - LEGEND_MARKER_SIZE - LEGEND_MARKER_SPACING, y2 - textExtent.y, 10, 10);
					gc.drawText(text, x2 - textExtent.x, y2 - textExtent.y, true);
					y2 -= textExtent.y;
				} else if (p_x <= x + width / 2 && p_y >= y + height / 2) {
					gc.fillOval(x3 - textExtent.x - LEGEND_MARKER_SIZE - LEGEND_MARKER_SPACING, y3, 10, 10);
					gc.drawText(text, x3- textExtent.x, y3, true);
					y3 += textExtent.y;
				} else {
					gc.fillOval(x4, y4, 10, 10);
					gc.drawText(text, x4 + LEGEND_MARKER_SIZE + LEGEND_MARKER_SPACING, y4, true);
					y4 += textExtent.y;
				}
				
				// Disabled slices do not advance the angle, so the enabled slices close up with no
				// gap.
				next_hangle += hangles[i];
			}
		}
	
	
		// draw the outline of the pie
		gc.setForeground(foregroundColor);
		gc.setLineWidth(1);
		gc.drawOval(x, y, width, height);
	}
	
	/**
	 * draw the range selection
	 * @param gc
	 */
	public void drawRangeSelection(GC gc) {
        // Shifted right by the 3D depth so the selection lines up with the back wall where the
        // data is drawn.
        int x1 = this.selectionStart + getElementOffset();
        int x2 = this.selectionEnd + getElementOffset();
		// A zero-width selection is drawn as a single line.
		if (x1 != x2) {
			gc.setBackground(this.selectionColor);
			gc.fillRectangle(x1, 0, x2 - x1, 
				this.pane.getCanvas().getClientArea().height
				- getElementOffset()
				- MARGIN_BOTTOM);
		}
		else {
			gc.setForeground(this.selectionColor);
			gc.setLineWidth(1);
			gc.drawLine(x1, 0, x2, 
				this.pane.getCanvas().getClientArea().height
				- getElementOffset() 
				- MARGIN_BOTTOM);
		}
	}
	
	/**
	 * draw a range marker with the given color
	 * @param gc
	 */
	public void drawRangeMarker(GC gc, int start, int end, Color color) {
        // Same layout as drawRangeSelection, but with a caller-given range and color.
        int x1 = start + getElementOffset();
        int x2 = end + getElementOffset();
		if (x1 != x2) {
			gc.setBackground(color);
			gc.fillRectangle(x1, 0, x2 - x1, 
				this.pane.getCanvas().getClientArea().height
				- getElementOffset()
				- MARGIN_BOTTOM);
		}
		else {
			gc.setForeground(color);
			gc.setLineWidth(1);
			gc.drawLine(x1, 0, x2, 
				this.pane.getCanvas().getClientArea().height
				- getElementOffset() 
				- MARGIN_BOTTOM);
		}
	}
	
	/**
	 * return the element which the mouse clicked on if 
	 * it clicked the legend. -1 otherwise
	 * @param e information about the event
	 */
	public int elementSelection(MouseEvent e) {
		// Only clicks above the plotting area can hit a legend entry. The bounds are strict, so a
		// click exactly on an edge misses.
		if (e.y < this.legendHeight) {
			for (int i = 0; i < this.totalElements; i ++) {
				if (this.legendPositions[i] != null
					&& e.y > this.legendPositions[i].y 
				    && e.y < this.legendPositions[i].y 
				    + this.legendPositions[i].height
				    && e.x > this.legendPositions[i].x 
				    && e.x < this.legendPositions[i].x 
				    + this.legendPositions[i].width)
				    return i;
			}
			return -1;
		}
		return -1;
	}
	
	/**
	 * return the value of the element
	 * @param element the instance of the current element
	 * @param start the beginning index
	 * @param end the ending index
	 */
	abstract public float getValue(int element, int start, int end);
	
	/**
	 * The arrays are reallocated only when the count changes. Reallocation drops all names, colors
	 * and flags, so setElement must then be called for every index.
	 */
	public void setTotalElements(int value) {
		if (value != this.totalElements) {
		    this.totalElements = value;
		    this.elementsNames = new String[value];
		    this.elementsColors = new Color[value];
		    this.elementsEnabled = new boolean[value];
		    this.legendPositions = new Rectangle[value];
		}
		// This keeps BAR_GRAPH bars at least 1 px wide, since the bar width is frequency /
		// totalElements.
		if (this.graphType == BAR_GRAPH && this.frequency < this.totalElements)
			this.frequency = this.totalElements;
	}
	
	/**
	 * index must be below totalElements.
	 */
	public void setElement(int index, String name, Color color, boolean enabled) {
		this.elementsNames[index] = name;
		this.elementsColors[index] = color;
		this.elementsEnabled[index] = enabled;
	}
	
	public void setGraphType(int type) {
		this.graphType = type;
		if (this.graphType == BAR_GRAPH && this.frequency < this.totalElements)
			this.frequency = this.totalElements;		
	}

	public int getGraphType() {
		return this.graphType;
	}
		
	public void setSuffix(String value) {
		this.suffix = value;
	}
	public void setPrefix(String value) {
		this.prefix = value;
	}
	
	public void setBackgrondColor(Color color) {
		this.backgroundColor = color;
	}	

	public void setforegrondColor(Color color) {
		this.foregroundColor = color;
	}		
	
	public void setMaxValue(int value) {
		this.maxValue = value;
	}	

	/**
	 * A frequency of zero or less would stop the drawing loops from advancing.
	 */
	public void setFrequency(int value) {
		this.frequency = value;
		if (this.graphType == BAR_GRAPH && this.frequency < this.totalElements)
			this.frequency = this.totalElements;
	}		
	
	public void setTitle(String value) {
		this.title = value;
	}	

	public void setLineThickness(int value) {
		this.lineThickness = value;
	}	
	
	/**
	 * Coordinates are canvas pixels before the 3D shift. -1 in either field means no selection.
	 */
	public void setSelection(int start, int end, Color color) {
		this.selectionStart = start;
		this.selectionEnd = end;
		this.selectionColor = color;
	}
	
	public void resetReslection() {
		this.selectionStart = -1;
		this.selectionEnd = -1;
		this.selectionColor = null;
	}

    /**
     * Checks the minimum pixel width per segment for each 3D type. Flat types always return false.
     */
    private boolean is3DPossible() {
        // check if there is enough room to draw the graph in 3D
        switch (getGraphType()) {
            case LINE_GRAPH_3D:
                if (this.totalElements > 0 && this.frequency >= 4)
                    return true;
                break;
            case BAR_GRAPH_3D:
                // Each bar must be at least 4 px wide. For example, frequency 12 with 3 elements
                // passes, but frequency 11 fails.
                if (this.totalElements > 0 && (this.frequency / this.totalElements) >= 4)
                    return true;
                break;
            case HISTOGRAM_3D:
                if (this.totalElements > 0 && this.frequency >= 5)
                    return true;
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * The line graph stacks one depth step per element. For example, 3 elements with offset3D 10
     * give 30. Bars and histograms use a single step. When 3D is not used, the offset is 0.
     */
    public int getElementOffset() {
        if (is3DPossible()) {
            if (graphType == BAR_GRAPH_3D || graphType == HISTOGRAM_3D)
                return offset3D;
            else
                return offset3D * totalElements;
        }
        return 0;
    }
}
