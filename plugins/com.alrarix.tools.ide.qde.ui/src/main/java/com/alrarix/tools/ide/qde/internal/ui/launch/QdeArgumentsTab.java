/*
 * Edits the program arguments and the working directory of a launch configuration, with an
 * optional browse button for picking the directory from the target project named in the
 * configuration. Every widget edit goes through the overridden updateLaunchConfigurationDialog,
 * which sets bModified. performApply writes attributes only while that flag is set. initializeFrom
 * clears the flag after filling the widgets, so text it sets itself does not count as an edit.
 * Empty fields are stored as null rather than as empty strings.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch;

import com.alrarix.tools.ide.fsys.ui.FsysSelResourceDlg;
import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import org.eclipse.cdt.launch.internal.ui.LaunchImages;
import org.eclipse.cdt.launch.internal.ui.LaunchUIPlugin;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A Launch configuration tab that displays and edits program arguments and the working directory.
 */
public class QdeArgumentsTab extends AbstractLaunchConfigurationTab {

	protected Text txtPrgmArguments;
	Button chkUseDefaultWorkingDirButton;
	Text txtWorkingDirectory;
	Button btnFindWorkingDir;

	/**
	 * Not used by this class itself.
	 */
	protected IProject currentProject;

	/**
	 * Project named by the configuration's target name; the browse dialog opens on it, and it is
	 * null when the name is empty.
	 */
	protected IProject target;

	/**
	 * True once a widget has changed since the last load or apply; while false, performApply
	 * writes nothing.
	 */
	private boolean bModified = false;
	
	/**
	 * Decides whether createControl builds the browse button; when false, btnFindWorkingDir stays
	 * null and every use checks for that.
	 */
	protected boolean bHaveTarget = true;

	public QdeArgumentsTab() {
	}
	
	public QdeArgumentsTab(boolean bHaveTarget) {
		this.bHaveTarget = bHaveTarget;
	}

