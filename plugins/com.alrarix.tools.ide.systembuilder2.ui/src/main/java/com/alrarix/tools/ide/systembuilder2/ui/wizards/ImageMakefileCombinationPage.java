/*
 * Lets the user give an optional BSP staging folder and an optional IPL file for combining with
 * the image, then copies them into the operation arguments. The target project follows the
 * arguments' "container" value through a listener. Each time the page is shown, setVisible forces
 * the staging path to the BSP's install folder when one is known, taking the BSP from
 * buildFileData or from the project. dialogChanged checks the typed paths against the workspace,
 * and fillOperationArgs writes them into the arguments.
 */
package com.alrarix.tools.ide.systembuilder2.ui.wizards;

import com.alrarix.tools.ide.systembuilder.core.operations.ArgumentChangedEvent;
import com.alrarix.tools.ide.systembuilder.core.operations.IArgumentsListener;
import com.alrarix.tools.ide.systembuilder.core.util.BSPProjectRegistry;
import com.alrarix.tools.ide.systembuilder.internal.ui.wizards.AbstractSelectionWizardPage;
import com.alrarix.tools.ide.systembuilder2.ui.Activator;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.Block;
import com.alrarix.tools.utils.ui.dialogs.FileSelectionAdvancedDialog;
import com.alrarix.tools.utils.ui.dialogs.FolderSelectionAdvancedDialog;
import com.alrarix.tools.utils.ui.jface.UIFactory;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class ImageMakefileCombinationPage extends AbstractSelectionWizardPage {

	/**
	 * Source of the BSP chosen elsewhere; when it is absent, the page takes the BSP from its
	 * project.
	 */
	interface IBuildFileData {
		TargetCPU.Variant getPlatform();
		IProject getSourceBSP();
	}
	
	private IProject project;
	private Text stagingText;
	private Button stagingBrowse;
	private Button addIPLCheck;
	private Text iplText;
	/**
	 * Stays false while the controls are built, so change events fired during construction skip
	 * validation.
	 */
	private boolean initialized;
	private UIFactory factory;
	private final CreateSysImageMakefileOperation.Args operationArgs;
	private final IBuildFileData buildFileData;

	public ImageMakefileCombinationPage(ISelection selection, CreateSysImageMakefileOperation.Args operationArgs) {
		this(selection, operationArgs, null);
	}

	public ImageMakefileCombinationPage(ISelection selection, CreateSysImageMakefileOperation.Args operationArgs, IBuildFileData buildFileData) {
		super(selection, "combination");
		this.operationArgs = operationArgs;
		this.buildFileData = buildFileData;
		setTitle("Image Combination Details");
		setDescription("Specify staging and IPL manually if you did not select a BSP in workspace"); //$NON-NLS-1$
		// Keeps the project in step with the "container" argument; a null new value is ignored and
		// the previous project stays.
		this.operationArgs.addArgumentsListener(new IArgumentsListener<CreateSysImageMakefileOperation.Args>() {
			public void argumentChanged(ArgumentChangedEvent<? extends CreateSysImageMakefileOperation.Args> event) {
				if ("container".equals(event.getArgumentName()) && event.getNewValue() != null) { //$NON-NLS-1$
					setProject(((IContainer) event.getNewValue()).getProject());
				}
			}
		});
	}
	
	/**
	 * A blank staging text leaves the staging argument untouched, and the IPL path is passed only
	 * while its checkbox is ticked; neither value is validated here.
	 */
	void fillOperationArgs() {
		if (stagingText != null && !StringUtil.isBlank(stagingText.getText())) {
			operationArgs.setStagingFolder(new Path(stagingText.getText()));
		}
		if (addIPLCheck != null && addIPLCheck.getSelection()) {
			operationArgs.setIPLFile(new Path(iplText.getText()));
		}
	}

	/**
	 * Stops at the first failing check, leaving that error shown; the error is cleared only when
	 * every check passes. Staging may be left blank.
	 */
	void dialogChanged() {
		if (!initialized) {
			return;
		}
		if (stagingText != null && !StringUtil.isBlank(stagingText.getText())) {
			if (!checkResource(stagingText.getText(), "Staging location", IContainer.class)) {
				return;
			}
		}
		if (addIPLCheck != null && addIPLCheck.getSelection()) {
			if (StringUtil.isBlank(iplText.getText())) {
				updateError("No IPL file specified."); //$NON-NLS-1$
				return;
			}
			if (!checkResource(iplText.getText(), "IPL location", IFile.class)) {
				return;
			}
		}
		updateError(null);
	}

	/**
	 * Only a workspace member of the wrong type fails, so paths outside the workspace pass. The
	 * label is worked out from the type: IFile gives "file", and IContainer, which IFile is not
	 * assignable to, gives "folder".
	 */
	private boolean checkResource(String path, String role, Class<? extends IResource> type) {
		boolean result = true;
		IResource res = ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(path));
		if (res != null && !type.isInstance(res)) {
			updateError(NLS.bind("{0} is not a {1}.", role, type.isAssignableFrom(IFile.class) ? "file" : "folder")); //$NON-NLS-1$
			result = false;
		}
		return result;
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		factory = UIFactory.on(parent, new Block<Control>() {
			@Override
			public void apply(Control input) {
				dialogChanged();
			}
		});
		
		factory.composite(1);
		createBuildFileSection();
		createIPLSection();
		// Set before the first dialogChanged so that initial validation actually runs.
		initialized = true;
		dialogChanged();
		// The first pop closes the page composite, which becomes the page control; the second pop
		// closes the outer level.
		setControl(factory.pop());
		factory.pop();
	}

	private void createBuildFileSection() {
		// Three columns hold the label, the text field and the Browse button.
		factory.section("Select a BSP staging directory (prebuilt or install)", 3);
		factory.label("Staging:"); //$NON-NLS-1$
		stagingText = factory.text(getInitialStagingDir());
		stagingText.setToolTipText("Enter or select an optional root search directory (usually install or prebuild folder of bsp)");

		stagingBrowse = factory.button("Browse...", new Block<Button>() {
			public void apply(Button input) {
				browseStagingDir();
			}
		});
		factory.pop();
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Re-evaluated each time the page is shown; when the BSP has an install folder, any
		// staging text the user typed is replaced and editing is disabled.
		if (visible) {
			BSPProjectRegistry bspReg = BSPProjectRegistry.getInstance();
			boolean canChooseStaging = true;
			IProject bsp = null;
			if (buildFileData != null) {
				bsp = buildFileData.getSourceBSP();
			} else {
				if (getProject().exists() && bspReg.isBSP(getProject())) {
					bsp = getProject();
				}
			}
			if (bsp != null) {
		        IFolder installFolder = bspReg.getInstallFolder(bsp);
		        if (installFolder != null) {
		        	canChooseStaging = false;
			        stagingText.setText(installFolder.getFullPath().toString());
		        }
			}
			stagingText.setEnabled(canChooseStaging);
			stagingBrowse.setEnabled(canChooseStaging);
		}
	}
	
	/**
	 * Uses the "install" folder of the selected resource's project when it exists, otherwise null.
	 */
	private String getInitialStagingDir() {
		String result = null;
		IResource res = getResourceFromSelection();
		if (res != null) {
			IProject project = res.getProject();
			IFolder install = project.getFolder("install");
			if (install.exists()) {
				result = install.getFullPath().toString();
			}
		}
		return result;
	}
	
	private void createIPLSection() {
		// The section starts unchecked, so no IPL is combined unless the user opts in.
		addIPLCheck = UIFactory.getCheckbox(factory.checkSection("Combine image with IPL", false, 3));
		factory.label("IPL file:"); //$NON-NLS-1$
		iplText = factory.text(null);
		iplText.setToolTipText("Enter or select the IPL image to combine with the IFS");
		factory.button("Browse...", new Block<Button>() {

			@Override
			public void apply(Button input) {
				browseIPLFile();
			}
		});
		factory.pop();
	}
	
	private void browseIPLFile() {
		FileSelectionAdvancedDialog dialog = new FileSelectionAdvancedDialog(getShell(), Activator.getDefault(), "ipl"); //$NON-NLS-1$ //$NON-NLS-2$
		if (dialog.open() == Dialog.OK) {
			String file = dialog.getResolvedString();
			iplText.setText(file);
		}
	}

	private void browseStagingDir() {
		FolderSelectionAdvancedDialog dialog = new FolderSelectionAdvancedDialog(getShell(), Activator.getDefault(), "staging"); //$NON-NLS-1$ //$NON-NLS-2$
		if (dialog.open() == Dialog.OK) {
			String folder = dialog.getResolvedString();
			stagingText.setText(folder);
		}
	}


	/**
	 * @param project the project to set
	 */
	void setProject(IProject project) {
		this.project = project;
	}

	/**
	 * @return the project
	 */
	IProject getProject() {
		return project;
	}
	
}
