/*
 * Toolbar action that resets filtering on the active stack's pane. It applies a freshly
 * constructed TraceFilter through the pane's filter applier, for element (owner) filtering, event
 * filtering, or both, as chosen at construction.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer;

import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterApplier;
import com.alrarix.tools.ide.SystemProfiler.core.filters.TraceFilter;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;

import org.eclipse.jface.action.Action;

public class ClearAllFiltersAction extends Action {
	boolean fClearEvents;
	boolean fClearElements;

	public ClearAllFiltersAction(boolean clearEvents, boolean clearElements) {
		super("Clear All Filters");
		setImageDescriptor(SystemProfilerUIPlugin.getDefault()
				.getImageRegistryEx().getImageDescriptor("TRASH_IMAGE"));
		fClearEvents = clearEvents;
		fClearElements = clearElements;
	}

	/**
	 * run
	 */
	public void run() {
		ITraceFilterApplier filterApplier = getFilterApplier();
		if (filterApplier == null)
			return;
		ITraceFilter filter = new TraceFilter();
		// Both adjustments sit between filterStart and filterEnd. The argument pairs 3, 1 and 3, 2
		// equal FiltersAction's FILTER_ACTION_EXCLUSIVE with FILTER_TYPE_ELEMENTS and with
		// FILTER_TYPE_EVENTS. With both flags false, only the start and end calls happen.
		filterApplier.filterStart();
		if (fClearElements)
			filterApplier.adjustFilter(filter, 3, 1);
		if (fClearEvents)
			filterApplier.adjustFilter(filter, 3, 2);
		filterApplier.filterEnd();

	}

	/**
	 * getFilterApplier
	 * 
	 * @return ITraceFilterApplier
	 */
	private ITraceFilterApplier getFilterApplier() {
		SystemProfilerEditor spei;
		// An exception from looking up the active editor yields null, which makes run a no-op.
		try {
			spei = SystemProfilerEditor.getActiveEditor();
		} catch (Exception e) {
			return null;
		}

		return spei.getActiveStack().getPaneInfo().getFilterApplier();
	}

	/**
	 * isEnabled
	 * 
	 * @return boolean
	 */
	public boolean isEnabled() {
		return true;
	}

}
