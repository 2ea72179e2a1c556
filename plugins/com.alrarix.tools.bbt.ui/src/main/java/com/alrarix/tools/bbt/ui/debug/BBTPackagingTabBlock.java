/*
 * Abstract launch-tab block that lets the user keep the default BAR packaging folder or enter a
 * project-relative folder. The choice is stored through BBTLaunchConfigurationAttributes.
 * createControl must run before setProject, initializeFrom or update, because all of them touch
 * the widgets. Typing in the folder text, setting the project, or confirming the packaging dialog
 * each run update and then notify the launch dialog. update recomputes the default path text, the
 * warning icon and the link text. Subclasses supply the SDK configuration, the packaging dialog
 * and folder browsing.
 */
package com.alrarix.tools.bbt.ui.debug;

import com.alrarix.tools.bbt.core.sdk.IBBTConfiguration;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

/**
 * Provides common controls for relative packaging from BAR launch shortcuts.
 * Requires that the project for accessing resources against be set,
 * and should be set after the launch configuration is initialized.
 */
public abstract class BBTPackagingTabBlock extends AbstractLaunchConfigurationTab {
	
	protected Group group;
	protected Link packagingLink;
	protected Label packagingWarnings;
	protected Button useDefaultPackagingFolder;
	protected Text packagingFolder;
	protected Button browseButton;
	
	/**
	 * Stays null until setProject is called; while it is null, folder editing, browsing and the
	 * configure link are disabled. isValid resolves paths against it.
	 */
	protected IProject project;
	
	/**
	 * This is the control that update packs after the link text changes; it falls back to the
	 * parent given to createControl.
	 */
	private Control parentControl;
	
	/**
	 * Set the parent control to perform layout requests against.
	 * <p>
	 * By default, the parent passed to {@link #createControl(Composite)} is used.
	 * </p>
	 * @param parentControl The control to request layout from.
	 */
	public void setParentControl(Control parentControl) {
		this.parentControl = parentControl;
	}
	
	public void createControl(Composite parent) {
		
		// The fallback applies only if setParentControl was not called before createControl.
		if (parentControl == null) {
			parentControl = parent;
		}
		
		group = new Group(parent, SWT.MULTI);
		group.setLayout(new GridLayout(1, false));
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		group.setText(Messages.BBTPackagingTabBlock_packaging);
				
		createPackagingGroup(group);
	}
	
