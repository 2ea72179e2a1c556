/*
 * Draws one trace element's row in a profiler pane: its name line with an optional expand arrow
 * and icon, filled range selections, range markers read from workspace markers, circles at search
 * hits, and images at the ends of the time selection. setElementName(gc) fills the cached name,
 * text extent and icon, and it must run before drawElementName, getElementNameHeight or
 * getElementNameWidth, which read that cache. drawRangeMarkers records which marker covers each
 * pixel column, and getRangeMarker reads that map back for hit testing. The colour fields start
 * null here and must be assigned before drawing. dispose releases the gray colour, the two arrow
 * images and the label provider that this class creates.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.panes;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.ui.ElementLabelProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.utils.ui.chart.ChartEngine.DefaultColors;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;

/**
 * Base class for drawing capabilities.
 */
public abstract class SystemProfilerDrawer implements ISystemProfilerDrawer {

	/**
	 * Pixel size of arrow styles 1 to 4, whose polygons span an 8 by 8 box; also used to centre
	 * the arrow vertically on the name line.
	 */
	public static final int ARROW_SIZE = 8;

	public static final int SEARCH_MARKERS_SIZE = 10;

	public static final int DEFAULT_GRAPHIC_HEIGHT = 20;

	protected Canvas canvas = null;

	protected PaneInfo paneInfo;

	protected ITraceElement element = null;

	protected Color backgroundColor = null;

	protected Color foregroundColor = null;

	protected Color selectionColor = null;

	protected Color elementHighlightColor = null;

	protected Color rangeSelectionColor = null;

	protected Color rangeMarkersColor = null;

	protected Color searchMarkersColor = null;

	/**
	 * Allocated on the default display when the drawer is built; it outlines the plus and minus
	 * boxes and is released in dispose.
	 */
	protected Color mediumGray = new Color(Display.getDefault(),
			DefaultColors.MEDIUM_GRAY);

	/**
	 * Indices 0 to 3 are read: 0 for a selected range selection, 1 for selected marker parts
	 * outside the range, 2 and 3 for the overlap when unselected or selected, so the array needs
	 * at least four entries before those draws.
	 */
	protected Color[] blendedColors = null;

	// cached value
	protected String elementName = null;

	// cached value
	protected Point elementNameExtent = null;

	// cached value
	protected Image elementIcon = null;

	protected ElementLabelProvider elementLabelProvider = new ElementLabelProvider();

	/**
	 * Maps a pixel column to the marker drawn there; it is cleared and rebuilt on each
	 * drawRangeMarkers call.
	 */
	private Map<Integer, IMarker> rangeMarkerLocations = new HashMap<Integer, IMarker>();

	/**
	 * The extent is measured with the given GC, so that GC should carry the same font later used
	 * to draw the name.
	 */
	protected void setElementName(GC gc) {
		elementName = elementLabelProvider.getText(element);
		elementNameExtent = gc.textExtent(elementName);
		elementIcon = getElementIcon(element);
	}

	/**
	 * Draws left to right, moving x past each part: the arrow takes 12 px (8 px shape plus a gap),
	 * and the icon takes its width plus 3. With a 16 px name height, the arrow is placed at y +
	 * (16 - 8) / 2 = y + 4. The name height is returned so the caller can move down.
	 */
	public int drawElementName(GC gc, int x, int y, int arrow,
			boolean highlight) {
		if (arrow != 0) {
			drawArrow(gc, x, (y + (getElementNameHeight() - ARROW_SIZE) / 2),
					arrow);
			x += 12;
		}

		gc.setForeground(foregroundColor);
		if (highlight) {
			gc.setBackground(elementHighlightColor);
		}

		if (elementIcon != null) {
			gc.drawImage(elementIcon, x, y);
			x += elementIcon.getBounds().width + 3;
		}
		// Text is transparent unless highlighted, in which case its box is filled with
		// elementHighlightColor.
		gc.drawText(elementName, x, y, !highlight);

		return getElementNameHeight();
	}

