/*
 * Lets the user choose, in a dialog, which events to display, and applies that choice to the
 * active pane's trace filter applier. run fetches the applier, event provider and current filter
 * of the active pane and seeds the dialog with the provider and filter. If the dialog is
 * confirmed, it hands the resulting filter to the applier inside a filterStart and filterEnd pair.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterApplier;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.EventFilterDialog;

import org.eclipse.swt.widgets.Shell;

/**
 * Perform filtering events visualization action. This is custom filter because
 * it use users interaction events filtering parameters
 */
public class CustomEventFilterAction extends AbstractFilterApplierAction {
	public CustomEventFilterAction() {
		super("Custom Event Filter");
		setImageDescriptor(SystemProfilerUIPlugin.getDefault().getImageRegistry()
				.getDescriptor("CUSTOM_IMAGE"));
	}

	public void run() {
		ITraceFilterApplier applier = getFilterApplier();
		ITraceEventProvider provider = getEventProvider();
		ITraceFilter defaultFilter = getEventFilter();
		if (applier == null || provider == null || defaultFilter == null)
			return;
		Shell parent = SystemProfilerUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
		EventFilterDialog dlg = new EventFilterDialog(parent, "Custom Event Filter", provider, defaultFilter);
		dlg.setMessage("Select events to display");
		dlg.open();
		// dialog was cancelled
		if (dlg.getReturnCode() == 1)
			return;
		ITraceFilter newFilter = dlg.getFilter();
		// A dialog that is not cancelled can still return no filter, and nothing is applied then.
		if (newFilter == null)
			return;
		applier.filterStart();
		// Passing 2 as the last argument targets the event filter, where CustomElementFilterAction
		// passes 1 for owners.
		applier.adjustFilter(newFilter, 3, 2);
		applier.filterEnd();
	}
}
