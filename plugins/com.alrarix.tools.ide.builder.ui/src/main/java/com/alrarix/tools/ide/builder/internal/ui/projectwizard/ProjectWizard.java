/*
 * A two-page new-project wizard: first a project name and location page, then a target page where
 * the user either imports a build file or picks a platform. Finish is offered only from a
 * completed target page. If an import file was chosen, performFinish first parses it into a
 * scratch model to reject unusable files before anything is created. It then runs a runnable that
 * creates the project, builds its model through the overridable createModel hook, switches
 * perspective and opens project.bld. Errors from that run are reported in a message box, and
 * cancellation is silent.
 */
package com.alrarix.tools.ide.builder.internal.ui.projectwizard;

import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.core.utils.ImportXFS;
import com.alrarix.tools.ide.builder.core.utils.ProjectCreator;
import com.alrarix.tools.ide.builder.internal.core.BuilderModel;
import com.alrarix.tools.ide.builder.internal.ui.IfsImportWizardPage;
import com.alrarix.tools.ide.builder.internal.ui.views.ProjectsView;
import com.alrarix.tools.ide.builder.ui.SystemBuilderUIPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

public class ProjectWizard extends BasicNewResourceWizard {
	public static final String NAME_PAGE="name";		//$NON-NLS-1$
	public static final String TARGET_PAGE="target";	//$NON-NLS-1$
	public static final String IMPORT_PAGE="import";	//$NON-NLS-1$

	protected WizardNewProjectCreationPage projectPage;
	protected WizardTargetPage targetPage;

    protected IfsImportWizardPage importPage;

	public ProjectWizard() {
		super();
		// The container must supply a progress monitor, because performFinish passes its runnable
		// to the dialog's run method.
		setNeedsProgressMonitor(true);
	}