	public int getTotalHeight() {
		return getTotalGraphicHeight() + getElementNameHeight();
	}

	/**
	 * Sums getGraphicHeight over each level that getNbrGraphicLevel reports; zero levels give 0.
	 */
	public int getTotalGraphicHeight() {
		int totalHeight = 0;
		for (int i = 0; i < getNbrGraphicLevel(); i++) {
			totalHeight += getGraphicHeight(i);
		}
		return totalHeight;
	}

	/**
	 * The name line is as tall as the taller of the text and the icon.
	 */
	public int getElementNameHeight() {
		if (elementIcon != null)
			return Math.max(elementNameExtent.y,
					elementIcon.getBounds().height);
		else
			return elementNameExtent.y;
	}

	/**
	 * Width is 4 px of padding, then the icon, a 3 px gap and the text; a 16 px icon with 50 px of
	 * text gives 73. The arrow offset is not included.
	 */
	public int getElementNameWidth() {
		if (elementIcon != null)
			return 4
					+ elementIcon.getBounds().width 
					+ 3
					+ elementNameExtent.x;
		else
			return 4
					+ elementNameExtent.x;
	}

	/**
	 * When both cycles map to the same pixel, a one-pixel diagonal line is drawn instead of an
	 * empty rectangle, so a zero-width range stays visible.
	 */
	public void drawRangeSelection(GC gc, int y, int height, long startCycle,
			long endCycle, Color color) {
		if (gc == null)
			return;
		int x1 = paneInfo.getCyclesConvertor().cycle2pixel(startCycle);
		int x2 = paneInfo.getCyclesConvertor().cycle2pixel(endCycle);

		if (x1 != x2) {
			gc.setBackground(color);
			gc.fillRectangle(x1, y, x2 - x1, height);
		} else {
			gc.setForeground(color);
			gc.setLineWidth(1);
			gc.drawLine(x1, y, x2, y + height);
		}
	}

	public void drawSearchResults(GC gc, int y, int height,
			List<TraceEvent> searchResults) {
		// Markers are drawn for the element itself and then for each direct child.
		drawSearchMarkers(gc, y, height, searchResults, element);
		ITraceElement[] children = element.getChildren();
		if (children != null && children.length > 0) {
			for (int i = 0; i < children.length; i++)
				drawSearchMarkers(gc, y, height, searchResults, children[i]);

		}
	}

