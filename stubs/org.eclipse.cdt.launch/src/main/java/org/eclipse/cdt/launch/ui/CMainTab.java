/*
 * Stand-in for CDT's CMainTab (CDT is not served): the Main tab of C/C++ launch configurations: the project and the program.
 */
package org.eclipse.cdt.launch.ui;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.launch.internal.ui.LaunchImages;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Edits the project and program attributes through two rows, each a text field with a Browse
 * button. The build configuration and build option groups are empty here, while CDT's tab fills
 * them with a build configuration combo and build-before-launch choices.
 */
public class CMainTab extends AbstractLaunchConfigurationTab {
	public static final int WANTS_TERMINAL = 1;
	public static final int DONT_CHECK_PROGRAM = 2;
	/**
	 * The WANTS_TERMINAL bit is stored but adds nothing to the tab, whereas CDT's tab shows a
	 * terminal checkbox for it.
	 */
	protected final int fFlags;
	protected Text fProjText;
	protected Button fProjButton;
	protected Text fProgText;
	protected Button fSearchButton;

	public CMainTab() {
		this(0);
	}

	public CMainTab(boolean terminalOption) {
		this(terminalOption ? WANTS_TERMINAL : 0);
	}

	public CMainTab(int flags) {
		fFlags = flags;
	}

	@Override
	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(1, false));
		setControl(comp);
		createProjectGroup(comp, 1);
		createBuildConfigCombo(comp, 1);
		createExeFileGroup(comp, 1);
		createBuildOptionGroup(comp, 1);
	}

	private Text row(Composite parent, String label, String button, Runnable action, int colSpan) {
		Composite group = new Composite(parent, SWT.NONE);
		group.setLayout(new GridLayout(3, false));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = colSpan;
		group.setLayoutData(gd);
		new Label(group, SWT.NONE).setText(label);
		Text text = new Text(group, SWT.SINGLE | SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.addModifyListener(e -> updateLaunchConfigurationDialog());
		Button b = new Button(group, SWT.PUSH);
		b.setText(button);
		b.addListener(SWT.Selection, e -> action.run());
		return text;
	}

	protected void createProjectGroup(Composite parent, int colSpan) {
		fProjText = row(parent, "Project:", "Browse...", this::chooseProject, colSpan); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected void createExeFileGroup(Composite parent, int colSpan) {
		fProgText = row(parent, "C/C++ Application:", "Browse...", this::chooseProgram, colSpan); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected void createBuildConfigCombo(Composite parent, int colspan) {
	}

	protected void createBuildOptionGroup(Composite parent, int colSpan) {
	}

	private void chooseProject() {
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(), new WorkbenchLabelProvider());
		dialog.setTitle("Project Selection"); //$NON-NLS-1$
		try {
			ICProject[] projects = CoreModel.getDefault().getCModel().getCProjects();
			IProject[] elements = new IProject[projects.length];
			for (int i = 0; i < projects.length; i++)
				elements[i] = projects[i].getProject();
			dialog.setElements(elements);
		} catch (CoreException e) {
			dialog.setElements(new Object[0]);
		}
		if (dialog.open() == ElementListSelectionDialog.OK)
			fProjText.setText(((IProject) dialog.getFirstResult()).getName());
	}

	private void chooseProgram() {
		FileDialog dialog = new FileDialog(getShell());
		ICProject p = getCProject();
		if (p != null && p.getProject().getLocation() != null)
			dialog.setFilterPath(p.getProject().getLocation().toOSString());
		String file = dialog.open();
		if (file != null) {
			if (p != null && p.getProject().getLocation() != null && file.startsWith(p.getProject().getLocation().toOSString() + "/")) //$NON-NLS-1$
				file = file.substring(p.getProject().getLocation().toOSString().length() + 1);
			fProgText.setText(file);
		}
	}

	/** The project named in the tab, if it is an open C/C++ project. */
	protected ICProject getCProject() {
		String name = fProjText == null ? "" : fProjText.getText().trim(); //$NON-NLS-1$
		if (name.isEmpty())
			return null;
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		return project.isOpen() ? CoreModel.getDefault().create(project) : null;
	}

	@Override
	public void initializeFrom(ILaunchConfiguration config) {
		try {
			fProjText.setText(config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, "")); //$NON-NLS-1$
			fProgText.setText(config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, "")); //$NON-NLS-1$
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy config) {
		ICProject cProject = getCProject();
		config.setMappedResources(cProject != null ? new IResource[] { cProject.getProject() } : null);
		config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, fProjText.getText().trim());
		config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, fProgText.getText().trim());
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, ""); //$NON-NLS-1$
		config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, ""); //$NON-NLS-1$
	}

	@Override
	public boolean isValid(ILaunchConfiguration config) {
		setErrorMessage(null);
		if (getCProject() == null) {
			setErrorMessage("Choose an open C/C++ project"); //$NON-NLS-1$
			return false;
		}
		// This only checks that a program is named. CDT's tab also reports a program that does not
		// exist or is not a binary.
		if ((fFlags & DONT_CHECK_PROGRAM) == 0 && fProgText.getText().trim().isEmpty()) {
			setErrorMessage("Choose the program to launch"); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	@Override
	public String getName() {
		return "Main"; //$NON-NLS-1$
	}

	@Override
	public Image getImage() {
		return LaunchImages.get(LaunchImages.IMG_VIEW_MAIN_TAB);
	}
}
