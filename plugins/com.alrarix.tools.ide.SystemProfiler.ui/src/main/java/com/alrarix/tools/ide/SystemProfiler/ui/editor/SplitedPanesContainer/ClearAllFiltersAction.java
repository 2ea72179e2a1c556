package com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer;

import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterApplier;
import com.alrarix.tools.ide.SystemProfiler.core.filters.TraceFilter;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;

/**
 * Perform filtering items visualization action. Item can be element or
 * event. Current implementation clear filters for all elements and all
 * displayed events.
 */
public class ClearAllFiltersAction extends AbstractFilterApplierAction {
	/**
	 * These select which filters run() resets; both may be set.
	 */
	boolean fClearEvents;
	boolean fClearElements;
	public ClearAllFiltersAction(boolean clearEvents, boolean clearElements) {
		super("Clear All Filters");
		setImageDescriptor(SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("TRASH_IMAGE"));
		fClearEvents = clearEvents;
		fClearElements = clearElements;
	}

	public void run(){
		ITraceFilterApplier applier = getFilterApplier();
		if(applier == null)
			return;
		// One new, empty TraceFilter serves both adjustments.
		ITraceFilter newFilter = new TraceFilter();
		// Both adjustments go inside a single filterStart/filterEnd pair.
		applier.filterStart();
		// the last argument selects the element (1) or event (2) filter
		if(fClearElements)
			applier.adjustFilter(newFilter, 3, 1);
		if(fClearEvents)
			applier.adjustFilter(newFilter, 3, 2);
		applier.filterEnd();
	}

	/**
	 * Always enabled, even with no active pane; run() then returns without doing anything.
	 */
	public boolean isEnabled(){
		return true;
	}
}
