/*
 * Gives empty bodies for the three UI-manager callbacks, so a subclass overrides only the events
 * it needs. This non-abstract class defines no other listener methods, so
 * TraceFilterManagerListener supplies the filter add, remove, rename and modify callbacks.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.filters;

import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterManager.TraceFilterDefinition;
import com.alrarix.tools.ide.SystemProfiler.core.filters.TraceFilterManagerListener;

import java.util.Collection;

import org.eclipse.ui.IWorkbenchWindow;

public class TraceFilterUIManagerListener extends TraceFilterManagerListener implements ITraceFilterUIManagerListener {

	public void filterActivated(TraceFilterDefinition newFilter,
			TraceFilterDefinition oldFilter, IWorkbenchWindow window) {
	}

	public void activeFilterModified(Object source, int changeType, Collection<IWorkbenchWindow> windows) {
	}

	public void activeFilterLockModified(boolean state, IWorkbenchWindow window) {
	}

}
