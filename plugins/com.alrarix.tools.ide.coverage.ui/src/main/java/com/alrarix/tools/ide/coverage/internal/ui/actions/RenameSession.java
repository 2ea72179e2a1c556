/*
 * Renames the single selected coverage session from the viewer's context. run asks for a new name
 * in a dialog prefilled with the current name, then calls session.rename inside a
 * ProgressMonitorDialog on a forked, cancellable thread and refreshes the viewer on the UI thread.
 * A CoreException from the rename is wrapped so it can leave the runnable, then unwrapped into an
 * error dialog showing its status; any other failure is logged and reported as an internal error.
 * Enablement follows the selection through updateSelection and canRename.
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
import org.eclipse.jface.window.Window;
import org.eclipse.ui.actions.SelectionListenerAction;

public class RenameSession extends SelectionListenerAction {

	protected CoverageViewer viewer;

	public static String ID = CoverageUIPlugin.getUniqueIdentifier() + ".renameCoverageSession";

	public RenameSession(CoverageViewer viewer) {
		super("Rename");
		setToolTipText("Rename Session");
		setId(ID);
		this.viewer = viewer;
	}

	public void run() {
		final ICoverageSession session = getSelectedSession();
		if (session == null) {
			return;
		}
		// The null validator lets any text through, including an empty name, so rename receives
		// whatever the user typed.
		InputDialog d = new InputDialog(viewer.getControl().getShell(), "Rename Coverage Session", "Enter a new name for this session", session.getName(), null);
		int rc = d.open();
		if (rc != Window.OK) {
			return;
		}
		// The anonymous runnable can only capture final locals, so the dialog is re-bound here.
		final InputDialog dialog = d;
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				try {
					session.rename(dialog.getValue(), monitor);
					// With fork set to true this code runs off the UI thread, so the widget
					// refresh goes through syncExec, which waits until the refresh is done.
					viewer.getControl().getDisplay().syncExec(new Runnable() {
						public void run() {
							viewer.refresh();
						}
					});
				}catch(CoreException e){
					// IRunnableWithProgress.run can only throw InvocationTargetException or
					// InterruptedException, so the CoreException is carried inside one.
					throw new InvocationTargetException(e);
				}
			}
		};
		try {
			new ProgressMonitorDialog(viewer.getControl().getShell()).run(true, true, op);
		} catch (InvocationTargetException e) {
			Throwable t = e.getTargetException();
			if(t instanceof CoreException){
				CoreException ce = (CoreException) t;
				IStatus s = ce.getStatus();
				ErrorDialog.openError(viewer.getControl().getShell(), "Rename Session Error", ce.getLocalizedMessage(), s);
			}else{
				CoverageUIPlugin.log(t);
				MessageDialog.openError(viewer.getControl().getShell(), "Rename Session Error", MessageFormat.format("Internal Error {0}", new Object[]{t.toString()}));
			}
		} catch (InterruptedException e) {
		}
	}

	/*
	 * @see org.eclipse.ui.actions.SelectionListenerAction#updateSelection(org.eclipse.jface.viewers.IStructuredSelection)
	 */
	protected boolean updateSelection(IStructuredSelection theSelection) {
		// The action is enabled only when the superclass accepts the selection and it holds
		// exactly one session.
		if (super.updateSelection(theSelection) && canRename()) {
			return true;
		}
		return false;
	}

	private ICoverageSession getSelectedSession(){
		// Only the first selected element is looked at; a non-session element yields null and run
		// does nothing.
		ICoverageElement o = (ICoverageElement)getStructuredSelection().getFirstElement();
		if(o instanceof ICoverageSession){
			return (ICoverageSession)o;
		}
		return null;
	}

	private boolean canRename() {
		List l = getStructuredSelection().toList();
		// The size check means the loop inspects exactly one element, so a multi-selection is
		// never renamable.
		if (l.size() == 1) {
			for (Iterator i = l.iterator(); i.hasNext();) {
				if (i.next() instanceof ICoverageSession) {
					return true;
				}
			}
		}
		return false;
	}

}
