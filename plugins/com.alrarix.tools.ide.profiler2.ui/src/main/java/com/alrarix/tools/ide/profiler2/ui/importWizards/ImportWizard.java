/*
 * Eclipse import wizard that collects an import file and source-lookup settings on two pages, then
 * imports a profiling session in a background job. On finish it builds either an XmlImporter or an
 * ImportRawAction from the main page's choice. For raw imports, a cycle range selected in an open
 * SystemProfilerEditor showing the same file is passed along. The job runs the work, attaches the
 * source lookup director to raw sessions and switches to the profiler perspective. init must run
 * before addPages, since it creates both pages.
 */
package com.alrarix.tools.ide.profiler2.ui.importWizards;

import com.alrarix.tools.ide.SystemProfiler.ui.editor.ITimelineEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerITimelineEditorAdapter;
import com.alrarix.tools.ide.profiler2.core.input.ICoreRunnableWithProgress;
import com.alrarix.tools.ide.profiler2.core.input.XmlImporter;
import com.alrarix.tools.ide.profiler2.ui.Activator;
import com.alrarix.tools.ide.profiler2.ui.actions.ImportRawAction;
import com.alrarix.tools.ide.profiler2.ui.actions.UiRunnableDelegate;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public class ImportWizard extends Wizard implements IImportWizard {
	ImportWizardMainPage mainPage;
	ImportWizardSourceLookupPage sourceLookup;
	
	public ImportWizard(){
	}
	
	public boolean performFinish() {
		// Pages commit their widget state first, so the getters below return the values just
		// entered.
		mainPage.store();
		sourceLookup.performApply();
		final String fileName = mainPage.getImportFile().getPath();
		final boolean xml = mainPage.isImportXml();
		mainPage.saveWidgetValues();
		sourceLookup.saveWidgetValues();
		Object work;
		if (xml){
			work = new XmlImporter(new File(fileName));
		}else{
			final File binary = mainPage.getBinaryPath();
			IPath path = Path.fromOSString(binary.getPath());
			Map params = new HashMap();
			// Fills params only when the active editor shows this same file and has a non-empty
			// selected range; otherwise the map stays empty.
			populateSystemProfilerParams(mainPage.getImportFile().getPath(),params);			
			work = new ImportRawAction(fileName, path, mainPage.getLibFolderPaths(), null, params);	
		}
		Job job = new Job("Importing session") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Both kinds of work are run through the same delegate, which reports failures
					// as InvocationTargetException.
					new UiRunnableDelegate((ICoreRunnableWithProgress) work).run(monitor);
					// Only raw imports get the source lookup director, and only after run() has
					// completed so the action's session exists.
					if (!xml) {
						((ImportRawAction)work).getSession().setSourceLookup(sourceLookup.getSourceLookupDirector());
					}				
					// The job runs off the UI thread, so the perspective switch is posted to the
					// display thread.
					Activator.getStandardDisplay().asyncExec(new Runnable() {
						public void run() {
							IPerspectiveRegistry reg = PlatformUI.getWorkbench()
									.getPerspectiveRegistry();
							IPerspectiveDescriptor persDesc = reg
									.findPerspectiveWithId("com.alrarix.tools.ide.profiler2.ui.ProfilerPerspective");
							Activator
									.getDefault()
									.getWorkbench()
									.getActiveWorkbenchWindow()
									.getActivePage().setPerspective(persDesc);

						}
					});
					return Status.OK_STATUS;	
				} catch (InvocationTargetException e) {
					// The error dialog is posted to the UI thread, receiving the cause that the
					// delegate wrapped.
					Activator.getStandardDisplay().asyncExec(new Runnable() {
						public void run() {
							displayErrorDialog(e.getCause());
						}
					});
					// Returns CANCEL rather than an error status because the failure has already
					// been reported by displayErrorDialog.
					return Status.CANCEL_STATUS;
				} catch (InterruptedException e) {
					return Status.CANCEL_STATUS;	// opération interrompue
				}
			}};
			job.setUser(true);
			job.schedule();
		// Returns at once, so the wizard closes while the import job keeps running.
		return true;
	}

	/**
	 * Example: a selection from cycle 100 to 500 adds startTime=100 and endTime=500. A range whose
	 * start is not below its end adds nothing.
	 */
	private void populateSystemProfilerParams(String path, Map params){
		SystemProfilerEditor activeEditor = SystemProfilerEditor.getActiveEditor();
		if (activeEditor != null){
			IEditorInput input = activeEditor.getEditorInput();
			// The editor's file path must equal the import path; otherwise its selection belongs
			// to a different trace and is ignored.
			if ((input instanceof FileEditorInput) && ((FileEditorInput)input).getPath().equals(new Path(path)) ){
				SystemProfilerITimelineEditorAdapter adapter = (SystemProfilerITimelineEditorAdapter) activeEditor.getAdapter(ITimelineEditor.class);
				if (adapter != null){
					long start = adapter.getSelectedRange().getStartCycle();
					long end = adapter.getSelectedRange().getEndCycle();
					if (start < end){
						params.put("startTime", new Long(start));
						params.put("endTime", new Long(end));				
					}
				}
			}
		}
	}
	
	@Override
	public boolean performCancel() {
		// Saving is wrapped so a failing page only logs, and the cancel still proceeds.
		try{
			mainPage.saveWidgetValues();
			sourceLookup.saveWidgetValues();
		}catch (Exception e){
			Activator.getDefault().log(e);
		}
		return super.performCancel();
	}
	protected void displayErrorDialog(Throwable exception) {
		Throwable e = null;
		// Show the message on the dialog
		if (exception instanceof InvocationTargetException) {
			e = ((InvocationTargetException) exception).getCause();
		}
		if (e == null) {
			e = exception;
		}
		
		IWizardContainer container = getContainer();
		Shell shell;
		// When no wizard container is set, the dialog is parented to the active workbench window's
		// shell.
		if(container == null) {
			shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		} else {
			shell = container.getShell();
		}
		
		// A CoreException's IStatus is shown in full in an ErrorDialog; any other throwable shows
		// only its message text.
		if (e instanceof CoreException) {
			ErrorDialog err = new ErrorDialog(
					shell,
					Messages.ImportWizard_ErrorTitle,
					null, ((CoreException) e).getStatus(), IStatus.ERROR);
			err.open();
		} else {
			String message = e.getMessage();
			MessageDialog.openError(shell, Messages.ImportWizard_ErrorTitle, message);
		}
		// log for more information
		Activator.getDefault().log(e);
	}
	
	protected IRunnableContext getRunnableContext() {
		return getContainer();		
	}		
	
	/*
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */	
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle(Messages.ImportWizard_WindowTitle);
		setNeedsProgressMonitor(true);
		setForcePreviousAndNextButtons(true);
		// The pages are created here rather than in the constructor, because the main page needs
		// the workbench selection.
		mainPage = new ImportWizardMainPage(Messages.ImportWizard_Page1Title, selection);
		sourceLookup = new ImportWizardSourceLookupPage(Messages.ImportWizard_Page2Ttile);
	}


	@Override
	public void addPages() {
		super.addPages();
		// Page order fixes the wizard flow, with the file choice first and source lookup second.
		addPage(mainPage);
		addPage(sourceLookup);
	}
	
	
}