	/**
	 * @param creator
	 * @param monitor
	 * @return
	 */
	protected boolean createModel(ProjectCreator creator, IProgressMonitor monitor) {
		// The target page returns a non-null import file only when the import radio is selected,
		// so a generic model for the chosen CPU is created otherwise. Subclasses replace this
		// hook; the boolean result decides whether the runnable reports a failure.
		if (targetPage.getImportFile()!=null) {
			return creator.importIfsModel(new File(targetPage.getImportFile()),monitor);
		}
		return creator.createModel(targetPage.getTargetCpu(),null,null,null,monitor);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {

        // This check runs before the project exists. The model built here only tests the file and
        // is then discarded; the real import happens later in createModel.
        if (targetPage.getImportFile() != null)
        {
        	// This phase is done in order to verify that the import file is ok - with
        	// GUI for "user use"
        	InputStream s = null;
        	try
        	{
        		IBuilderModel model = new BuilderModel(this.projectPage.getProjectHandle());
        		
		        ImportXFS importer = new ImportXFS();
		        importer.setModel(model);
		        importer.setEnableTaskReporting(false);

		        String importFileName = targetPage.getImportFile();
		        s = new FileInputStream(importFileName);

		        // Now find name of model/project
		        importFileName = new Path(importFileName).lastSegment();
		        int nPos = importFileName.lastIndexOf('.');
		        if ( nPos > 0 )
		            importFileName = importFileName.substring(0,nPos);

		        importer.setName(importFileName);

	            importer.importIFS(s);

	            // The finally block closes the stream again on every path, including when
	            // importIFS throws before this line.
	            s.close();

                // The file counts as valid only if it yields at least one image and the first
                // image has a non-empty CPU architecture. Any exception, including I/O or parse
                // errors, ends in the same error box.
                IBuilderImage[] images = model.getImages();
                if ( images.length <= 0 || 
                     images[0].getCpuArch() == null ||
                     images[0].getCpuArch().equals("") //$NON-NLS-1$
                   )
                    throw new Exception("Invalid Model!"); //$NON-NLS-1$
        	} catch (Exception e1)
        	{
        		MessageBox mb = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
        		mb.setText("Correct file?"); //$NON-NLS-1$ 
        		mb.setMessage("The build file to import appears to be invalid, nothing was found to import."); //$NON-NLS-1$
        		mb.open();
        		// Returning false keeps the wizard open, so the user can pick another file.
        		return false;
        	} finally
        	{
        		if (s != null) {
        			try {
        				s.close();
        			} catch (Exception e2) {
        			}
        		}
        	}

        }

		// The steps run in a fixed order: the project must exist before its model is generated.
		// The cancel checks after each step turn a canceled monitor into InterruptedException,
		// which performFinish ignores.
		IRunnableWithProgress runner = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {

				IProject project = projectPage.getProjectHandle();
				IPath location = projectPage.getLocationPath();
				ProjectCreator creator = new ProjectCreator(project,
					location);
				// A null result from createProject means failure. The monitor state decides
				// whether it is reported as a cancel or as an error.
				if (creator.createProject(monitor) == null) {
					if (monitor.isCanceled()) {
						throw new InterruptedException();
					} else {
						throw new InvocationTargetException(new Exception(
							"Unable to create project.")); //$NON-NLS-1$
					}
				}
				if (!createModel(creator,monitor)) {
					if (monitor.isCanceled()) {
						throw new InterruptedException();
					} else {
						throw new InvocationTargetException(new Exception(
							"Unable to generate project.bld."));	 //$NON-NLS-1$
					}
				}
				if (monitor.isCanceled()) {
					throw new InterruptedException();
				}
				try {
					IWorkbench workbench = SystemBuilderUIPlugin.getDefault().getWorkbench();
					IWorkbenchWindow wb = SystemBuilderUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
					workbench.showPerspective("QNXSystemBuilderPerspective",wb); //$NON-NLS-1$
					IFile file = project.getFile("project.bld"); //$NON-NLS-1$
					// The editor is opened only if model creation actually produced project.bld.
					if (file.exists()) {
						IDE.openEditor( workbench.getActiveWorkbenchWindow().getActivePage(), 
							file, true);
					}
					// selected the "new" file
					try {
						// Any exception from selecting the file in the projects view is swallowed,
						// so it cannot fail the finish.
						ProjectsView view = ProjectsView.getView();
						if ( view != null ) 
							view.selectReveal(new StructuredSelection(file));
					} catch (Exception e) {
					}
				}
				catch (WorkbenchException e) {
					throw new InvocationTargetException(e);
				}
				if (monitor.isCanceled()) {
					throw new InterruptedException();
				}
			}
		};
		try {
			WizardDialog dialog = (WizardDialog) getContainer();
			// Setting fork to false runs the runnable on the UI thread, where the workbench calls
			// inside it are made.
			dialog.run(false /* fork */, true /* cancelable */, runner);
		} catch (InvocationTargetException e) {
			// This shows the message of the exception wrapped by the runnable, such as "Unable to
			// create project.".
			Throwable target = e.getTargetException();
			MessageBox mbox = new MessageBox(getShell(), SWT.OK
					| SWT.ICON_ERROR);
			mbox.setMessage(target.getMessage());
			mbox.open();
		} catch (InterruptedException e) {
			;
		}
		// Returns true even after an error or a cancel, so the wizard closes in those cases too.
		return true;
	}

	protected void addProjectPage() {
		projectPage = new WizardNewProjectCreationPage(NAME_PAGE);
		projectPage.setTitle("QNX System Builder"); //$NON-NLS-1$
		projectPage.setDescription("Create a new project."); //$NON-NLS-1$
		projectPage.setPageComplete(false);
		addPage(projectPage);
	}

	protected boolean getAllowImport() {
		return true;
	};

	protected void addTargetPage() {
		targetPage = new WizardTargetPage(TARGET_PAGE);
		targetPage.setTitle("QNX System Builder"); //$NON-NLS-1$
		targetPage.setDescription("Choose your target hardware."); //$NON-NLS-1$
		targetPage.setPageComplete(false);
		// This must be set before the page's controls are created, because createControl reads the
		// flag once to decide whether to build the import radios.
		targetPage.setAllowImport(getAllowImport());
		addPage(targetPage);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	public void addPages() {
		addProjectPage();
		addTargetPage();
	}

	/**
	 * The name page never allows finish, even if the target page is already complete; the user has
	 * to advance to the target page first.
	 */
	public boolean canFinish() {
		IWizardPage current = getContainer().getCurrentPage();		
		if ( current == projectPage ) {
	   	 	return false;
		}
		if ( current == targetPage && targetPage.isPageComplete() ) {
	   	 	return true;
		}
		return false;			
	}
}
