/*
 * Implements a viewer action that merges or copies coverage sessions through the core coverage
 * model. Enablement comes from updateSelection, which runs the same canCombine check that run
 * repeats before it acts. When triggered, the action asks for a name in an input dialog and then
 * calls the model's combine inside a forked, cancelable progress dialog. A CoreException from the
 * model comes out wrapped in InvocationTargetException. It is then shown in a dialog whose wording
 * depends on whether a child status reports a resource out of sync.
 */
package com.alrarix.tools.ide.coverage.internal.ui.actions;

import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageUIPlugin;
import com.alrarix.tools.ide.coverage.internal.ui.views.CoverageViewer;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceStatus;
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

/**
 * Combines the selected sessions into a new session. Enabled only when all
 * selected elements are sessions sharing the same factory and project.
 */
public class CombineAction extends SelectionListenerAction {
	/**
	 * Action ID built from the plugin identifier; it is computed once, when the class is
	 * initialized.
	 */
	public static String ID = CoverageUIPlugin.getUniqueIdentifier() + ".combineCoverageSession"; 
	
	/**
	 * Viewer whose control supplies the shell for every dialog this action opens.
	 */
	protected CoverageViewer viewer;
	
	public CombineAction(CoverageViewer viewer) {
		super("Combine/Copy Sessions...");	
		setToolTipText("Combine/Copy Sessions");
		setId(ID);
		this.viewer = viewer;
	}
	
	/**
	 * Requires at least one element. Each later session is compared with the first by factory ID
	 * and project using equals. For example, sessions (f1, P), (f1, P), (f2, P) fail at the third
	 * on the factory ID. A single session skips the loop and matches, which is what lets one
	 * session be copied.
	 */
	private boolean checkMatchingSessions(ICoverageSession[] sessions) {
		String id = sessions[0].getFactoryID();
		IProject project = sessions[0].getSessionProject();
		for (int ii=1; ii<sessions.length; ++ii) {
			if (!sessions[ii].getFactoryID().equals(id) || !sessions[ii].getSessionProject().equals(project)) {
				return false;
			}
		}
		return true;
	}
	
	private boolean canCombine() {
		List list= getStructuredSelection().toList();
		// An empty selection is never combinable.
		if (list.size() <= 0) {
			return false;
		}
		// The type check runs before getSelectedSessions, because its toArray into an
		// ICoverageSession array would throw ArrayStoreException on any other element type.
		for (Iterator iter= list.iterator(); iter.hasNext();) {
			if (!(iter.next() instanceof ICoverageSession))
				return false;
		}
		
		if (!checkMatchingSessions(getSelectedSessions())) {
			return false;
		}
		
		return true;
	}
	
	private ICoverageSession[] getSelectedSessions() {
		return (ICoverageSession[]) getStructuredSelection().toList().toArray(new ICoverageSession[0]);	
	}

	public void run() {
		// canCombine is checked again here, so run does nothing when the current selection does
		// not qualify.
		if (canCombine()) {
			final ICoverageSession[] sessions = getSelectedSessions();
			// The dialog offers the first session's name as the default. A null result means the
			// user cancelled, and nothing is combined.
			final String name = getNewSessionName(sessions[0]);
			if (name == null) {
				return;
			}
			
			try {
				// IRunnableWithProgress.run may throw only InvocationTargetException or
				// InterruptedException, so the CoreException is wrapped here and unwrapped below.
				// pm.done runs even on failure.
				IRunnableWithProgress op= new IRunnableWithProgress() {
					public void run(IProgressMonitor pm) throws InvocationTargetException {
						try {
							CoverageCorePlugin.getDefault().getCoverageModel().combine(name, sessions, pm);
						} catch(CoreException e) {
							throw new InvocationTargetException(e);
						} finally {
							pm.done();
						}
				}};
						
				// The first true forks the work off the UI thread. The second true lets the user
				// cancel, which arrives as InterruptedException.
				new ProgressMonitorDialog(viewer.getControl().getShell()).run(true, true, op);

			} catch (InvocationTargetException e) {
				Throwable t = e.getTargetException();
				if (t instanceof CoreException) {
					CoreException ce= (CoreException)t;
					IStatus status= ce.getStatus();
					// Only the direct children of the status are scanned for OUT_OF_SYNC_LOCAL;
					// the top status and deeper descendants are not checked.
					IStatus[] statuses = status.getChildren();
					boolean outOfSync = false;
					for (int ii = 0; ii < statuses.length; ++ii) {
						if (statuses[ii].getCode() == IResourceStatus.OUT_OF_SYNC_LOCAL) {
							outOfSync = true;
							break;
						}
					}
					if (outOfSync) {
						ErrorDialog.openError(viewer.getControl().getShell(), "Combine/Copy Sessions Error", "Resource Out of sync from worksapce", status);
					}
					else {
						CoverageUIPlugin.errorDialog(viewer.getControl().getShell(), "Combine/Copy Sessions Error", "Internal Error", status);
					}
				} else {
					// Exceptions other than CoreException are logged, then shown with their
					// message text.
					CoverageUIPlugin.log(t);
					MessageDialog.openError(viewer.getControl().getShell(), "Combine/Copy Sessions Error", MessageFormat.format("Internal Error: {0}", t.getMessage()));
				}
			} catch (InterruptedException e) {
				// cancelled by user
			}
		}
		
	}
	
	private String getNewSessionName(ICoverageSession session) {
		InputDialog dialog = new InputDialog(viewer.getControl().getShell(), 
											 "Combine Coverage Session",
										     "Enter a name for the new session",
										     session.getName(),
										     null);
		final int res = dialog.open();
		if (res != Window.OK) {
			return null;
		}
		return dialog.getValue();
	}

	/**
	 * The returned value becomes the action's enabled state, so the action is enabled only when
	 * both the base check and canCombine pass.
	 */
	protected boolean updateSelection(IStructuredSelection selection) {
		if (!super.updateSelection(selection)) {
			return false;
		}
		if (!canCombine()) {
			return false;
		}
		return true;
	}
}