	/**
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite comp = ControlFactory.createComposite(parent, 1);
		((GridLayout) comp.getLayout()).makeColumnsEqualWidth = false;
		setControl(comp);
		createVerticalSpacer(comp, 1);
		ControlFactory.createLabel(comp, Messages.getString("QdeArgumentsTab.lblArgs")); //$NON-NLS-1$
		txtPrgmArguments = ControlFactory.createTextField(comp, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);

		GridData gd = (GridData) txtPrgmArguments.getLayoutData();
		// Fixes the argument box at about two or three lines tall instead of one line.
		gd.heightHint = 40;
		
		txtPrgmArguments.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent evt) {
				updateLaunchConfigurationDialog();
			}
		});
		createVerticalSpacer(comp, 1);
		ControlFactory.createLabel(comp, Messages.getString("QdeArgumentsTab.working_dir")); //$NON-NLS-1$
		chkUseDefaultWorkingDirButton = ControlFactory.createCheckBox(comp, Messages.getString("QdeArgumentsTab.default")); //$NON-NLS-1$
		chkUseDefaultWorkingDirButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A checked box means the default directory is used, so the text field and browse
				// button are disabled.
				boolean bEnable = !chkUseDefaultWorkingDirButton.getSelection();
				txtWorkingDirectory.setEnabled(bEnable);
				if( btnFindWorkingDir != null )btnFindWorkingDir.setEnabled(bEnable);
				updateLaunchConfigurationDialog();
			}
		});
		Composite cmpWorkingDir = ControlFactory.createCompositeEx(comp, 2, false, GridData.FILL_HORIZONTAL);
		txtWorkingDirectory = ControlFactory.createTextField(cmpWorkingDir);
		gd = (GridData) txtWorkingDirectory.getLayoutData();
		gd.grabExcessHorizontalSpace = true;
		txtWorkingDirectory.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateLaunchConfigurationDialog();
			}
		});
		if( bHaveTarget ) {
			btnFindWorkingDir = ControlFactory.createPushButton(cmpWorkingDir, Messages.getString("QdeArgumentsTab.browse_btn")); //$NON-NLS-1$
			((GridData) btnFindWorkingDir.getLayoutData()).horizontalAlignment = GridData.CENTER;
			btnFindWorkingDir.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					FsysSelResourceDlg dlg = new FsysSelResourceDlg(getShell(), Messages.getString("QdeArgumentsTab.working_dir_msg"), Messages.getString("QdeArgumentsTab.working_dir_title"), false, target); //$NON-NLS-1$ //$NON-NLS-2$
					// Only a confirmed choice replaces the text, which in turn fires the modify
					// listener and marks the tab modified.
					if (Window.CANCEL != dlg.open()) {
						txtWorkingDirectory.setText(dlg.getResult());
					}
				}
			});
		}
	}

	/**
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#setDefaults(ILaunchConfigurationWorkingCopy)
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		// Storing null leaves both attributes unset, which initializeFrom then shows as empty
		// arguments and a checked default-directory box.
		config.setAttribute("org.eclipse.cdt.launch.PROGRAM_ARGUMENTS", (String) null); //$NON-NLS-1$
		config.setAttribute("org.eclipse.cdt.launch.WORKING_DIRECTORY", (String) null); //$NON-NLS-1$
	}

	/**
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#initializeFrom(ILaunchConfiguration)
	 */
	public void initializeFrom(ILaunchConfiguration config) {
		try {
			String sTarget = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, ""); //$NON-NLS-1$
			if (sTarget.length() > 0) {
				target = QdeUiPlugin.getWorkspace().getRoot().getProject(sTarget);
			} else {
				target = null;
			}
			txtPrgmArguments.setText(config.getAttribute("org.eclipse.cdt.launch.PROGRAM_ARGUMENTS", "")); //$NON-NLS-1$ //$NON-NLS-2$
			String sWorkingDirectory = config.getAttribute("org.eclipse.cdt.launch.WORKING_DIRECTORY", ""); //$NON-NLS-1$ //$NON-NLS-2$
			// A stored non-empty directory, e.g. "/tmp/run", unchecks the default box and enables
			// editing; an absent or empty one checks the box and shows "".
			boolean bEnable = sWorkingDirectory != null && sWorkingDirectory.length() != 0;
			chkUseDefaultWorkingDirButton.setSelection(!bEnable);
			txtWorkingDirectory.setEnabled(bEnable);
			if(  btnFindWorkingDir != null )btnFindWorkingDir.setEnabled(bEnable);
			txtWorkingDirectory.setText(sWorkingDirectory);
		} catch (CoreException e) {
			setErrorMessage(Messages.getString("QdeArgumentsTab.errException") + e.getStatus().getMessage()); //$NON-NLS-1$
			LaunchUIPlugin.log(e);
		}
		// The setText calls above fire modify listeners that set bModified, so resetting it here
		// keeps a freshly loaded tab from counting as changed.
		bModified = false;
	}

	/**
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#performApply(ILaunchConfigurationWorkingCopy)
	 */
	public void performApply(ILaunchConfigurationWorkingCopy config) {
		// With no edits since the last load or apply, the configuration keeps its current values
		// unchanged.
		if( !bModified )return;
		String sArguments = txtPrgmArguments.getText();
		if (sArguments.length() == 0) {
			sArguments = null;
		}
		config.setAttribute("org.eclipse.cdt.launch.PROGRAM_ARGUMENTS", sArguments); //$NON-NLS-1$
		String sWorkingDir = txtWorkingDirectory.getText();
		// A checked default box wins over any text in the field, so the stale path is dropped
		// rather than stored.
		if (sWorkingDir.length() == 0 || chkUseDefaultWorkingDirButton.getSelection()) {
			sWorkingDir = null;
		}
		config.setAttribute("org.eclipse.cdt.launch.WORKING_DIRECTORY", sWorkingDir); //$NON-NLS-1$
		bModified = false;
	}

	/**
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#getName()
	 */
	public String getName() {
		return Messages.getString("QdeArgumentsTab.name"); //$NON-NLS-1$
	}
	
	protected void updateLaunchConfigurationDialog() {
		// Every listener in this tab calls this method, so setting the flag here records every
		// kind of edit in one place.
		bModified = true;
		super.updateLaunchConfigurationDialog();
	}

	/**
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#getImage()
	 */
	public Image getImage() {
		return LaunchImages.get(LaunchImages.IMG_VIEW_ARGUMENTS_TAB);
	}
}
