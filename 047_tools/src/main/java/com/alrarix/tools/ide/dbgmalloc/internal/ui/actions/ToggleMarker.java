/*
 * Defines an action that reports itself as always enabled and never checked. When run, it wraps
 * its work in a progress-monitored operation and hands that operation, an error message and the
 * value 1 to the inherited run helper.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.actions;

import com.alrarix.tools.ide.dbgmalloc.internal.ui.views.AnalysisSessionView;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class ToggleMarker extends AnalysisAction {

	protected boolean isEnabled(IAction action) {
		return true;
	}

	protected boolean isChecked(IAction action) {
		return false;
	}

	
	/*
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
String marker = null;
if (marker != null) {
	final AnalysisSessionView view = (AnalysisSessionView) getActivePart();
	getShell().getDisplay().asyncExec(
				new Runnable() {
					public void run() {
						view.getViewer().refresh(getSelectedElement());
					}
				}
	);
}

			}
		};
		run(op, "Error setting/unsetting marker.", 1);
	}

}