	/**
	 * Each marker's start and end cycles are read as hex strings. A marker with a missing or
	 * malformed attribute, or whose getAttribute throws, is skipped. Markers that lie wholly
	 * outside the event accessor's cycle span are also skipped.
	 */
	public void drawRangeMarkers(GC gc, int y, int maxHeight,
			IMarker[] markers, boolean selected, long rangeStart, long rangeEnd) {
		rangeMarkerLocations.clear();
		if (gc != null && markers != null) {
			for (int i = 0; i < markers.length; i++) {

				try {
					long markerStart = Long
							.parseLong(
									(String) markers[i]
											.getAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.startcycle"),
									16);

					long markerEnd = Long
							.parseLong(
									(String) markers[i]
											.getAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.endcycle"),
									16);

					if (markerEnd < paneInfo.getEventAccessor().getStartCycle()
							|| markerStart > paneInfo.getEventAccessor()
									.getEndCycle())
						continue;

					int x1 = paneInfo.getCyclesConvertor().cycle2pixel(
							markerStart);
					int x2 = paneInfo.getCyclesConvertor().cycle2pixel(
							markerEnd);
					// Every column from x1 to x2 is mapped to this marker, so a later marker
					// overwrites an earlier one where they share columns.
					for (int j = x1; j <= x2; j++)
						rangeMarkerLocations.put(j, markers[i]);

					// With an active range (neither bound -1) that strictly overlaps the marker,
					// the marker is split into up to three parts. For marker 100–300 and range
					// 200–400, 100–200 gets the marker colour and 200–300 gets the overlap colour.
					if (rangeStart != -1 && rangeEnd != -1
							&& markerStart < rangeEnd && markerEnd > rangeStart) {
						if (markerStart < rangeStart && markerEnd > rangeStart) {
							if (selected)
								drawRangeSelection(gc, y, maxHeight,
										markerStart, rangeStart,
										blendedColors[1]);
							else
								drawRangeSelection(gc, y, maxHeight,
										markerStart, rangeStart,
										rangeMarkersColor);
						}

						if (markerStart < rangeEnd && markerEnd > rangeEnd) {
							if (selected)
								drawRangeSelection(gc, y, maxHeight, rangeEnd,
										markerEnd, blendedColors[1]);
							else
								drawRangeSelection(gc, y, maxHeight, rangeEnd,
										markerEnd, rangeMarkersColor);
						}

						// The overlap is clipped to the intersection; for the example above,
						// max(100,200)=200 to min(300,400)=300.
						if (selected)
							drawRangeSelection(gc, y, maxHeight, Math.max(
									markerStart, rangeStart), Math.min(markerEnd,
									rangeEnd), blendedColors[3]);
						else
							drawRangeSelection(gc, y, maxHeight, Math.max(
									markerStart, rangeStart), Math.min(markerEnd,
									rangeEnd), blendedColors[2]);
					} else {
						// With no active range, or no overlap, the whole marker gets a single
						// colour.
						if (selected)
							drawRangeSelection(gc, y, maxHeight, markerStart,
									markerEnd, blendedColors[1]);
						else
							drawRangeSelection(gc, y, maxHeight, markerStart,
									markerEnd, rangeMarkersColor);
					}
				} catch (NumberFormatException e) {
					continue;
				} catch (CoreException e) {
					continue;
				}
			}
		}
	}

	protected void drawSearchMarkers(GC gc, int y, int height,
			List<TraceEvent> searchResults, ITraceElement traceElement) {
		// The passed list is replaced by the markers paneInfo stores for this element; a null
		// result means nothing is drawn.
		searchResults = paneInfo.getElementSearchMarkers(traceElement);
		if (searchResults == null)
			return;
		int yMiddle = y + height / 2;
		for (TraceEvent event : searchResults) {
			try {
				// Each hit is a circle of diameter height, centred on the event's pixel and the
				// row's middle; with height 10 and the event at pixel 50, the oval starts at x 45.
				int x1 = paneInfo.getCyclesConvertor().cycle2pixel(
						event.getCycle())
						- height / 2;
				gc.setForeground(searchMarkersColor);
				gc.setLineWidth(1);
				gc.drawOval(x1, yMiddle - height / 2, height, height);

			} catch (Exception e) {
				// A failure on one event is printed and the remaining events are still drawn.
				e.printStackTrace();
			}
		}
	}

	public void drawRangeSelection(GC gc, int y, int maxHeight,
			long startCycle, long endCycle, boolean selected) {
		if (selected)
			drawRangeSelection(gc, y, maxHeight, startCycle, endCycle,
					blendedColors[0]);
		else
			drawRangeSelection(gc, y, maxHeight, startCycle, endCycle,
					rangeSelectionColor);
	}

	public void drawSelection(GC gc, int y, int height) {
		// fill the row with the selection color
		gc.setBackground(selectionColor);
		gc.setForeground(selectionColor);
		// Spans the canvas's whole client width regardless of the row's content.
		gc.fillRectangle(canvas.getClientArea().x, y,
				canvas.getClientArea().width, height);

	}

