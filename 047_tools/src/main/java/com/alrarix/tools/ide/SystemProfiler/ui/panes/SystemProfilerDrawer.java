package com.alrarix.tools.ide.SystemProfiler.ui.panes;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.profiling.ProfilingManager;
import com.alrarix.tools.ide.SystemProfiler.ui.DefaultColors;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;

/**
 * Abstract drawer for one trace element's pane: the name row with an optional arrow and icon,
 * selection and range highlights, range and search markers, and selection arrows. Cycle values
 * become x positions through convertor.
 */
public abstract class SystemProfilerDrawer implements ISystemProfilerDrawer {

	// Constants
	public static final int ARROW_SIZE = 8;
	public static final int SEARCH_MARKERS_SIZE = 10;

	// The drawing canvas
	protected Canvas canvas = null;

	// Graphic variables
	protected int yMiddle = 0;
	
	// System information
	protected PaneInfo paneInfo;
	protected CyclesConvertor convertor;

	// The corresponding element
	protected ITraceElement element = null;

	// Colors
	protected Color backgroundColor = null;
	protected Color foregroundColor = null;
	protected Color selectionColor = null;
	protected Color rangeSelectionColor = null;
	protected Color rangeMarkersColor = null;
	protected Color searchMarkersColor = null;
	/**
	 * Outline color for the boxed plus and minus signs in drawArrow.
	 */
	protected Color mediumGray = getMediumGray();

	// One outline color shared by all drawers
	private static Color sharedMediumGray = null;

	private static Color getMediumGray() {
		if (sharedMediumGray == null || sharedMediumGray.isDisposed()) {
			sharedMediumGray = new Color(Display.getDefault(), DefaultColors.MEDIUM_GRAY);
		}
		return sharedMediumGray;
	}

	// Blended colors for selected element in pane
	protected Color[] blendedColors = null;

	// The element name
	protected String elementName = null;
	protected Point elementNameExtent = null;
	protected Image elementIcon = null;

