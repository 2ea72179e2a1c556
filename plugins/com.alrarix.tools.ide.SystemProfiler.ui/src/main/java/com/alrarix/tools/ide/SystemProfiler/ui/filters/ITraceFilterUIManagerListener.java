package com.alrarix.tools.ide.SystemProfiler.ui.filters;

import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterManager.TraceFilterDefinition;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterManagerListener;

import java.util.Collection;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * A listener for trace filter manager change events
 */
public interface ITraceFilterUIManagerListener extends ITraceFilterManagerListener {
	
	/**
	 * A new trace filter has been activated. 
	 * 
	 * @param newFilter
	 * @param oldFilter
	 */
	public void filterActivated(TraceFilterDefinition newFilter, TraceFilterDefinition oldFilter, IWorkbenchWindow window);
	
	/**
	 * The currently active trace filter has been modified. 
	 * 
	 * @param source the hint given to the ITraceFilter when the filter 
	 * 			was modified.
	 */
	public void activeFilterModified(Object source, int changeType, Collection<IWorkbenchWindow> windows);

	/**
	 * The locked state of the active trace filter has changed.
	 * 
	 * @param locked
	 * @param window
	 */
	public void activeFilterLockModified(boolean locked, IWorkbenchWindow window);
}
