/*
 * Renames the single coverage session selected in a coverage viewer. Enablement comes from
 * updateSelection and canRename, which accept only a selection of exactly one session. run asks
 * for the new name in an input dialog prefilled with the current one, then performs the rename in
 * a forked, cancelable progress dialog and refreshes the viewer on the display thread afterwards.
 * Failures come back wrapped in InvocationTargetException: a CoreException is shown with its
 * status, anything else is logged and reported as an internal error, and cancellation is ignored.
 */
package com.alrarix.tools.ide.coverage.internal.ui.actions;

import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageUIPlugin;
import com.alrarix.tools.ide.coverage.internal.ui.views.CoverageViewer;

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
import org.eclipse.ui.actions.SelectionListenerAction;

public class RenameSession extends SelectionListenerAction {
	/**
	 * Supplies the shell for every dialog here and is the viewer refreshed after a successful
	 * rename.
	 */
	protected CoverageViewer viewer;

	public static String ID = CoverageUIPlugin.getUniqueIdentifier()
			+ ".renameCoverageSession";

	public RenameSession(CoverageViewer viewer) {
		super("Rename");
		setToolTipText("Rename Session");
		setId(ID);
		this.viewer = viewer;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.actions.SelectionListenerAction#run()
	 */
	public void run() {
		// Null when the first selected element is not a session, in which case the action does
		// nothing.
		final ICoverageSession session = getSelectedSession();
		if (session == null)
			return;

		//ask for new name
		final InputDialog dialog = new InputDialog(viewer.getControl()
				.getShell(), "Rename Coverage Session",
				"Enter a new name for this session", session.getName(), null);
		int result = dialog.open();
		// Cancel or any result other than OK leaves the session unchanged; no validator was given,
		// so any text, an empty one included, is passed to rename.
		if (result != InputDialog.OK)
			return;

		try {
			IRunnableWithProgress op = new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException {
					try {
						session.rename(dialog.getValue(), monitor);
						// The dialog runs the operation forked, so this code is on a worker thread
						// and the viewer refresh has to be sent to the display thread; syncExec
						// waits for it before the operation ends.
						viewer.getControl().getDisplay().syncExec(
								new Runnable() {
									public void run() {
										viewer.refresh();
									}
								});
					} catch (CoreException e1) {
						// run(IProgressMonitor) may only throw InvocationTargetException or
						// InterruptedException, so the CoreException is wrapped here and unpacked
						// again in the outer catch.
						throw new InvocationTargetException(e1);
					}
				}
			};

			new ProgressMonitorDialog(viewer.getControl().getShell()).run(true,
					true, op);
		} catch (InvocationTargetException e) {
			Throwable t = e.getTargetException();
			if (t instanceof CoreException) {
				CoreException ce = (CoreException) t;
				IStatus status = ce.getStatus();
				ErrorDialog.openError(viewer.getControl().getShell(),
						"Rename Session Error", ce.getLocalizedMessage(),
						status);
			} else {
				//There's a serious error here, so log it!
				CoverageUIPlugin.log(t);
				MessageDialog.openError(viewer.getControl().getShell(),
						"Rename Session Error", MessageFormat.format(
								"Internal Error {0}", new Object[] { t
										.toString() }));
			}
		} catch (InterruptedException e) {
			//do nothing
		}
	}
	protected boolean updateSelection(IStructuredSelection selection) {
		return super.updateSelection(selection) && canRename();
	}

	private ICoverageSession getSelectedSession() {
		Object obj = ((ICoverageElement) getStructuredSelection()
				.getFirstElement());
		if (obj instanceof ICoverageSession)
			return (ICoverageSession) obj;
		else
			return null;
	}

	/**
	 * One selected element that is a session gives true; two selected sessions fail the size
	 * check, and one non-session element fails the loop.
	 */
	private boolean canRename() {
		List elements = getStructuredSelection().toList();
		//only one selected and it is a session
		if (elements.size() != 1)
			return false;
		for (Iterator it = elements.iterator(); it.hasNext();) {
			Object element = it.next();
			if (element instanceof ICoverageSession)
				continue;
			//any element that is not a session, return false
			return false;
		}
		return true;
	}

}