	/**
	 * Draw the pane name
	 * @param gc the graphic context
	 * @param x the x position of the graphic
	 * @param y the y position of the graphic
	 * @param arrow the arrow style to draw before the element name
	 * @return the height of the name
	 */
	public int drawElementName(GC gc, int x, int y, int arrow) {
		// Entry and exit are recorded in pairs. The method is identified by its name constant and
		// its parameter types.
		if (ProfilingManager.getProfilingManager().isProfiling()) {
			ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this, METHOD_NAME_drawElementName, METHOD_PARAMETERS_drawElementName));
		}
		// Draw the arrow (if any)
		if (arrow != 0) {
			// Centers the arrow on the name row, so a 14-pixel row puts it at y + 3. The text then
			// starts 12 pixels to the right: 8 for the arrow and a 4-pixel gap.
			drawArrow(gc, x, y + (getElementNameHeight() - ARROW_SIZE) / 2, arrow);
			x += ARROW_SIZE + ARROW_SIZE / 2;
		}

		// Draw the element name
		gc.setForeground(foregroundColor);
		if (elementIcon != null) {
			gc.drawImage(elementIcon, x, y);
			// Leaves a 3-pixel gap between icon and text.
			x += elementIcon.getBounds().width + 3;
		}
		gc.drawText(elementName, x, y, true);

		if (ProfilingManager.getProfilingManager().isProfiling()) {
			ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this, METHOD_NAME_drawElementName, METHOD_PARAMETERS_drawElementName));
		}
		// elementNameExtent is null until setElementName has run, so that call must come before
		// the name is drawn or measured.
		return getElementNameHeight();
	}

	private static final String METHOD_NAME_drawElementName = "drawElementName";//$NON-NLS-1$
	private static final Class[] METHOD_PARAMETERS_drawElementName = new Class[] { GC.class, int.class, int.class, int.class };

	/**
	 * Sets the name of the pane
	 * @param gc the graphic context
	 * @param name the new name of the pane
	 */
	protected void setElementName(GC gc, String name) {
		if (ProfilingManager.getProfilingManager().isProfiling()) {
			ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this, METHOD_NAME_setElementName, METHOD_PARAMETERS_setElementName));
		}
		elementName = name;
		// Measured with this gc's current font. Text drawn later in another font would not match
		// these extents.
		elementNameExtent = gc.textExtent(elementName);
		elementIcon = getElementIcon(element);
		if (ProfilingManager.getProfilingManager().isProfiling()) {
			ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this, METHOD_NAME_setElementName, METHOD_PARAMETERS_setElementName));
		}
	}

	private static final String METHOD_NAME_setElementName = "setElementName";//$NON-NLS-1$
	private static final Class[] METHOD_PARAMETERS_setElementName = new Class[] { GC.class, String.class };

	/**
	 * Set the name of the pane
	 * @param gc the graphic context
	 */
	protected void setElementName(GC gc) {
		if (ProfilingManager.getProfilingManager().isProfiling()) {
			ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this, METHOD_NAME_setElementName, METHOD_PARAMETERS_setElementName2));
		}
		setElementName(gc, element.getName());
		elementIcon = getElementIcon(element);
		if (ProfilingManager.getProfilingManager().isProfiling()) {
			ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this, METHOD_NAME_setElementName, METHOD_PARAMETERS_setElementName2));
		}
	}

	/**
	 * Shares the setElementName name constant. Only this parameter list tells the one-argument
	 * overload apart in profiling.
	 */
	private static final Class[] METHOD_PARAMETERS_setElementName2 = new Class[] { GC.class };

	/**
	 * Get the icon for an element
	 * @param element the element from which we want the icon
	 * @return the icon for the element, or null
	 */
	protected Image getElementIcon(ITraceElement element) {
		return null;
	}

	/**
	 * Return the height of the element name
	 * @return the height of the pane name
	 */	
	public int getElementNameHeight() {
		// Icon and text sit side by side, so height is the taller of the two and width is their
		// sum.
		if (elementIcon != null) return Math.max(elementNameExtent.y, elementIcon.getBounds().height);
		return elementNameExtent.y;
	}

	/**
	 * Return the width of the element name
	 * @return the width of the pane name
	 */
	public int getElementNameWidth() {
		if (elementIcon != null) return elementNameExtent.x + elementIcon.getBounds().width;
		return elementNameExtent.x;
	} 

	/**
	 * Return the total height occupied by the drawer
	 * @return the height of the drawer
	 */
	public int getTotalHeight() {
		return getTotalGraphicHeight() + getElementNameHeight();
	}
	
	/**
	 * Return the total height of all graphic levels
	 * @return the graphic height
	 */
	public int getTotalGraphicHeight() {
		int totalHeight = 0;
		for (int i = 0; i < getNbrGraphicLevel(); i++) {
			totalHeight += getGraphicHeight(i);
		}
		return totalHeight;
	}

	/**
	 * Draw the selection rectangle of the element
	 * @param gc the graphic context
	 * @param y the y position of the selection
	 * @param height the height of the selection
	 */
	public void drawSelection(GC gc, int y, int height) {
		gc.setBackground(selectionColor);
		gc.setForeground(selectionColor);
		gc.fillRectangle(canvas.getClientArea().x, y, canvas.getClientArea().width, height);
	}

	/**
	 * Draw the range selection for an element
	 * @param gc the graphic context
	 * @param y the y position of the selection
	 * @param maxHeight the height of the selection
	 * @param startCycle the start cycle of the selection
	 * @param endCycle the end cycle of the selection
	 * @param selected whether the element is currently selected
	 */
	public void drawRangeSelection(GC gc, int y, int maxHeight, long startCycle, long endCycle, boolean selected) {
		// blendedColors must hold four entries before a selected element is drawn. Index 0 is the
		// range selection and 1 a whole marker. Index 2 is a marker's part inside the range when
		// unselected, and 3 the same part when selected.
		if (selected)
			drawRangeSelection(gc, y, maxHeight, startCycle, endCycle, blendedColors[0]);
		else 
			drawRangeSelection(gc, y, maxHeight, startCycle, endCycle, rangeSelectionColor);
	}

	/**
	 * Draw the markers for the current range selection
	 * @param gc the graphic context
	 * @param y the y position of the markers
	 * @param maxHeight the height of the markers
	 * @param markers the markers to draw
	 */
	public void drawRangeMarkers(GC gc, int y, int maxHeight, IMarker[] markers, boolean selected, long rangeStart, long rangeEnd) {

		if (gc == null || markers == null) return;

		long startCycle = 0;
		long endCycle = 0;

		for (int i = 0; i < markers.length; i++) {

			// Start and end cycles are stored as hexadecimal strings, so "1f4" is cycle 500. A
			// missing or malformed attribute throws NumberFormatException, which skips that
			// marker. Markers lying wholly outside the visible cycle window are skipped.
			try {

				// Get the marker start and end cycles
				startCycle = Long.parseLong((String)markers[i].getAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.startcycle"), 16); //$NON-NLS-1$
				endCycle = Long.parseLong((String)markers[i].getAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.endcycle"), 16); //$NON-NLS-1$

				// Is the marker currently visible
				if (endCycle < paneInfo.getEventAccessor().getStartCycle() || startCycle > paneInfo.getEventAccessor().getEndCycle()) continue;

				// Draw the range marker
				if (rangeStart != -1 && rangeEnd != -1 && startCycle < rangeEnd && endCycle > rangeStart) {

					// Draw the part of the marker before the range
					if (startCycle < rangeStart && endCycle > rangeStart) {

						// A marker that overlaps the range is split into up to three parts. For a
						// marker over 100-300 and a range over 200-400, 100-200 gets the marker
						// color, nothing lies after, and 200-300 gets the inner color.
						if (selected) {
							drawRangeSelection(gc, y, maxHeight, startCycle, rangeStart, blendedColors[1]);
						} else {
							drawRangeSelection(gc, y, maxHeight, startCycle, rangeStart, rangeMarkersColor);
						}
					}

					// Draw the part of the marker after the range
					if (startCycle < rangeEnd && endCycle > rangeEnd) {

						if (selected) {
							drawRangeSelection(gc, y, maxHeight, rangeEnd, endCycle, blendedColors[1]);
						} else {
							drawRangeSelection(gc, y, maxHeight, rangeEnd, endCycle, rangeMarkersColor);
						}
					}

					// Draw the inner part of the marker
					if (selected) {
						// The inner part is clipped to the range on both sides.
						drawRangeSelection(gc, y, maxHeight, Math.max(startCycle, rangeStart), Math.min(endCycle, rangeEnd), blendedColors[3]);						
					} else {
						drawRangeSelection(gc, y, maxHeight, Math.max(startCycle, rangeStart), Math.min(endCycle, rangeEnd), blendedColors[2]);						
					}

				} else {
					// Reached when no range is set (either bound is -1) or the marker lies outside
					// the range. The whole marker then gets one color.
					if (selected) {
						drawRangeSelection(gc, y, maxHeight, startCycle, endCycle, blendedColors[1]);
					} else {
						drawRangeSelection(gc, y, maxHeight, startCycle, endCycle, rangeMarkersColor);
					}
				}

			} catch (NumberFormatException e) {
				// A bad marker is dropped silently and the remaining markers are still drawn.
				continue;
			} catch (CoreException e) {
				continue;
			}

		}

	}

	/**
	 * Draw the search markers for the element and its children
	 * @param gc the graphic context
	 * @param y the y position of the markers
	 * @param height the height of the markers
	 * @param markers the markers to draw
	 */
	public void drawSearchMarkers(GC gc, int y, int height, IMarker[] markers) {
		if (ProfilingManager.getProfilingManager().isProfiling()) {
			ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this, METHOD_NAME_drawSearchMarkers, METHOD_PARAMETERS_drawSearchMarkers));
		}

		// Draw the markers for the parent level
		drawSearchMarkers(gc, y, height, markers, element);

		// Draw the markers for the children level
		ITraceElement[] children = element.getChildren();
		// Null or empty children leave only the element's own markers.
		if (children != null && children.length > 0) {
			for (int i = 0; i < children.length; i++) {
				drawSearchMarkers(gc, y, height, markers, children[i]);
			}
		}

		if (ProfilingManager.getProfilingManager().isProfiling()) {
			ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this, METHOD_NAME_drawSearchMarkers, METHOD_PARAMETERS_drawSearchMarkers));
		}
	}

	private static final String METHOD_NAME_drawSearchMarkers = "drawSearchMarkers";//$NON-NLS-1$
	private static final Class[] METHOD_PARAMETERS_drawSearchMarkers = new Class[] { GC.class, int.class, int.class, IMarker[].class };
	
	/**
	 * Draw the search markers (private usage)
	 * @param gc the graphic context
	 * @param y the y position of the markers
	 * @param height the height of the markers
	 * @param markers the markers to draw
	 * @param element the element to test for marker location
	 */
	protected void drawSearchMarkers(GC gc, int y, int height, IMarker[] markers, ITraceElement element) {

		// Initialize information
		this.yMiddle = y + (height / 2);

		// Go through all the markers and draw them
		for (int i = 0; i < markers.length; i++) {

			// markers must not be null, and yMiddle is overwritten on each call. A marker is drawn
			// only if its event is owned by this element, as a circle of diameter height centered
			// on the event's cycle. The marker's own eventcycle only decides visibility.
			try {

				// Get the marker cycle value
				long cycle = Long.parseLong((String)markers[i].getAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.eventcycle"), 16); //$NON-NLS-1$

				// Is the marker visible currently
				if (cycle < paneInfo.getEventAccessor().getStartCycle() || cycle > paneInfo.getEventAccessor().getEndCycle()) continue;

				// Should we draw the marker for this element ?
				long index = Long.parseLong((String)markers[i].getAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.eventindex"), 16); //$NON-NLS-1$
				// The hex eventindex attribute selects the event. A null event or owner skips the
				// marker.
				TraceEvent event = paneInfo.getEventAccessor().getEventProvider().getEventByIndex(index);
				if (event == null || event.owner == null || !event.owner.equals(element)) continue;

				// Draw the marker itself
				int x1 = convertor.cycle2pixel(event.cycle) - height / 2;
				gc.setForeground(searchMarkersColor);
				gc.setLineWidth(1);

				gc.drawOval(x1, yMiddle - (height / 2), height, height);

			} catch (NumberFormatException e) {
				// The error is printed and the loop moves on to the next marker.
				e.printStackTrace();
			} catch (CoreException e) {
				e.printStackTrace();
			}

		}

	}
	
	/**
	 * Draw the range selection for the element
	 * @param gc the graphic context
	 * @param y the y position of the selection
	 * @param height the height of the selection
	 * @param startCycle the start cycle of the selection
	 * @param endCycle the end cycle of the selection
	 * @param color the color of the selection 
	 */
	public void drawRangeSelection(GC gc, int y, int height, long startCycle, long endCycle, Color color) {
		
		if (ProfilingManager.getProfilingManager().isProfiling()) {
			ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this, METHOD_NAME_drawRangeSelection, METHOD_PARAMETERS_drawRangeSelection));
		}
		// Exit is recorded before the early return so the profiling entry and exit stay paired.
		if (gc == null) {
			if (ProfilingManager.getProfilingManager().isProfiling()) {
				ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this, METHOD_NAME_drawRangeSelection, METHOD_PARAMETERS_drawRangeSelection));
			}
			return;
		}

		// Draw the range selection rectangle
		int x1 = convertor.cycle2pixel(startCycle);
		int x2 = convertor.cycle2pixel(endCycle);
		// A range narrower than one pixel would fill nothing, so it is drawn as a vertical line to
		// keep it visible.
		if (x1 != x2) {
			gc.setBackground(color);
			gc.fillRectangle(x1, y, x2 - x1, height);
		} else {
			gc.setForeground(color);
			gc.setLineWidth(1);
			gc.drawLine(x1, y, x2, y + height);
		}
		if (ProfilingManager.getProfilingManager().isProfiling()) {
			ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this, METHOD_NAME_drawRangeSelection, METHOD_PARAMETERS_drawRangeSelection));
		}
	}

	private static final String METHOD_NAME_drawRangeSelection = "drawRangeSelection";//$NON-NLS-1$
	private static final Class[] METHOD_PARAMETERS_drawRangeSelection = new Class[] { GC.class, int.class, int.class, long.class, long.class, Color.class };

	
	/**
	 * Draw the selection arrows for the events
	 * @param gc the graphic context
	 * @param type true to draw the "below" arrow markers, false for the "above" ones
	 * @param y the y position of the arrows
	 */
	public void drawSelectionMarkers(GC gc, boolean type, int y) {
		
		if (!paneInfo.getTimeRangeSelection().isSelection()) return;

		TraceEvent startEvent = paneInfo.getTimeRangeSelection().getStartEvent();
		TraceEvent endEvent = paneInfo.getTimeRangeSelection().getEndEvent();
		ITraceElement[] children = element.getChildren();

		// Draw arrow for the events of the parent pane
		Image image = null;
		if (type) {
			image = arrowMarkerBelow;
		} else {
			image = arrowMarkerAbove;
		}

		// Clamps y so an arrow below the canvas sits flush with the bottom edge. With a client
		// height of 200 and a 9-pixel image, y becomes 191.
		if (y > canvas.getClientArea().height) y = canvas.getClientArea().height - image.getBounds().height;

		// With children, arrows are drawn only for events owned by a child. The element's own
		// events are checked only when it has no children.
		if (children != null && children.length > 0) {

			for (int i = 0; i < children.length; i++) {
				if (startEvent.getOwner() != null && startEvent.getOwner().equals(children[i])) {
					gc.drawImage(image, convertor.cycle2pixel(startEvent.cycle) - image.getBounds().width / 2, y);
				}
				if (endEvent.getOwner() != null && endEvent.getOwner().equals(children[i])) {
					gc.drawImage(image, convertor.cycle2pixel(endEvent.cycle) - image.getBounds().width / 2, y);
				}
			}

		} else {

			if (startEvent.getOwner() != null && startEvent.getOwner().equals(element)) {
				gc.drawImage(image, convertor.cycle2pixel(startEvent.cycle) - image.getBounds().width / 2, y);
			}
			if (endEvent.getOwner() != null && endEvent.getOwner().equals(element)) {
				gc.drawImage(image, convertor.cycle2pixel(endEvent.cycle) - image.getBounds().width / 2, y);
			}
		}
	}

	// Maximum value for the arrow width: defines the size of all the arrows to draw
	public int getArrowWidth() {
		// Sets the size of the boxed plus and minus signs. Overriding it resizes them, while the
		// polygon arrows stay fixed at 8 pixels.
		return ARROW_SIZE;
	}

	/**
	 * Draw an arrow
	 * @param gc the graphic context to draw the arrow
	 * @param x the x coordinate of the arrow in the canvas
	 * @param y the y coordinate of the arrow in the canvas
	 * @param style the style of the arrow to draw
	 */
	protected void drawArrow(GC gc, int x, int y, int style) {

		int triangle[] = null;

		// fillPolygon paints with the background color, so the foreground color is set as the
		// background here.
		gc.setBackground(foregroundColor);
		// Styles are 1 right and 2 left. Styles 3 and 4 are polygons with their tip at the top and
		// bottom. Style 5 is a boxed plus and 6 a boxed minus. Any other value draws nothing, and
		// drawElementName passes 0 for no arrow.
		if (style == 1) {
			// Right arrow
			triangle = new int[] {
					x, y + 2,
					x + 4, y + 2,
					x + 4, y,
					x + 8, y + 4,
					x + 4, y + 8,
					x + 4, y + 4,
					x, y + 4
			};
			gc.fillPolygon(triangle);
		} else if (style == 2) {
			// Left arrow
			triangle = new int[] {
					x + 8, y + 2,
					x + 4, y + 2,
					x + 4, y,
					x, y + 4,
					x + 4, y + 8,
					x + 4, y + 4,
					x + 8, y + 4
			};
			gc.fillPolygon(triangle);
		} else if (style == 4) {
			triangle = new int[] {
					x, y + 4,
					x + 2, y + 4,
					x + 2, y,
					x + 4, y,
					x + 4, y + 4,
					x + 8, y + 4,
					x + 4, y + 8
			};
			gc.fillPolygon(triangle);
		} else if (style == 3) {
			triangle = new int[] {
					x, y + 4,
					x + 2, y + 4,
					x + 2, y + 8,
					x + 4, y + 8,
					x + 4, y + 4,
					x + 8, y + 4,
					x + 4, y,
			};
			gc.fillPolygon(triangle);
		} else if (style == 6) {
			// Boxed minus sign
			gc.setForeground(mediumGray);
			gc.drawRectangle(x, y, getArrowWidth(), getArrowWidth());
			gc.setForeground(foregroundColor);
			gc.drawLine(x, y + getArrowWidth() / 2, x + getArrowWidth(), y + getArrowWidth() / 2);
		} else if (style == 5) {
			// Boxed plus sign
			gc.setForeground(mediumGray);
			gc.drawRectangle(x, y, getArrowWidth(), getArrowWidth());
			gc.setForeground(foregroundColor);
			gc.drawLine(x, y + getArrowWidth() / 2, x + getArrowWidth(), y + getArrowWidth() / 2);
			gc.drawLine(x + getArrowWidth() / 2, y, x + getArrowWidth() / 2, y + getArrowWidth());
		}
	}

	/**
	 * These are field initializers, so each drawer takes the shared images from the plugin registry
	 * when it is constructed.
	 */
	protected Image arrowMarkerAbove = SystemProfilerUIPlugin.getDefault().getImageRegistry().get("ARROW_ABOVE"); //$NON-NLS-1$
	protected Image arrowMarkerBelow = SystemProfilerUIPlugin.getDefault().getImageRegistry().get("ARROW_BELOW"); //$NON-NLS-1$

}
