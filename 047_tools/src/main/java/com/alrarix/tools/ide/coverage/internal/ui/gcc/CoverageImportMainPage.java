package com.alrarix.tools.ide.coverage.internal.ui.gcc;

import com.alrarix.tools.ide.coverage.internal.ui.CoverageImages;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageUIPlugin;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.ui.CElementLabelProvider;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Main wizard page for the GCC coverage import. Allow user to specify the session name and project for the current coverage session
 */
public class CoverageImportMainPage extends WizardPage {

	/**
	 * Name field in the wizard pages
	 */
	private Text sessionNameField;

	/**
	 * Text field containing the name of the current project
	 */
	private Text projectNameField;

	/**
	 * Current selection from which to extract the project name
	 */
	private IStructuredSelection selection;

	/**
	 * Modify listener to validate input in the wizard field.
	 */
	private ModifyListener nameModifyListener = new ModifyListener() {
		// Both text fields share this listener, so editing either one re-runs the full validation.
		public void modifyText(ModifyEvent e) {
			setPageComplete(validatePage());
		}
	};

	/**
	 * Create a new GCC coverage import main page
	 * 
	 * @param currentSelection
	 *            Currently selected element in eclipse. Typically the current project
	 */
	public CoverageImportMainPage(IStructuredSelection currentSelection) {

		// Page name, title and banner image. The refcomment page uses the same title and image.
		super("gccCoverageImportWizardMainPage", "GCC Coverage Import", CoverageImages.getImageDescriptor("IMG_WIZBAN_GCC_IMPORT_WIZ"));

		// Verify selection object
		if (currentSelection.getFirstElement() != null && currentSelection.getFirstElement() instanceof IAdaptable) {
			selection = currentSelection;
		}
		setDescription("Provide name of new session and project from which to gather the coverage data.");
	}

	/**
	 * Creates the dialog controls.
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setFont(parent.getFont());

		createSessionNameGroup(composite);
		createSessionProjectsGroup(composite);

		// Validated once both fields exist, so the page-complete state reflects any prefilled
		// session name.
		setPageComplete(validatePage());

		// Show description on opening
		setErrorMessage(null);
		// Clears the error message from the first validation so the page opens with its
		// description. The page may still be incomplete.
		setMessage(null);
		setControl(composite);
	}

	/**
	 * Create the group for the session name
	 * 
	 * @param parent
	 *            The parent composite. Contain the widget.
	 */
	private final void createSessionNameGroup(Composite parent) {

		Font font = parent.getFont();

		// Create the group that contains the session name
		Composite sessionGroup = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// The label and the text field sit side by side.
		layout.numColumns = 2;
		sessionGroup.setLayout(layout);
		sessionGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Make a label for the session name
		Label sessionLabel = new Label(sessionGroup, SWT.NONE);
		sessionLabel.setFont(font);
		sessionLabel.setText("Session name:");
		GridData gd = new GridData();
		sessionLabel.setLayoutData(gd);

		// Text field for the session name
		sessionNameField = new Text(sessionGroup, SWT.BORDER);
		sessionNameField.setFont(font);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 200;
		sessionNameField.setLayoutData(gd);
		sessionNameField.addModifyListener(nameModifyListener);

		// If there is a selection, use it to derive the session name
		if (selection != null && selection.getFirstElement() instanceof IAdaptable) {
			IAdaptable firstElement = (IAdaptable)selection.getFirstElement();

			IResource res = (IResource)firstElement.getAdapter(IResource.class);
			if (res != null) {
				// The default session name is the project name of the selected resource. This
				// setText already fires the modify listener.
				sessionNameField.setText(res.getProject().getName());
			}
		}
	}

