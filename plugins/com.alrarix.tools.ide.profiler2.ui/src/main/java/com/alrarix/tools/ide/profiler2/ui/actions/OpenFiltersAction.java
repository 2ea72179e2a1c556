/*
 * Opens the execution time filters dialog for the given view when the action runs. The dialog is
 * parented on the shell the provider returns at that moment. Any exception while building or
 * opening it is logged through the plugin activator and does not reach the caller.
 */
package com.alrarix.tools.ide.profiler2.ui.actions;

import com.alrarix.tools.ide.profiler2.ui.Activator;
import com.alrarix.tools.ide.profiler2.ui.dialogs.ExecutionTimeFiltersDialog;
import com.alrarix.tools.ide.profiler2.ui.views.ExecutionTimeView;
import com.alrarix.tools.utils.ui.core.UtilsUIPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.IShellProvider;

public class OpenFiltersAction extends Action {

	private IShellProvider shellProvider;
	private ExecutionTimeFiltersDialog dialog;
	private ExecutionTimeView eview;

	public OpenFiltersAction(IShellProvider provider, ExecutionTimeView part) {
		shellProvider = provider;
		setText("Filters..."); //$NON-NLS-1$
		setImageDescriptor(UtilsUIPlugin.getImageDescriptor("icons/clcl16/filter.gif")); //$NON-NLS-1$
		this.eview = part;

	}

	public void run() {
		try {
			// A new dialog is built on every run, so the field only ever refers to the most recent
			// one.
			dialog = new ExecutionTimeFiltersDialog(shellProvider.getShell(), "Filters", eview);//$NON-NLS-1$
			dialog.open();
		} catch (Exception e) {
			Activator.getDefault().log(e);
		}
	}
}
