package com.alrarix.tools.ide.SystemProfiler.ui.panes;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Canvas;

/**
 * Draws IPC for trace elements on a pane canvas. initialize receives the canvas, the pane info and
 * the element drawer. drawElementIPC is given the element's y position and the cycle range to
 * draw.
 */
public interface IIPCDrawer {

    /**
	 * <code>initialize</code>.
	 * 
	 * @param canvas a <code>Canvas</code> value
	 * @param paneInfo a <code>PaneInfo</code> value
	 * @param drawer a <code>ISystemProfilerDrawer</code> value
	 */
	public void initialize(final Canvas canvas, 
			final PaneInfo paneInfo, 
			final ISystemProfilerDrawer drawer);
	
	/**
	 * <code>drawElementIPC</code>.
	 * 
	 * @param gc a <code>GC</code> value
	 * @param element a <code>ITraceElement</code> value
	 * @param y an <code>int</code> value
	 * @param startCycle a <code>long</code> value
	 * @param endCycle a <code>long</code> value
	 */
	public void drawElementIPC(final GC gc, final ITraceElement element, 
			final int y, final long startCycle, final long endCycle);
	
	/**
	 * <code>dispose</code>.
	 */
	public void dispose ();
	
	/**
	 * <code>getName</code>.
	 * 
	 * @return a <code>String</code> value
	 */
	public String getName();

	/**
	 * <code>updateElementsPositions</code>.
	 */
	public void updateElementsPositions(GC gc);
}
