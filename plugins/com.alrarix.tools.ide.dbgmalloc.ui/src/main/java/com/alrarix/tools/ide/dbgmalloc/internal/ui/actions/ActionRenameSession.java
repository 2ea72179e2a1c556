/*
 * Renames the analysis session selected in a viewer. The action is enabled only when the selection
 * holds exactly one element and that element is an IAnalysisSession. When run, it prompts for a
 * name in an InputDialog filled with the current name. The rename then runs in a forked,
 * cancelable ProgressMonitorDialog, and the viewer is refreshed on the UI thread afterwards. A
 * CoreException is wrapped to leave the operation and unwrapped afterwards to show its status in
 * an ErrorDialog. Any other failure is logged and shown as text, and cancellation is ignored.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.actions;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.MemoryAnalysisUIPlugin;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.util.Util;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.SelectionListenerAction;

public class ActionRenameSession extends SelectionListenerAction {

	private StructuredViewer fViewer;

	/**
	 * Set as the action id in the constructor; built from the plugin's unique identifier plus a
	 * fixed suffix.
	 */
	public static String ACTION_ID = MemoryAnalysisUIPlugin.getUniqueIdentifier() + ".renameAnalysisSession";

	public ActionRenameSession(StructuredViewer viewer) {
		super(Messages.getString("ActionRenameSession.label")); //$NON-NLS-1$
		this.fViewer = viewer;
		setId(ACTION_ID);
	}

	public void run() {

		// Yields null when the first selected element is not a session, and also when the
		// selection is empty, so nothing happens.
		final IAnalysisSession session = getSelectedSession();
		if (session == null) {
			return;
		}
		final InputDialog dialog = new InputDialog(
				getShell(), 
				Messages.getString("ActionRenameSession.inputDialog.title"),  //$NON-NLS-1$
				Messages.getString("ActionRenameSession.inputDialog.message"),  //$NON-NLS-1$
				session.getName(), 
				null);
		
		// Cancel or closing the dialog returns here, so no rename is attempted.
		if (dialog.open() != Window.OK) {
			return;
		}
		
		try {
			IRunnableWithProgress op = new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException {
					try {
						session.rename(dialog.getValue(), monitor);
						
						// Refresh in UI thread
						getDisplay().syncExec(new Runnable() {
							public void run() {
								fViewer.refresh();
							}
						});
					} catch (CoreException e) {
						// IRunnableWithProgress.run may only throw InvocationTargetException, so
						// the CoreException is wrapped here and unwrapped again in the catch
						// below.
						throw new InvocationTargetException(e);
					}
				}
			};
			// The first argument forks the operation onto a worker thread; the second lets the
			// user cancel it.
			new ProgressMonitorDialog(getShell()).run(true, true, op);
		} catch (InvocationTargetException e) {
			Throwable t = e.getTargetException();
			if (t instanceof CoreException) {
				CoreException ce= (CoreException) t;
				IStatus status = ce.getStatus();
				ErrorDialog.openError(getShell(), 
					Messages.getString("ActionRenameSession.errorDialog.title"),  //$NON-NLS-1$
					ce.getLocalizedMessage(),
					status);
			} else {
				Util.log(t);
				MessageDialog.openError(getShell(), 
					Messages.getString("ActionRenameSession.errorDialog.title"),  //$NON-NLS-1$
					MessageFormat.format( Messages.getString("ActionRenameSession.errorDialog.message"),  //$NON-NLS-1$
					new String[] {t.toString()}));
			}
		} catch (InterruptedException e) {
			// cancelled by the user
		}
	}

	/*
	 * @see SelectionListenerAction#updateSelection(IStructuredSelection)
	 */
	protected boolean updateSelection(IStructuredSelection selection) {
		// Both the base class check and the single-session rule must pass for the action to be
		// enabled.
		return super.updateSelection(selection) && canRename();
	}

	private IAnalysisSession getSelectedSession() {
		IStructuredSelection selection= getStructuredSelection();
		IAnalysisElement element= (IAnalysisElement) selection.getFirstElement();
		if (!(element instanceof IAnalysisSession))
			return null;
		return (IAnalysisSession) element;
	}

	/**
	 * For example, two selected sessions give a size of 2 and return false, and an empty selection
	 * gives 0 and also returns false.
	 */
	private boolean canRename() {
		List sel= getStructuredSelection().toList();
		if (sel.size() != 1)
			return false;
		
		for (Iterator iter= sel.iterator(); iter.hasNext();) {
			Object element= iter.next();
			if (!(element instanceof IAnalysisSession))
				return false;
		}
		
		return true;
	}
	
	private Shell getShell() {
		return fViewer.getControl().getShell();
	}
	
	private Display getDisplay() {
		return fViewer.getControl().getDisplay();
	}
	
}
