/*
 * Lets the user choose which events to show on the active stack's pane. run collects the pane's
 * filter applier, event provider and current filter, and opens an EventFilterDialog preset with
 * them. It then applies the filter the dialog returns inside a filterStart/filterEnd bracket.
 * Every lookup goes through the active editor and gives null if that lookup throws.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterApplier;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.EventFilterDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class CustomEventFilterAction extends Action {
	public CustomEventFilterAction() {
		super("Custom Event Filter");
		setImageDescriptor(SystemProfilerUIPlugin.getDefault()
				.getImageRegistryEx().getImageDescriptor("CUSTOM_IMAGE"));
	}

	/**
	 * run
	 */
	public void run() {
		ITraceFilterApplier filterApplier = getFilterApplier();
		ITraceEventProvider eventProvider = getEventProvider();
		ITraceFilter filter = getEventFilter();
		// If any one of the three is missing, the action returns before showing the dialog.
		if (filterApplier == null || eventProvider == null || filter == null)
			return;
		Shell shell = SystemProfilerUIPlugin.getDefault().getWorkbench()
				.getActiveWorkbenchWindow().getShell();

		EventFilterDialog efd = new EventFilterDialog(shell,
				"Custom Event Filter", eventProvider, filter);
		efd.setMessage("Select events to display");
		efd.open();
		// A CANCEL return code, or a null filter from the dialog, abandons the change.
		if (efd.getReturnCode() == Window.CANCEL)
			return;
		filter = efd.getFilter();
		if (filter == null)
			return;

		filterApplier.filterStart();
		// Mode 3 and type 2 equal FiltersAction's FILTER_ACTION_EXCLUSIVE and FILTER_TYPE_EVENTS;
		// the owner variant passes type 1 instead.
		filterApplier.adjustFilter(filter, 3, 2);
		filterApplier.filterEnd();

	}

	/**
	 * getEventProvider
	 * 
	 * @return ITraceEventProvider
	 */
	private ITraceEventProvider getEventProvider() {
		SystemProfilerEditor spei;
		try {
			spei = SystemProfilerEditor.getActiveEditor();
		} catch (Exception e) {
			return null;
		}
		return spei.getActiveStack().getPaneInfo().getEventProvider();
	}

	/**
	 * getEventFilter
	 * 
	 * @return ITraceFilter
	 */
	private ITraceFilter getEventFilter() {
		// The pane's current filter is handed to the dialog as its starting point.
		SystemProfilerEditor spei;
		try {
			spei = SystemProfilerEditor.getActiveEditor();
		} catch (Exception e) {
			return null;
		}
		return spei.getActiveStack().getPaneInfo().getFilter();
	}

	/**
	 * getFilterApplier
	 * 
	 * @return ITraceFilterApplier
	 */
	private ITraceFilterApplier getFilterApplier() {
		SystemProfilerEditor spei;
		try {
			spei = SystemProfilerEditor.getActiveEditor();
		} catch (Exception e) {
			return null;
		}
		return spei.getActiveStack().getPaneInfo().getFilterApplier();
	}
}