	protected void createPackagingGroup(Composite parent) {
		
		useDefaultPackagingFolder = createCheckButton(parent, Messages.BBTPackagingTabBlock_useDefault);
		useDefaultPackagingFolder.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The box starts checked, so the folder text stays read-only until initializeFrom or the
		// user clears it.
		useDefaultPackagingFolder.setSelection(true);
		useDefaultPackagingFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateFolderEnablement();
			}
		});
		
		Composite folderContainer = new Composite(parent, SWT.NONE);
		folderContainer.setLayout(new GridLayout(3, false));
		folderContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label folderLabel = new Label(folderContainer, SWT.NONE);
		folderLabel.setText(Messages.BBTPackagingTabBlock_folder);
		GridData gd = new GridData();
		gd.horizontalIndent = 20;
		folderLabel.setLayoutData(gd);
		
		packagingFolder = new Text(folderContainer, SWT.BORDER);
		packagingFolder.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
		packagingFolder.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e) {
				// If the default box is checked, update may call setText here. Setting the text
				// fires this listener again, but update skips setText once the text already
				// matches, so the loop stops after one round.
				update();
				updateLaunchConfigurationDialog();
			}
		});
		
		browseButton = createPushButton(folderContainer, Messages.BBTPackagingTabBlock_browse, null);
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				browseBARFolder();
			}
		});
		
		Composite warningAndLink = new Composite(parent, SWT.NONE);
		warningAndLink.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		warningAndLink.setLayout(new GridLayout(2, false));
		
		packagingWarnings = new Label(warningAndLink, SWT.NONE);
		packagingWarnings.setImage(JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_WARNING));
		packagingWarnings.setVisible(false);
		
		packagingLink = new Link(warningAndLink, SWT.WRAP);
		packagingLink.setText(Messages.BBTPackagingTabBlock_configure);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		// This is only the starting wrap width; each update replaces the hint with the link's
		// current width.
		gd.widthHint = 400;
		packagingLink.setLayoutData(gd);
		packagingLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openPackagingDialog();
			}
		});
	}
	
	protected void openPackagingDialog() {
		Dialog dlg = getPackagingDialog();
		// Cancelling the dialog leaves the tab unchanged; only OK refreshes it.
		if (dlg.open() == Window.OK) {
			update();
			updateLaunchConfigurationDialog();
		}
	}

	protected abstract Dialog getPackagingDialog();

	/**
	 * Sets the current project this packaging is being
	 * done against
	 * 
	 * @param project The current project
	 */
	public void setProject(IProject project) {
		this.project = project;
		updateFolderEnablement();
		update();
		updateLaunchConfigurationDialog();
	}
	
	private void updateFolderEnablement() {
		// The folder is editable only when a custom folder is chosen and a project is known.
		boolean enabled = !useDefaultPackagingFolder.getSelection() && project != null;
		packagingFolder.setEditable(enabled);
		browseButton.setEnabled(enabled);
	}
	
	/**
	 * A new configuration has no packaging attribute, so it resolves to the default folder.
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// do nothing
	}

	public void initializeFrom(ILaunchConfiguration configuration) {
		// The box is checked only when the attribute is absent. An attribute that is present but
		// blank clears the box, yet getBARPackagingPath still treats the blank value as the
		// default.
		useDefaultPackagingFolder.setSelection(!BBTLaunchConfigurationAttributes.hasBARPackagingPath(configuration));
		updateFolderEnablement();
		// Setting the text fires the modify listener. With the default box checked, update then
		// replaces the raw value with the computed default path.
		packagingFolder.setText(BBTLaunchConfigurationAttributes.getRawBARPackagingPath(configuration));
	}

	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// Removing the attribute, rather than saving the default path, keeps the default following
		// the entry point's location.
		if (useDefaultPackagingFolder.getSelection()) {
			BBTLaunchConfigurationAttributes.removeBARPackagingPath(configuration);
		} else {
			BBTLaunchConfigurationAttributes.setBARPackagingPath(configuration, packagingFolder.getText());
		}
	}
	
	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		if (!super.isValid(launchConfig)) return false;
		
		boolean result = true;
		
		// Messages are cleared first so that an earlier failure does not linger once the
		// configuration becomes valid.
		setErrorMessage(null);
		setMessage(null);
		
		if (BBTLaunchConfigurationAttributes.hasBARPackagingPath(launchConfig)) {
			// The raw value is appended to the project's full path. For example, project "app"
			// with "out/bar" gives /app/out/bar (3 segments), which gets the folder check. A blank
			// value gives the default path, which may be just /app (1 segment), which gets the
			// project check. A path with zero segments is not checked.
			IPath packagingPath = BBTLaunchConfigurationAttributes.getBARPackagingPath(launchConfig, getBBTConfiguration());
			if (packagingPath.segmentCount() >= 2) {
				// project.getParent() is the workspace root, and a folder handle taken from it
				// needs at least two segments: the project plus the folder.
				IFolder folder = project.getParent().getFolder(packagingPath);
				if (folder == null || !folder.exists()) {
					setErrorMessage(NLS.bind(Messages.BBTPackagingTabBlock_folderDnE, packagingPath));
					result = false;
				}
			} else if (packagingPath.segmentCount() == 1) {
				IProject proj = project.getWorkspace().getRoot().getProject(packagingPath.lastSegment());
				if (proj == null || !proj.exists()) {
					setErrorMessage(NLS.bind(Messages.BBTPackagingTabBlock_projectDnE, packagingPath));
					result = false;
				}
			}
		}
		
		return result;
	}
	
	public String getName() {
		return Messages.BBTPackagingTabBlock_packaging;
	}

	public void update() {
		packagingLink.setEnabled(project != null);
		IBBTConfiguration configuration = getBBTConfiguration();
		// A custom folder's text is never overwritten; only the default is pushed into the field.
		if (project != null && useDefaultPackagingFolder.getSelection()) {
			String path = getDefaultBARPackagingPath(configuration);
			// The equality check is what ends the re-entry through the modify listener.
			if (!packagingFolder.getText().equals(path)) {
				packagingFolder.setText(path);
			}
		}
		
		((GridData) packagingLink.getLayoutData()).widthHint = packagingLink.getBounds().width;
		
		// The warning appears only when the configuration's validation reports ERROR or worse. In
		// that case the missing-resources text is placed in front of the configure link text.
		boolean showWarning = configuration != null && configuration.validate().getSeverity() >= IStatus.ERROR;
		packagingWarnings.setVisible(showWarning);
		StringBuffer buf = new StringBuffer(showWarning ? Messages.BBTPackagingTabBlock_resourcesDnE : ""); //$NON-NLS-1$
		buf.append(Messages.BBTPackagingTabBlock_configure);
		packagingLink.setText(buf.toString());
		
		// The new link text can change the layout size, so the parent is re-packed.
		parentControl.pack(true);
	}
	
	/**
	 * Returns the default packaging path for this blocks
	 * current configuration.
	 * 
	 * @return The current default packaging path
	 */
	protected String getDefaultBARPackagingPath() {
		return getDefaultBARPackagingPath(getBBTConfiguration());
	}

	private String getDefaultBARPackagingPath(IBBTConfiguration configuration) {
		// The leading project segment is dropped to give a project-relative string. For example,
		// /app/src/main becomes "src/main", and /app alone becomes an empty string.
		return BBTLaunchConfigurationAttributes.getDefaultBARPackagingPath(configuration).removeFirstSegments(1).toString();
	}
	
	/**
	 * Returns the {@link IBBTConfiguration} for the current launch configuration working copy.
	 * 
	 * @return The current {@link IBBTConfiguration}
	 */
	protected abstract IBBTConfiguration getBBTConfiguration();
	
	protected abstract void browseBARFolder();

}
