/*
 * Creates a project from a template. setInitializationData resolves the template from the
 * newWizards initialization data, creates its generators and panels, and lets each generator write
 * defaults into the shared model. The single page puts the template's panels under the name and
 * location fields and validates both together. performFinish copies panel values into the model
 * and creates and opens the project in a workspace operation, where the generators fill it in list
 * order. It then adds working sets, schedules any jobs left in the model, reveals and opens the
 * chosen file, and updates the perspective from the kept configuration element.
 */
package com.alrarix.tools.ide.project.ui;

import com.alrarix.tools.ide.project.ui.model.IProjectGenerator;
import com.alrarix.tools.ide.project.ui.model.IProjectWizardPanel;
import com.alrarix.tools.ide.project.ui.model.NewProject;
import com.alrarix.tools.model.AnnotationModel;
import com.alrarix.tools.model.storage.MapOfMapsModel;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;
import org.osgi.framework.FrameworkUtil;

/**
 * New project wizard of one template of the projectTemplates extension point (its id is the
 * class's initialization data in the newWizards entry): the project name and location, the
 * template's panels and working sets on one page; the template's generators, in order, fill the
 * model's defaults and make the contents.
 */
public class NewProjectWizard extends Wizard implements INewWizard, IExecutableExtension {

	/**
	 * Kept so that performFinish can pass it to updatePerspective, which reads perspective
	 * settings from this element.
	 */
	private IConfigurationElement config;
	private ProjectTemplate template;
	private List<IProjectGenerator> generators;
	private List<IProjectWizardPanel> panels;
	/**
	 * The only channel between generators, panels and the wizard. It holds the generators'
	 * defaults, then the panel values set at finish, and is read by createProjectContents and by
	 * performFinish.
	 */
	private final AnnotationModel model = new MapOfMapsModel();
	private IWorkbench workbench;
	private IStructuredSelection selection;
	private Page page;

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		this.config = config;
		template = ProjectTemplate.find((String) data);
		// An unknown id makes wizard creation fail with a CoreException instead of producing a
		// wizard with no template.
		if (template == null)
			throw new CoreException(status("No project template " + data, null)); //$NON-NLS-1$
		generators = template.createGenerators();
		panels = template.createPanels();
		// The template is stored before assignDefaults runs, so generators can read it while
		// setting defaults.
		model.set(NewProject.PROJECT_TEMPLATE, template);
		for (IProjectGenerator generator : generators)
			generator.assignDefaults(model);
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		this.selection = selection;
		setWindowTitle("New " + template.getName()); //$NON-NLS-1$
		setNeedsProgressMonitor(true);
	}

	@Override
	public void addPages() {
		page = new Page();
		page.setTitle(template.getName());
		page.setDescription("Create a new project."); //$NON-NLS-1$
		// A project name default set by a generator prefills the name field.
		if (model.get(NewProject.PROJECT_NAME) != null)
			page.setInitialProjectName(model.get(NewProject.PROJECT_NAME));
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		// Panels are applied before the name is set, so the page's name field overrides any name a
		// panel writes.
		for (IProjectWizardPanel panel : panels)
			panel.applyTo(model);
		model.set(NewProject.PROJECT_NAME, page.getProjectName());
		final IProject project = page.getProjectHandle();
		final IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(project.getName());
		// A custom location is used only when the default-location box is cleared; otherwise the
		// project goes in the workspace.
		if (!page.useDefaults())
			description.setLocationURI(page.getLocationURI());
		try {
			// The operation runs in a forked thread and cannot be cancelled, and the resource
			// changes are batched in one workspace operation.
			getContainer().run(true, false, new WorkspaceModifyOperation() {
				@Override
				protected void execute(IProgressMonitor monitor) throws CoreException {
					project.create(description, monitor);
					project.open(monitor);
					for (IProjectGenerator generator : generators)
						generator.createProjectContents(project, model, monitor);
				}
			});
		} catch (InvocationTargetException e) {
			// A CoreException's own status is shown unchanged; any other cause is wrapped in a
			// generic error. Returning false keeps the wizard open.
			IStatus status = (e.getCause() instanceof CoreException) ? ((CoreException) e.getCause()).getStatus() : status("Project creation failed", e.getCause()); //$NON-NLS-1$
			Platform.getLog(getClass()).log(status);
			ErrorDialog.openError(getShell(), getWindowTitle(), null, status);
			return false;
		} catch (InterruptedException e) {
			return false;
		}
		workbench.getWorkingSetManager().addToWorkingSets(project, page.getSelectedWorkingSets());
		if (model.get(NewProject.POST_CREATION_JOBS) != null) {
			for (Job job : model.get(NewProject.POST_CREATION_JOBS))
				job.schedule();
		}
		IFile file = model.get(NewProject.FILE_TO_OPEN);
		// The job gets the file even when it is null.
		new SelectAndRevealJob(project, file).schedule();
		IWorkbenchPage activePage = workbench.getActiveWorkbenchWindow().getActivePage();
		// The editor opens only when a file was chosen and a page is active; an open failure is
		// logged and Finish still succeeds.
		if (file != null && activePage != null) {
			try {
				IDE.openEditor(activePage, file);
			} catch (PartInitException e) {
				Platform.getLog(getClass()).log(e.getStatus());
			}
		}
		BasicNewProjectResourceWizard.updatePerspective(config);
		return true;
	}

	private static IStatus status(String message, Throwable e) {
		// The status is tagged with this bundle's symbolic name as its plug-in id.
		return new Status(IStatus.ERROR, FrameworkUtil.getBundle(NewProjectWizard.class).getSymbolicName(), message, e);
	}

	/**
	 * The name and location page with the template's panels below, validated with them.
	 */
	private class Page extends WizardNewProjectCreationPage {

		/**
		 * Set while validatePage runs the panels, so feedback they send during validation does not
		 * re-enter validatePage and recurse.
		 */
		private boolean validating;

		private final IProjectWizardPanel.IWizardFeedback feedback = new IProjectWizardPanel.IWizardFeedback() {
			@Override
			public void clearMessage() {
				setErrorMessage(null);
				Page.this.setMessage(null);
				revalidate();
			}

			@Override
			public void setMessage(String message, int type) {
				// Only ERROR goes to the error message, which decides page completion in
				// validatePage; other types appear as plain messages and do not block Finish.
				if (type == IMessageProvider.ERROR)
					setErrorMessage(message);
				else
					Page.this.setMessage(message, type);
				revalidate();
			}
		};

		Page() {
			super("newProject"); //$NON-NLS-1$
		}

		@Override
		public void createControl(Composite parent) {
			super.createControl(parent);
			Composite composite = (Composite) getControl();
			for (IProjectWizardPanel panel : panels) {
				panel.createControl(composite, feedback);
				panel.getControl().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				// initFrom runs after createControl, so the panel's controls exist when the model
				// values are loaded into them.
				panel.initFrom(model);
			}
			List<String> types = model.get(NewProject.SUPPORTED_WORKING_SET_TYPES);
			// The working set group is added only when the model lists supported working set
			// types.
			if (types != null)
				createWorkingSetGroup(composite, selection, types.toArray(new String[types.size()]));
			// Completion is computed after the panels exist, so their checks are included from the
			// start.
			setPageComplete(validatePage());
		}

		@Override
		public void dispose() {
			for (IProjectWizardPanel panel : panels)
				panel.disposeControl();
			super.dispose();
		}

		@Override
		protected boolean validatePage() {
			if (!super.validatePage())
				return false;
			for (IProjectGenerator generator : generators) {
				// The first generator whose limit the name exceeds sets the error; with a limit of
				// 8, a 9-character name is rejected with a message naming 8.
				if (getProjectName().length() > generator.getProjectNameLenLimit()) {
					setErrorMessage("The project name is longer than " + generator.getProjectNameLenLimit() + " characters."); //$NON-NLS-1$ //$NON-NLS-2$
					return false;
				}
			}
			// Before the page control exists the panels have no controls, so only the base and
			// length checks apply.
			if (panels == null || getControl() == null)
				return true;
			validating = true;
			try {
				for (IProjectWizardPanel panel : panels)
					panel.validate(feedback);
			} finally {
				validating = false;
			}
			// The page is complete only when no error message remains after every panel has
			// validated.
			return getErrorMessage() == null;
		}

		/**
		 * A panel validating on its own (after a change of its controls) updates the whole page.
		 */
		private void revalidate() {
			// Changes a panel reports on its own update the whole page, while reports made during
			// validatePage are ignored here.
			if (!validating)
				setPageComplete(validatePage());
		}
	}
}
