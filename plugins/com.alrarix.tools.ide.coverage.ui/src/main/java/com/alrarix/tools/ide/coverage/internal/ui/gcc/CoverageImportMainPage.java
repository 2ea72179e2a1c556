/*
 * Builds the first page of a GCC coverage import wizard, where the user names a new session, picks
 * a workspace project and chooses a target platform. createControl builds the three input rows and
 * pre-fills them from the current selection. It then fills the platform list and runs the first
 * validation. Each edit to any of the three fields re-runs validatePage, which sets the page's
 * error message and completion state. The wizard reads the results through getSessionName,
 * getProject and getPlatform. Two static fields keep the last project name and chosen platform
 * across page instances.
 */
package com.alrarix.tools.ide.coverage.internal.ui.gcc;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageImages;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageUIPlugin;
import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.utils.compilers.CompInfoException;
import com.alrarix.tools.utils.compilers.CompilerInfoProvider;
import com.alrarix.tools.utils.compilers.ICompilerInfoProvider;
import com.alrarix.tools.utils.ui.dialogs.ProjectSelectionDialog;

import java.text.MessageFormat;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IStructuredSelection;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CoverageImportMainPage extends WizardPage {

	public static final String PAGE_ID = "gccCoverageImportWizardMainPage"; //$NON-NLS-1$

	private Text sessionNameField;
	private Text projectNameField;
	private Combo platformField;

	/**
	 * Kept only when the first selected element is IAdaptable; otherwise it stays null and
	 * createControl pre-fills nothing.
	 */
	private IStructuredSelection selection;

	/**
	 * Platform names from the compiler info provider, fetched once per page instance and reused on
	 * later calls to initPlatformGroup.
	 */
	private String[] platforms;

	/**
	 * Static, so a platform chosen for one project is offered again the next time this page is
	 * built for the same project; createControl clears it when the project changes.
	 */
	private static String selectedPlatform;
	private static String currentProjecName;

	/**
	 * Shared by all three input fields, so any edit re-checks the whole page.
	 */
	private ModifyListener nameModifyListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			setPageComplete(validatePage());
		}
	};

	public CoverageImportMainPage(IStructuredSelection currentSelection) {
		super(PAGE_ID, "GCC Coverage Import", CoverageImages.getImageDescriptor("IMG_WIZBAN_GCC_IMPORT_WIZ")); //$NON-NLS-1$ //$NON-NLS-2$
		if (currentSelection.getFirstElement() != null && currentSelection.getFirstElement() instanceof IAdaptable) {
			selection = currentSelection;
		}
		setDescription("Provide name of new session and project from which to gather the coverage data.");
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
		composite.setFont(parent.getFont());

		// All groups must exist before any setText below, because those calls fire the modify
		// listener and validatePage reads every field.
		createSessionNameGroup(composite);
		createSessionProjectsGroup(composite);		
		createCPUArchGroup(composite);

		if (selection != null && selection.getFirstElement() instanceof IAdaptable) {
			IResource res = ((IAdaptable) selection.getFirstElement()).getAdapter(IResource.class);
			if (res != null) {
				IProject project = res.getProject();
				String projectName = project.getName();
				// For a project "demo" this gives "demo [GCC Code Coverage Import]".
				String label = getDefaultFullSessionName(projectName);
				sessionNameField.setText(label);
				projectNameField.setText(projectName);
				if (!projectName.equals(currentProjecName)) {
					selectedPlatform = null;
				}
				currentProjecName = projectName;
			}
		}
		
		// Runs after the project field is filled, because the binaries of that project decide the
		// default platform.
		initPlatformGroup();

		// Validation runs once the combo has items; the messages are then cleared so the page
		// opens without an error, though it may still be incomplete.
		setPageComplete(validatePage());
		setErrorMessage(null);
		setMessage(null);
		setControl(composite);
	}

	private final void createSessionNameGroup(Composite parent) {
		Font font = parent.getFont();

		Composite sessionGroup = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		sessionGroup.setLayout(layout);
		sessionGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label sessionLabel = new Label(sessionGroup, SWT.NONE);
		sessionLabel.setFont(font);
		sessionLabel.setText("Session name:");
		GridData gd = new GridData();
		sessionLabel.setLayoutData(gd);

		sessionNameField = new Text(sessionGroup, SWT.BORDER);
		sessionNameField.setFont(font);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 200;
		sessionNameField.setLayoutData(gd);
		sessionNameField.addModifyListener(nameModifyListener);
	}

	private void createSessionProjectsGroup(Composite parent) {
		Font font = parent.getFont();

		Composite projectGroup = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		projectGroup.setLayout(layout);
		projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label label = new Label(projectGroup, SWT.NONE);
		label.setText("&Project:");
		GridData gd = new GridData();
		label.setLayoutData(gd);

		projectNameField = new Text(projectGroup, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 200;
		gd.grabExcessVerticalSpace = false;
		projectNameField.setLayoutData(gd);

		projectNameField.addModifyListener(nameModifyListener);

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
	
	private void createCPUArchGroup(Composite parent) {
		Composite cpuArchGroup = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		cpuArchGroup.setLayout(layout);
		cpuArchGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label label = new Label(cpuArchGroup, SWT.NONE);
		label.setText("&Platform:");
		GridData gd = new GridData();
		label.setLayoutData(gd);

		platformField = new Combo(cpuArchGroup, SWT.BORDER | SWT.DROP_DOWN| SWT.READ_ONLY );
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 200;
		gd.grabExcessVerticalSpace = false;
		platformField.setLayoutData(gd);

		platformField.addModifyListener(nameModifyListener);		
	}	
	
	
	protected void handleProjectButtonSelected() {
		IProject project = chooseProject();
		if (project == null) {
			return;
		}

		String projectName = project.getName();

		projectNameField.setText(projectName);
	}	

	/**
	 * Opens a dialog that lists only projects with the CDT C nature, preselecting the project
	 * already typed if one exists. The chosen name is written into the project field here, and the
	 * session name is filled only when empty, so a typed name is kept. The method returns null, so
	 * the caller's null check returns early.
	 */
	protected IProject chooseProject() {
		String name = getProjectNameFieldValue();
		IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(name);
		IProject initialSelection = null;
		if (resource != null && IResource.PROJECT == resource.getType()) {
			initialSelection = (IProject) resource;
		}
		ProjectSelectionDialog dialog = new ProjectSelectionDialog( getShell(),
				new String[] { "org.eclipse.cdt.core.cnature" }, null );
		dialog.setTitle("Select the project containing the gcc coverage data.");

		if (initialSelection != null) {
			dialog.setInitialSelection(initialSelection);
		}
		dialog.open();
		Object[] results = dialog.getResult();
		if (results != null && results.length > 0 && results[0] instanceof IProject) {
			String projectName = ((IProject) results[0]).getName();
			projectNameField.setText(projectName);
			if (sessionNameField.getText().length() == 0) {
				sessionNameField.setText(getDefaultFullSessionName(projectName));
			}
		}

		return null;
	}

	/**
	 * Each field getter returns an empty string before createControl has built its widget.
	 */
	private String getSessionNameFieldValue() {
		if (sessionNameField == null)
			return ""; //$NON-NLS-1$

		return sessionNameField.getText().trim();
	}

	private String getCPUArchFieldValue() {
		if (platformField == null)
			return ""; //$NON-NLS-1$

		return platformField.getText();
	}
	
	private String getProjectNameFieldValue() {
		if (projectNameField == null)
			return ""; //$NON-NLS-1$

		return projectNameField.getText().trim();
	}


	/**
	 * Checks run in order and stop at the first failure, so only one error shows at a time:
	 * session name, project name, project existence, then platform. A blank platform happens when
	 * the provider could not supply platforms and the combo stayed empty.
	 */
	protected boolean validatePage() {

		String fieldContents = getSessionNameFieldValue();
		if (fieldContents.equals("")) { //$NON-NLS-1$
			setErrorMessage("Session name empty.");
			return false;
		}

		fieldContents = getProjectNameFieldValue();
		if (fieldContents.equals("")) { //$NON-NLS-1$
			setErrorMessage("Project name empty.");
			return false;
		}

		// findMember on the workspace root matches top-level resources, which are projects.
		if (CoverageUIPlugin.getWorkspace().getRoot().findMember(fieldContents) == null) {
			setErrorMessage("Project does not exist.");
			return false;
		}

		fieldContents = platformField.getText();
		if (fieldContents.length() == 0) {
			setErrorMessage("Platform is not defined.");
			return false;
		}		
		setErrorMessage(null);
		return true;
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);

		if (visible) {
			sessionNameField.setFocus();
		}
	}

	/**
	 * Builds a project handle from the trimmed field text; validatePage has already checked that
	 * the project exists.
	 */
	public IProject getProject() {
		return CoverageUIPlugin.getWorkspace().getRoot().getProject(getProjectNameFieldValue());
	}

	public String getSessionName() {
		return getSessionNameFieldValue();
	}
	
	public String getPlatform() {
		return getCPUArchFieldValue();
	}


	/**
	 * Keeps any current selection in selectedPlatform, refills the combo, then picks a default.
	 * With no remembered choice, the platform is derived from the project's binaries by CPU and
	 * endianness. If every binary yields the same platform (case ignored), that one is used. If
	 * two differ, say a little-endian and a big-endian build, or there are no binaries, the first
	 * item is selected.
	 */
	private void initPlatformGroup()  {
		int selectedIndex = platformField.getSelectionIndex();
		if( selectedIndex >= 0 ) {
			selectedPlatform = platformField.getItem( selectedIndex );
		}
		platformField.removeAll();
		IProject project = null;
		IBinary[] binaries = new IBinary[0];		
		String projectName = projectNameField.getText();
		// An empty or nonexistent project leaves binaries empty, so no platform is derived from
		// it.
		if( projectName.length() > 0 ) {
			project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			if( !project.exists() ) { 
				project = null;
			} else {
				ICProject cProject = CCorePlugin.getDefault().getCoreModel().create(project);
				try {
					binaries = cProject.getBinaryContainer().getBinaries();
				} catch (CModelException e) {
					// On failure the binaries list is treated as empty and the page still offers
					// all platforms.
					e.printStackTrace();
					binaries = new IBinary[0];
				}
			}			
		}
		if( platforms == null ) {
			try {
				ICompilerInfoProvider compInfoProvider = CompilerInfoProvider.getCompInfoProvider( QNXIdePlugin.getQnxHost( project ), null );
				platforms = compInfoProvider.getPlatforms();
			} catch (CompInfoException e) {
				CoverageUIPlugin.log( e );
				// Returns with the combo empty, which makes validatePage report the platform as
				// undefined.
				return;
			}
		}
		platformField.setItems( platforms );
		if( selectedPlatform == null ) {
			for (int i = 0; i < binaries.length; i++) {
				String binPlatform = BuildConfig.getPlatform(binaries[i].getCPU(), binaries[i].isLittleEndian()? "le":"be", null);
				// The first binary sets the candidate and any later disagreement clears it and
				// stops the loop.
				if( selectedPlatform == null ) {
					selectedPlatform = binPlatform;
				} else if( !selectedPlatform.equalsIgnoreCase(binPlatform) ) {
					selectedPlatform = null;
					break;
				}
			}
		}
		if( selectedPlatform != null ) {
			platformField.setText( selectedPlatform );
		} else {
			platformField.select( 0 );
		}
	}	
	
	private String getDefaultFullSessionName( String projectName ) {
		return MessageFormat.format("{0} [{1}]", new String[]{projectName, "GCC Code Coverage Import"} );
	}
}