	/**
	 * Styles 1 to 4 draw a filled arrow, styles 5 and 6 draw a box with a plus
	 * or a minus sign.
	 */
	protected void drawArrow(GC gc, int x, int y, int style) {
		// Style 1 points right, 2 left, 3 up and 4 down; each is a seven-point polygon of shaft
		// and head filled in the foreground colour.
		gc.setBackground(foregroundColor);
		if (style == 1) {
			int[] triangle = new int[14];
			triangle[0] = x;
			triangle[1] = y + 2;
			triangle[2] = x + 4;
			triangle[3] = y + 2;
			triangle[4] = x + 4;
			triangle[5] = y;
			triangle[6] = x + 8;
			triangle[7] = y + 4;
			triangle[8] = x + 4;
			triangle[9] = y + 8;
			triangle[10] = x + 4;
			triangle[11] = y + 4;
			triangle[12] = x;
			triangle[13] = y + 4;
			gc.fillPolygon(triangle);
		} else if (style == 2) {
			int[] triangle = new int[14];
			triangle[0] = x + 8;
			triangle[1] = y + 2;
			triangle[2] = x + 4;
			triangle[3] = y + 2;
			triangle[4] = x + 4;
			triangle[5] = y;
			triangle[6] = x;
			triangle[7] = y + 4;
			triangle[8] = x + 4;
			triangle[9] = y + 8;
			triangle[10] = x + 4;
			triangle[11] = y + 4;
			triangle[12] = x + 8;
			triangle[13] = y + 4;
			gc.fillPolygon(triangle);
		} else if (style == 4) {
			int[] triangle = new int[14];
			triangle[0] = x;
			triangle[1] = y + 4;
			triangle[2] = x + 2;
			triangle[3] = y + 4;
			triangle[4] = x + 2;
			triangle[5] = y;
			triangle[6] = x + 4;
			triangle[7] = y;
			triangle[8] = x + 4;
			triangle[9] = y + 4;
			triangle[10] = x + 8;
			triangle[11] = y + 4;
			triangle[12] = x + 4;
			triangle[13] = y + 8;
			gc.fillPolygon(triangle);
		} else if (style == 3) {
			int[] triangle = new int[14];
			triangle[0] = x;
			triangle[1] = y + 4;
			triangle[2] = x + 2;
			triangle[3] = y + 4;
			triangle[4] = x + 2;
			triangle[5] = y + 8;
			triangle[6] = x + 4;
			triangle[7] = y + 8;
			triangle[8] = x + 4;
			triangle[9] = y + 4;
			triangle[10] = x + 8;
			triangle[11] = y + 4;
			triangle[12] = x + 4;
			triangle[13] = y;
			gc.fillPolygon(triangle);
		} else if (style == 5) {
			// Plus and minus boxes are sized by getArrowWidth rather than ARROW_SIZE directly, so
			// overriding getArrowWidth resizes them.
			gc.setForeground(mediumGray);
			gc.drawRectangle(x, y, getArrowWidth(), getArrowWidth());
			gc.setForeground(foregroundColor);
			gc.drawLine(x, y + getArrowWidth() / 2, x + getArrowWidth(), y
					+ getArrowWidth() / 2);
			gc.drawLine(x + getArrowWidth() / 2, y, x + getArrowWidth() / 2, y
					+ getArrowWidth());
		} else if (style == 6) {
			gc.setForeground(mediumGray);
			gc.drawRectangle(x, y, getArrowWidth(), getArrowWidth());
			gc.setForeground(foregroundColor);
			gc.drawLine(x, y + getArrowWidth() / 2, x + getArrowWidth(), y
					+ getArrowWidth() / 2);
		}
	}

	/**
	 * Both marker images are created from the plugin's image registry when the drawer is built and
	 * are owned by the drawer until dispose.
	 */
	protected Image arrowMarkerAbove = SystemProfilerUIPlugin.getDefault()
			.getImageRegistry().getDescriptor(
					"ARROW_ABOVE").createImage(
					Display.getDefault());