	/**
	 * Create the group to select a project
	 * 
	 * @param parent
	 *            The parent composite. Contain the widget.
	 */
	private void createSessionProjectsGroup(Composite parent) {

		Font font = parent.getFont();

		// Create group for the controls
		Composite projectGroup = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Three columns: label, text field and Browse button.
		layout.numColumns = 3;
		projectGroup.setLayout(layout);
		projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label label = new Label(projectGroup, SWT.NONE);
		// The ampersand marks the mnemonic character.
		label.setText("&Project:");

		GridData gd = new GridData();
		label.setLayoutData(gd);

		// Create the text field for the name of the project
		projectNameField = new Text(projectGroup, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 200;
		gd.grabExcessVerticalSpace = false;
		projectNameField.setLayoutData(gd);
		projectNameField.addModifyListener(nameModifyListener);

		// Set the button to show the project browser dialog
		Button browseButton = new Button(projectGroup, SWT.PUSH);
		browseButton.setText("&Browse...");
		browseButton.setFont(font);
		gd = new GridData();
		browseButton.setLayoutData(gd);
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				handleProjectButtonSelected();
			}
		});
	}

	/**
	 * Action taken when the project button is clicked
	 */
	protected void handleProjectButtonSelected() {
		try {
			ICProject project = chooseCProject();

			if (project == null) {
				return;
			}
			String projectName = project.getElementName();
			projectNameField.setText(projectName);

		}
		catch (CoreException e) {
			// CModelException from chooseCProject is a CoreException, so it is reported here.
			CoverageUIPlugin.errorDialog(getShell(), "Error", "Internal Error", e);
		}
	}

	/**
	 * Allow the user to select a project.
	 */
	protected ICProject chooseCProject() throws CModelException {
		// Every C project in the workspace is offered.
		ICProject[] projects = CoreModel.getDefault().getCModel().getCProjects();
		ILabelProvider labelProvider = new CElementLabelProvider();
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(), labelProvider);
		dialog.setTitle("Project Selection");
		dialog.setMessage("Choose a &project to constrain the search for a program");
		dialog.setElements(projects);

		ICProject cProject = null;
		// Preselects the project that holds the current selection, when there is one.
		if (selection != null && selection.getFirstElement() instanceof IAdaptable) {
			IAdaptable firstElement = (IAdaptable)selection.getFirstElement();

			IResource res = (IResource)firstElement.getAdapter(IResource.class);
			if (res != null) {
				cProject = CoreModel.getDefault().create(res.getProject());
			}
		}

		if (cProject != null) {
			dialog.setInitialSelections(new Object[] { cProject });
		}
		if (dialog.open() == Window.OK) {
			// The cast holds because the dialog's elements are all ICProjects.
			return (ICProject)dialog.getFirstResult();
		}

		// On cancel the caller leaves the project field unchanged.
		return null;
	}

	/**
	 * Return the value stored in the text field for the session name
	 */
	private String getSessionNameFieldValue() {
		// Still null if validation runs before the field is created.
		if (sessionNameField == null) {
			return "";//$NON-NLS-1$
		}

		// Trimmed, so a name of only spaces counts as empty.
		return sessionNameField.getText().trim();
	}

	/**
	 * Return the value stored in the text field for the project name
	 */
	private String getProjectNameFieldValue() {
		// Null while the session name is prefilled, because that fires validation before
		// createSessionProjectsGroup runs.
		if (projectNameField == null) {
			return "";//$NON-NLS-1$
		}

		return projectNameField.getText().trim();
	}

	/**
	 * Validate the page
	 * 
	 * Checks if the session name is valid and if the project also exists in the workspace
	 */
	protected boolean validatePage() {

		String fieldContents = getSessionNameFieldValue();
		// The session name is checked first, so only one error shows at a time.
		if (fieldContents.equals("")) {//$NON-NLS-1$
			setErrorMessage("Session name empty.");
			return false;
		}

		fieldContents = getProjectNameFieldValue();
		if (fieldContents.equals("")) {//$NON-NLS-1$
			setErrorMessage("Project name empty.");
			return false;
		}

		// Top-level members of the workspace root are projects, so this looks the project up by
		// its name.
		IResource resource = CoverageUIPlugin.getWorkspace().getRoot().findMember(fieldContents);
		if (resource == null) {
			setErrorMessage("Project does not exist.");
			return false;
		}
        
		setErrorMessage(null);
		return true;
	}

	/**
	 * Sets the initial focus to the page.
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Needs createControl to have run. Focus goes to the session name each time the page
			// is shown.
			sessionNameField.setFocus();
		}
	}

	/**
	 * Return the <code>IProject</code> corresponding to the name in the text field
	 */
	public IProject getProject() {
		// Returns a handle even for a name that does not exist. Existence is checked only in
		// validatePage.
		return CoverageUIPlugin.getWorkspace().getRoot().getProject(getProjectNameFieldValue());
	}

	/**
	 * Return the text from the session name field
	 */
	public String getSessionName() {
		return getSessionNameFieldValue();
	}
}
