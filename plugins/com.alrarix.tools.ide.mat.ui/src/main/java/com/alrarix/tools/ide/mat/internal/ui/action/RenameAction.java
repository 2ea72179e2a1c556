/*
 * Action on a tree viewer that renames the one selected IMSession. updateSelection and canRename
 * enable it only for a single IMSession selection. run checks this again, asks for a non-blank
 * name with queryNewName, then calls session.rename inside a workspace operation driven by a
 * ProgressMonitorDialog. An MException from rename is wrapped in a CoreException, then in an
 * InvocationTargetException, which run unwraps to log it and show an error box. F2 without
 * modifiers, passed in through handleKeyReleased, starts the same run.
 */
package com.alrarix.tools.ide.mat.internal.ui.action;

import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.core.model.MException;
import com.alrarix.tools.ide.mat.ui.MATUIPlugin;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.ui.actions.SelectionListenerAction;

public class RenameAction extends SelectionListenerAction {

	public static String ID = MATUIPlugin.getUniqueIdentifier() + ".renameSession";

	TreeViewer fViewer;

	public RenameAction(TreeViewer viewer) {
		super("Rename...");
		fViewer = viewer;
		setToolTipText("Rename Session");
		setId(ID);
	}

	public void run() {
		IStructuredSelection selection = getStructuredSelection();
		int size = selection.size();
		if (size != 1)
			return;

		if (!canRename(selection))
			return;

		try {
			// canRename has just confirmed a single IMSession, so the cast holds. A cancelled
			// prompt or a blank name ends the action with no change.
			final IMSession session = (IMSession) selection.getFirstElement();
			final String newName = queryNewName(session.getName());
			if (newName == null || newName.trim().length() == 0)
				return;
			IRunnableWithProgress op = new IRunnableWithProgress() {

				public void run(IProgressMonitor monitor) throws InvocationTargetException {
					try {
						// IWorkspace.run batches the resource change notifications caused by the
						// rename into one notification when the operation ends.
						MATUIPlugin.getWorkspace().run(new IWorkspaceRunnable() {
							public void run(IProgressMonitor monitor) throws CoreException {
								monitor.beginTask("Renaming the session", 1);
								monitor.setTaskName(session.getName() + " --> " + newName);
								try {
									session.rename(newName, monitor);
								}
								catch (MException e) {
									throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.mat.ui",
											IStatus.ERROR, "", e));
								}
								finally {
									monitor.done();
								}
							}

						}, monitor);
					}
					catch (CoreException e) {
						throw new InvocationTargetException(e);
					}
				}

			};

			// With fork true the operation runs off the UI thread. With cancelable true the dialog
			// shows a Cancel button, whose monitor is the one passed on to rename.
			new ProgressMonitorDialog(fViewer.getControl().getShell()).run(true, true, op);
		}
		catch (InvocationTargetException e) {
			Throwable t = e.getTargetException();
			MATUIPlugin.getDefault().log(t);
			MessageDialog.openError(fViewer.getControl().getShell(), "Renaming Session Error", MessageFormat.format(
					"Internal Error: {0}", new Object[] { t.toString() }));
		}
		catch (InterruptedException e1) {}
	}

	String queryNewName(String oldName) {
		InputDialog dialog = new InputDialog(fViewer.getControl().getShell(), "Rename Session", "", oldName,
				new IInputValidator() {

					// Returning a message keeps OK disabled while the text is blank.
					public String isValid(String newText) {
						if (newText.trim().length() == 0)
							return "Name cannot be empty";
						return null;
					}
				});
		dialog.setBlockOnOpen(true);
		int result = dialog.open();
		if (result != InputDialog.OK)
			return null;
		return dialog.getValue();
	}

	public void handleKeyReleased(KeyEvent event) {
		if ((event.keyCode == SWT.F2) && (event.stateMask == 0) && isEnabled())
			run();
	}

	protected boolean updateSelection(IStructuredSelection selection) {
		if (super.updateSelection(selection))
			if (canRename(selection))
				return true;
		return false;
	}

	private boolean canRename(IStructuredSelection selection) {
		if (selection.size() == 1) {
			Object o = selection.getFirstElement();
			if (o instanceof IMSession)
				return true;
		}
		return false;
	}

}