	protected Image arrowMarkerBelow = SystemProfilerUIPlugin.getDefault()
			.getImageRegistry().getDescriptor(
					"ARROW_BELOW").createImage(
					Display.getDefault());

	/**
	 * An image is drawn centred on the pixel of each selection endpoint event owned by this
	 * element or, when the element has children, by one of them. Nothing is drawn without a
	 * selection or when both endpoint events are null.
	 */
	public void drawSelectionMarkers(GC gc, boolean eventBelow, int y) {

		if (!paneInfo.getTimeRangeSelection().isSelection())
			return;

		Image image = eventBelow ? arrowMarkerBelow : arrowMarkerAbove;

		TraceEvent startEvent = paneInfo.getTimeRangeSelection()
				.getStartEvent();
		TraceEvent endEvent = paneInfo.getTimeRangeSelection().getEndEvent();

		if (startEvent == null && endEvent == null)
			return;

		// keep the marker inside the visible client area
		if (y > canvas.getClientArea().height)
			y = canvas.getClientArea().height - image.getBounds().height;

		ITraceElement[] children = element.getChildren();
		if (children != null && children.length > 0) {
			for (int i = 0; i < children.length; i++) {
				if (startEvent != null
						&& startEvent.getOwner() != null
						&& (startEvent.getOwner().equals(children[i]) || startEvent
								.getOwner().equals(element))) {
					gc
							.drawImage(
									image,
									paneInfo.getCyclesConvertor().cycle2pixel(
											startEvent.getCycle())
											- image.getBounds().width / 2, y);
				}
				if (endEvent != null
						&& endEvent.getOwner() != null
						&& (endEvent.getOwner().equals(children[i]) || endEvent
								.getOwner().equals(element))) {
					gc.drawImage(image, paneInfo.getCyclesConvertor()
							.cycle2pixel(endEvent.getCycle())
							- image.getBounds().width / 2, y);
				}
			}
		} else {
			// A leaf element shows only endpoints whose events it owns itself.
			if (startEvent != null && startEvent.getOwner() != null
					&& startEvent.getOwner().equals(element)) {
				gc.drawImage(image, paneInfo.getCyclesConvertor().cycle2pixel(
						startEvent.getCycle())
						- image.getBounds().width / 2, y);
			}

			if (endEvent != null && endEvent.getOwner() != null
					&& endEvent.getOwner().equals(element)) {
				gc.drawImage(image, paneInfo.getCyclesConvertor().cycle2pixel(
						endEvent.getCycle())
						- image.getBounds().width / 2, y);
			}
		}
	}

	public int getArrowWidth() {
		return ARROW_SIZE;
	}
	
	protected Image getElementIcon(ITraceElement traceElement) {
		return elementLabelProvider.getImage(traceElement);
	}

	/**
	 * Only resources created in this class are released; the assigned colours and blendedColors
	 * are not disposed here.
	 */
	public void dispose() {
		mediumGray.dispose();

		arrowMarkerAbove.dispose();
		arrowMarkerBelow.dispose();

		if (elementLabelProvider != null)
			elementLabelProvider.dispose();
	}

	/**
	 * Return true if this element can be on top of viewer hierarchy. Otherwise
	 * it have to have parent
	 */

	public abstract boolean isAllowedTop(ITraceElement element);

	/**
	 * Hit test against the columns from the last drawRangeMarkers call. When exact is false, it
	 * searches outward up to 5 px, checking right before left at each distance. For x=100 with
	 * markers at 97 and 103, distance 3 checks 103 first and returns that marker. It returns null
	 * when nothing is found.
	 */
	protected IMarker getRangeMarker(int x, boolean exact) {
		IMarker result = rangeMarkerLocations.get(x);

		if (result == null && !exact) {
			for (int i = 1; i <= 5 && result == null; i++) {
				result = rangeMarkerLocations.get(x + i);
				if (result == null)
					result = rangeMarkerLocations.get(x - i);
			}
		}
		return result;
	}

}
