package com.alrarix.tools.ide.SystemProfiler.ui.filters;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfoEvent;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * A page of the filter view, contributed through the FiltersUI extension point. It shows and
 * edits one kind of data of the active trace filter.
 */
public interface IFilterUI {

	/**
	 * Builds the page's controls; called once, before any other method.
	 */
	Composite createComposite(Composite parent, IWorkbenchWindow window);

	/**
	 * Bit mask of the filter changes this page follows.
	 */
	int getFilterType();

	/**
	 * The active filter changed; adjustmentType is a mask of the changed kinds.
	 */
	void updateFilter(ITraceFilter filter, int adjustmentType);

	/**
	 * The trace shown in the active editor, or null when no trace is active.
	 */
	void setTraceEventProvider(ITraceEventProvider provider);

	/**
	 * Selects everything on this page.
	 */
	void setFilterAll();

	/**
	 * Selects nothing on this page.
	 */
	void setFilterNone();

	/**
	 * Whether the page gets a tab in the filter view for the current trace.
	 */
	boolean isVisible();

	/**
	 * The active pane's information changed.
	 */
	void infoChanged(PaneInfoEvent e);
}
