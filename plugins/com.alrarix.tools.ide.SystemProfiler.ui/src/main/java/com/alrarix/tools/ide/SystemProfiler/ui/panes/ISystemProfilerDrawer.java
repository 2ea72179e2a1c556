package com.alrarix.tools.ide.SystemProfiler.ui.panes;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Canvas;

/**
 * Draws element names, graphic data, selections and markers for a pane. initialize takes the
 * canvas and pane info.
 */
public interface ISystemProfilerDrawer {

    /**
     * Arrow kinds are plain values from 0 to 6, not bit flags, so only one is used at a time.
     */
    public static final int NO_ARROW = 0;
    public static final int RIGHT_ARROW = 1;
    public static final int LEFT_ARROW = 2;
    public static final int UP_ARROW = 3;
    public static final int DOWN_ARROW = 4;
    public static final int SQUARE_PLUS = 5;
    public static final int SQUARE_MINUS = 6;

    /**
	 * <code>initialize</code>.
	 * 
	 * @param canvas a <code>Canvas</code> value
	 * @param paneInfo a <code>PaneInfo</code> value
	 */
	public void initialize(final Canvas canvas, 
			final PaneInfo paneInfo);
	
	/**
	 * <code>setup</code>.
	 * 
	 * @param gc a <code>GC</code> value
	 * @param element a <code>ITraceElement</code> value
	 */
	public void setup(final GC gc, final ITraceElement element);
	
	/**
	 * <code>drawElementName</code>.
	 * 
	 * @param gc a <code>GC</code> value
	 * @param x an <code>int</code> value
	 * @param y an <code>int</code> value
	 * @param h an <code>int</code> value
	 * @param selected a <code>boolean</code> value
	 * @return an <code>int</code> value
	 */
	public int drawElementName(final GC gc, final int x, final int y, 
			final int h, final boolean selected);
	
    /**
     * <code>drawGraphicData</code>.
     * 
     * @param gc a <code>GC</code> value
     * @param x an <code>int</code> value
     * @param y an <code>int</code> value
     * @param h an <code>int</code> value
     * @return an <code>int</code> value
     */
    public int drawGraphicData(final GC gc, final int x, final int y, final int h);
    
    /**
     * <code>drawRangeSelection</code>.
     * 
     * @param gc a <code>GC</code> value
     * @param x an <code>int</code> value
     * @param y an <code>int</code> value
     * @param startCycle a <code>long</code> value
     * @param endCycle a <code>long</code> value
     * @param enabled a <code>boolean</code> value
     */
    public void drawRangeSelection(final GC gc, final int x, final int y, 
    		final long startCycle, final long endCycle, final boolean enabled);
    
    /**
     * <code>drawRangeMarkers</code>.
     * 
     * @param gc a <code>GC</code> value
     * @param x an <code>int</code> value
     * @param y an <code>int</code> value
     * @param markers an <code>IMarker[]</code> value
     * @param enabled a <code>boolean</code> value
     * @param startCycle a <code>long</code> value
     * @param endCycle a <code>long</code> value
     */
    public void drawRangeMarkers(final GC gc, final int x, final int y, 
    		final IMarker[] markers, final boolean enabled, final long startCycle, 
    		final long endCycle);
    
    /**
     * <code>drawSearchResults</code>.
     * 
     * @param gc a <code>GC</code> value
     * @param x an <code>int</code> value
     * @param y an <code>int</code> value
     * @param events a <code>List<TraceEvent></code> value
     */
    public void drawSearchResults(final GC gc, final int x, final int y,
    		final List<TraceEvent> events);

    /**
     * <code>drawSelection</code>.
     * 
     * @param gc a <code>GC</code> value
     * @param x an <code>int</code> value
     * @param y an <code>int</code> value
     */
    public void drawSelection(final GC gc, final int x, final int y);

    /**
     * <code>drawSelectionMarkers</code>.
     * 
     * @param gc a <code>GC</code> value
     * @param enabled a <code>boolean</code> value
     * @param y an <code>int</code> value
     */
    public void drawSelectionMarkers(final GC gc, final boolean enabled, 
    		final int y);

    /**
     * <code>getGraphicHeight</code>.
     * 
     * @param level an <code>int</code> value
     * @return an <code>int</code> value
     */
    public int getGraphicHeight(final int level);

    /**
     * <code>getElementNameHeight</code>.
     * 
     * @return an <code>int</code> value
     */
    public int getElementNameHeight();

    /**
     * <code>getElementNameWidth</code>.
     * 
     * @return an <code>int</code> value
     */
    public int getElementNameWidth();

    /**
     * <code>getTotalHeight</code>.
     * 
     * @return an <code>int</code> value
     */
    public int getTotalHeight();

    /**
     * <code>getTotalGraphicHeight</code>.
     * 
     * @return an <code>int</code> value
     */
    public int getTotalGraphicHeight();

    /**
     * <code>getNbrGraphicLevel</code>.
     * 
     * @return an <code>int</code> value
     */
    public int getNbrGraphicLevel();
    
    /**
     * <code>setGraphicTooltip</code>.
     * 
     * @param info a <code>Mouse2ElementInfo</code> value
     * @param event a <code>MouseEvent</code> value
     * @return a <code>boolean</code> value
     */
    boolean setGraphicTooltip(SystemProfilerPane.Mouse2ElementInfo info, MouseEvent event);
    
    /**
     * <code>setElementNameTooltip</code>.
     * 
     * @param info a <code>Mouse2ElementInfo</code> value
     */
    void setElementNameTooltip(SystemProfilerPane.Mouse2ElementInfo info);
    
    /**
     * <code>getArrowWidth</code>.
     * 
     * @return an <code>int</code> value
     */
    public int getArrowWidth();
    
    /**
     * <code>getMouseCycle</code>.
     * 
     * @param info a <code>Mouse2ElementInfo</code> value
     * @param event a <code>MouseEvent</code> value
     * @return a <code>long</code> value
     */
    long getMouseCycle(SystemProfilerPane.Mouse2ElementInfo info, MouseEvent event);
    
    /**
     * <code>getName</code>.
     * 
     * @return a <code>String</code> value
     */
    public String getName();
    
	/**
	 * <code>dispose</code>.
	 */
	public void dispose ();
}
