/*
 * Imports gcc coverage data from local files into a new coverage session through a two-page
 * workbench import wizard. The workbench calls init, which keeps the current selection and asks
 * for a progress monitor; addPages then builds the main page from that selection, and the
 * reference/comment page from the main page. On finish, a session is created for the chosen
 * project, given that project plus the checked referenced projects and the comment, and started
 * inside the wizard container. Failures are reported in dialogs, and a session that found no
 * coverage files is deleted.
 */
package com.alrarix.tools.ide.coverage.internal.ui.gcc;

import com.alrarix.tools.ide.coverage.internal.core.gcc.LocalFileCollectionSession;
import com.alrarix.tools.ide.coverage.internal.core.gcc.SessionManager;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageUIPlugin;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

public class CoverageImportWizard extends Wizard implements IImportWizard {		
	
	private IStructuredSelection selection;
	private CoverageImportMainPage mainPage;
	private CoverageImportRefCommentPage refCommentPage;

	public CoverageImportWizard() {
		super();
	}
	
	/**
	 * Sets up the Wizard
	 */
	public void addPages() {
		super.addPages();
		// The page is built from the selection stored by init, so init must have run first, or the
		// page receives null.
		mainPage = new CoverageImportMainPage(selection);
		addPage(mainPage);
		// Built from mainPage, so it must be created after it. Page order here is the order the
		// wizard shows them.
		refCommentPage = new CoverageImportRefCommentPage(mainPage);
		addPage(refCommentPage);
	}
	
	public boolean performFinish() {
		try {										
			LocalFileCollectionSession session = SessionManager.getDefault().createLocalFileSession(mainPage.getProject(), mainPage.getSessionName());
			IProject[] refs = refCommentPage.getReferencedProject();
			// The main project goes first and the referenced projects follow it. With two
			// references, the array has length 3, with the references at indexes 1 and 2.
			IProject[] projects = new IProject[refs.length + 1];
			projects[0] = mainPage.getProject();
			if (refs.length > 0) {
				System.arraycopy(refs, 0, projects, 1, refs.length);
			}
			session.setCoverageProjects(projects);
			session.getCoverageSession().setComment(refCommentPage.getComment());
			try {
				// Runs forked and cancelable. The runnable wraps a CoreException from start in an
				// InvocationTargetException, which is unwrapped below.
				getContainer().run(true, true, new LocalGCCImportRunnable(session));
			} catch (InvocationTargetException e) {
				Throwable t = e.getTargetException();
				// A CoreException shows its own status. Any other throwable is logged and shown as
				// an internal error with its toString text.
				if (t instanceof CoreException) {
					CoverageUIPlugin.errorDialog(getShell(), "GCC Coverage Import Error", "Error importing gcc coverage data", ((CoreException)t).getStatus());					
				} else {
					CoverageUIPlugin.log(t);
					MessageDialog.openError(getShell(), "", MessageFormat.format("Internal Error ({0})", new Object[] {t.toString()}) );
				}
			} catch (InterruptedException e) {				
			}					
			// Reached after success, failure or cancel alike. A session that gathered zero files
			// is reported and then deleted, so no empty session is left behind.
			if (session.getNumFiles() == 0) {
				MessageDialog.openInformation(getShell(), "GCC Coverage Import", "No coverage file found");
				session.getCoverageSession().delete(null);
			}
		} catch (CoreException c) {
			CoverageUIPlugin.errorDialog(getShell(), "GCC Coverage Import Error", null, c.getStatus());
		}
		
		// Always true, so the wizard closes even after an error dialog.
		return true;
	}
	
	class LocalGCCImportRunnable implements IRunnableWithProgress {
		LocalFileCollectionSession lSession;
		public LocalGCCImportRunnable(LocalFileCollectionSession session) {
			lSession = session;
		}
		/**
		 * Adapts the session start to IRunnableWithProgress. Its run method can only throw
		 * InvocationTargetException, so a CoreException is wrapped.
		 */
		public void run(IProgressMonitor monitor) throws InvocationTargetException {
			try {
				lSession.start(monitor);
			} catch (CoreException e) {
				throw new InvocationTargetException(e);
			}
		}
	}

	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		this.selection = currentSelection;
		// Needed so the container has a progress area for the run call in performFinish.
		setNeedsProgressMonitor(true);
	}
	
}
