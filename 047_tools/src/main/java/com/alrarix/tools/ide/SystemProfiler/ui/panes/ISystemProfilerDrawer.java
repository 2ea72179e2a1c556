package com.alrarix.tools.ide.SystemProfiler.ui.panes;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;

import org.eclipse.core.resources.IMarker;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Canvas;

/**
 * For each element the pane calls setup, then drawElementName, then drawGraphicData, passing the y
 * returned by drawElementName. Anything created in initialize is expected to be released in
 * dispose.
 */
public interface ISystemProfilerDrawer {
	/**
	 * Arrow and box shapes, numbered in sequence; they are values, not bit flags.
	 */
	public static final int NO_ARROW = 0;
	public static final int RIGHT_ARROW = 1;
	public static final int LEFT_ARROW = 2;
	public static final int UP_ARROW = 3;
	public static final int DOWN_ARROW = 4;
	public static final int SQUARE_PLUS = 5;
	public static final int SQUARE_MINUS = 6;

	/**
	 * A name to this drawer.
	 */
	public String getName();

	/**
	 * This is the first function that is called when a given drawer is asked to
	 * init itself.
	 * <p>
	 * This function should be used to created any resources that will need to
	 * be dispose of later one.
	 * 
	 * @param canvas
	 *            The canvas where the pane is drawing itself
	 */
	public void initialize(Canvas canvas, PaneInfo paneInfo);

	/**
	 * Asks what drawing should be done with this element.
	 * <p>
	 * This is a two steps process that will first call the pane
	 * <i>drawElementName()</i> function. This function should return the Y
	 * value where the graphic data should be drawn. Then the pane will call
	 * <i>drawGraphicData</i> to be able to draw it.
	 * 
	 * @param gc
	 *            The graphic context
	 * @param element
	 *            The element
	 */
	public void setup(GC gc, ITraceElement element);

	/**
	 * Function that will draw only the name of the trace element.
	 * 
	 * @param gc
	 *            The graphic context
	 * @param x
	 *            The x position where to start to draw the name if needed by
	 *            the drawer
	 * @param y
	 *            The y position where to start to draw the name
	 * @param lineNumber
	 *            The line number where to draw the name
	 * @return The y position of the next element
	 */
	public int drawElementName(GC gc, int x, int y, int lineNumber);

	/**
	 * Function that will draw the graphic data
	 * 
	 * @param gc
	 *            The graphic context
	 * @param x
	 *            The x position where to start to draw the data
	 * @param y
	 *            The y position where to start to draw the data. This is the Y
	 *            returned by the previous function
	 * @return The height needed to display the graphic data
	 */
	public int drawGraphicData(GC gc, int x, int y);

	/**
	 * Function that will draw the selected ranges for the element managed by
	 * this drawer
	 * 
	 * @param gc
	 *            The graphic context
	 * @param x
	 *            The x position where to draw
	 * @param y
	 *            The y position where to draw
	 * @param startCycle
	 *            The start cycle of the range
	 * @param endCycle
	 *            The end cycle of the range
	 * @param elementSelected
	 *            True if this element is selected
	 */
	public void drawRangeSelection(GC gc, int x, int y, long startCycle,
			long endCycle, boolean elementSelected);

	/**
	 * Function that will draw the range markers for the element managed by this
	 * drawer
	 * 
	 * @param gc
	 *            The graphic context
	 * @param x
	 *            The x position where to draw
	 * @param y
	 *            The y position where to draw
	 * @param markers
	 *            The list of IMarker to draw
	 * @param focused
	 *            True is the current marker is the focused one
	 */
	public void drawRangeMarkers(GC gc, int x, int y, IMarker[] markers,
			boolean focused, long cursorsLeft, long cursorsRight);

	/**
	 * Function that will draw the search markers for the element managed by this
	 * drawer
	 * 
	 * @param gc
	 *            The graphic context
	 * @param x
	 *            The x position where to draw
	 * @param y
	 *            The y position where to draw
	 * @param markers
	 *            The list of IMarker to draw
	 */
	public void drawSearchMarkers(GC gc, int x, int y, IMarker[] markers);

	/**
	 * Function that will draw the selection for the element managed by this
	 * drawer
	 * 
	 * @param gc
	 *            The graphic context
	 * @param x
	 *            The x position where to draw
	 * @param y
	 *            The y position where to draw
	 */
	public void drawSelection(GC gc, int x, int y);

	/**
	 * Function that will draw the graphic selection for the element managed by
	 * this drawer
	 * 
	 * @param gc
	 *            The graphic context
	 * @param selected
	 *            True if this element is selected
	 * @param elementHeight
	 *            The number of pixels for this element
	 */
	public void drawSelectionMarkers(GC gc, boolean selected, int elementHeight);

	/**
	 * Function that returns the number of pixels that this drawer need for a
	 * given level.
	 */
	public int getGraphicHeight(int level);

	/**
	 * Function that returns the number of pixels that this drawer needs for
	 * the element name.
	 */
	public int getElementNameHeight();

	/**
	 * Width in pixels taken by the element name column.
	 */
	public int getElementNameWidth();

	/**
	 * Width in pixels reserved for the expand/arrow marker before the name.
	 */
	public int getArrowWidth();

	/**
	 * Total height in pixels needed for this element, name and graphic together.
	 */
	public int getTotalHeight();

	/**
	 * Height in pixels needed for the graphic data over all its levels.
	 */
	public int getTotalGraphicHeight();

	/**
	 * Number of levels passed to getGraphicHeight.
	 */
	public int getNbrGraphicLevel();

	/**
	 * Asks to put some values into the tooltip.
	 * <p>
	 * As showing a tooltip have a performance cost, this will be called when
	 * needed. The pane will have defined if the tooltip will be shown. It is
	 * up to the drawer though to know what to do.
	 * 
	 * @param info
	 * @param me
	 */
	public void setGraphicTooltip(SystemProfilerPane.Mouse2ElementInfo info, MouseEvent me);

	/**
	 * Asks to put some values into the tooltip
	 * <p>
	 * As showing a tooltip have a performance cost, this will be called when
	 * needed. The pane will have defined if the tooltip will be shown. It is up
	 * to the drawer though to know what to do.
	 * 
	 * @param info
	 */
	public void setElementNameTooltip(SystemProfilerPane.Mouse2ElementInfo info);

	/**
	 * Asks this drawers to return the cycle for the given position
	 * <p>
	 * This is use to determine how to handle the range marker situation
	 * 
	 * @param info
	 * @param me
	 */
	public long getMouseCycle(SystemProfilerPane.Mouse2ElementInfo info, MouseEvent me);

	/**
	 * Releases whatever initialize created. The drawer should not be used afterwards.
	 */
	public void dispose();
}
