/*
 * The base for popup actions that start a profiler launch. The workbench passes in the active part
 * and the selection. Subclasses use getExecutable to pick a host binary and swtichToPerspective to
 * show the profiler perspective. Both helpers reach the shell or window through the part's site,
 * so setActivePart must have been called with a part.
 */
package com.alrarix.tools.ide.profiler.internal.ui.actions;

import com.alrarix.tools.ide.profiler.internal.ui.ProfilerUIPlugin;
import com.alrarix.tools.ide.profiler.ui.IProfilerUIConstants;

import java.io.IOException;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

/**
 * Base of the popup actions that start a profiler launch.
 */
public abstract class AbstractProfilerLaunchAction implements IObjectActionDelegate {

	private IWorkbenchPart fPart;
	private IStructuredSelection fSelection = StructuredSelection.EMPTY;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		fPart = targetPart;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// A selection that is not structured becomes EMPTY, so getSelection never returns null.
		fSelection = selection instanceof IStructuredSelection ? (IStructuredSelection) selection : StructuredSelection.EMPTY;
	}

	protected IWorkbenchPart getPart() {
		return fPart;
	}

	protected IStructuredSelection getSelection() {
		return fSelection;
	}

	/**
	 * Asks for the program on the host that matches the profiled one; null when none is chosen or
	 * it is no binary.
	 */
	protected IBinaryParser.IBinaryFile getExecutable() {
		FileDialog dialog = new FileDialog(getPart().getSite().getShell());
		// open returns null when the dialog is cancelled.
		String file = dialog.open();
		if (file == null)
			return null;
		// Errors from the default binary parser are logged and give the same null result as
		// cancelling.
		try {
			return CCorePlugin.getDefault().getDefaultBinaryParser().getBinary(new Path(file));
		} catch (CoreException e) {
			ProfilerUIPlugin.log(e);
		} catch (IOException e) {
			ProfilerUIPlugin.log(e);
		}
		return null;
	}

	protected void swtichToPerspective() {
		try {
			// A failure to show the perspective is only logged, and the caller is not told.
			PlatformUI.getWorkbench().showPerspective(IProfilerUIConstants.ID_PROFILER_PERSPECTIVE,
					getPart().getSite().getWorkbenchWindow());
		} catch (WorkbenchException e) {
			ProfilerUIPlugin.log(e);
		}
	}
}
