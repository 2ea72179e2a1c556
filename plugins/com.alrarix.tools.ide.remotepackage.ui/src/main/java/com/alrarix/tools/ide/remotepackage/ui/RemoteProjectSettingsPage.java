/*
 * Wizard page that collects a project name (or a name prefix in multi-project mode), a folder
 * location and working sets. createControl builds the widgets. Every edit to the name or location
 * text calls validatePage, which rebuilds the error message, sets page completion and asks the
 * wizard container to refresh its buttons. The name is kept in projectName as well as in the text
 * field, so setNameOrPrefix works before or after the controls exist. The location starts as the
 * workspace root and can only be edited once the default-location checkbox is cleared.
 */
package com.alrarix.tools.ide.remotepackage.ui;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.IWizardPage;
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
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.dialogs.WorkingSetGroup;

/**
 * Wizard page for common remote package project settings
 */
public class RemoteProjectSettingsPage extends AbstractRemoteWizardPage {

	public static String getPageName() {
		return Messages.RemoteProjectSettingsPage_pageName;
	}

	private boolean multiProjectMode;
	private Button browse;
	private Text projectLocation;
	private Label projectNameLabel;
	private Text projectNameField;
	private String projectName;
	private WorkingSetGroup workingSetGroup;
	/**
	 * Working set page ids passed to WorkingSetGroup, which limits the kinds of working sets
	 * offered to these three.
	 */
	private String[] supportedWorkingSetId = new String[] { //
			"org.eclipse.cdt.ui.CElementWorkingSetPage", //
			"com.alrarix.tools.ide.packages.SourceWorkingSet", //
			"org.eclipse.ui.resourceWorkingSetPage" //
	};

	/**
	 * Creates a new remote package wizard page.
	 * 
	 * @param pageName
	 *            the name of the page
	 */
	public RemoteProjectSettingsPage(final String pageName) {
		super(Messages.RemoteProjectSettingsPage_pageName);
	}

	public void createControl(final Composite parent) {

		Composite control = new Composite(parent, SWT.NULL);
		control.setLayout(new GridLayout());
		control.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite projectSection = new Composite(control, SWT.NULL);
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
		projectSection.setLayout(new GridLayout(2, false));
		projectSection.setLayoutData(gridData);

		projectNameLabel = new Label(projectSection, SWT.NONE);
		// The label must be created before this call because updateProjectNameLabel sets its text;
		// multiProjectMode may already have been set by setMultiProjectMode.
		updateProjectNameLabel(multiProjectMode);

		projectNameField = new Text(projectSection, SWT.SINGLE | SWT.BORDER);
		projectNameField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// A value stored by setNameOrPrefix before the controls existed is copied in here; the
		// modify listener is added afterwards, so this seeding does not run validatePage.
		if (projectName != null) {
			projectNameField.setText(projectName);
		}
		projectNameField.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(final ModifyEvent e) {
				validatePage();
			}
		});

		Composite locationSection = new Composite(control, SWT.NULL);
		gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
		locationSection.setLayout(new GridLayout(3, false));
		locationSection.setLayoutData(gridData);

		final Button useDefaultLocation = new Button(locationSection, SWT.CHECK);
		useDefaultLocation.setText(Messages.RemoteProjectSettingsPage_useDefault);
		useDefaultLocation.setSelection(true);
		useDefaultLocation.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 3, 1));

		final Label locationLabel = new Label(locationSection, SWT.NONE);
		locationLabel.setText(Messages.RemoteProjectSettingsPage_locationLabel);

		projectLocation = new Text(locationSection, SWT.SINGLE | SWT.BORDER);
		projectLocation.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The field starts with the workspace root and disabled, matching the checkbox that starts
		// selected.
		projectLocation.setText(getDefaultProjectLocation());
		projectLocation.setEnabled(false);
		projectLocation.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(final ModifyEvent e) {
				validatePage();
			}
		});

		browse = new Button(locationSection, SWT.PUSH);
		browse.setText(Messages.RemoteProjectSettingsPage_browseButtonText);
		browse.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				DirectoryDialog dd = new DirectoryDialog(getShell());
				dd.setText(Messages.RemoteProjectSettingsPage_directoryTitle1);
				// open returns null when the dialog is cancelled, so the current location text is
				// left unchanged.
				String newLocation = dd.open();
				if (newLocation != null) {
					projectLocation.setText(newLocation);
				}
			}
		});
		browse.setEnabled(false);

		useDefaultLocation.addSelectionListener(new SelectionAdapter() {

			// Remembers the last custom path so it can be restored when the checkbox is cleared
			// again; it starts as the workspace root.
			private String lastInput = getDefaultProjectLocation();

			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Clearing the checkbox restores lastInput and enables editing; checking it saves
				// the typed path and resets to the default. Either setText call fires the modify
				// listener, so validatePage runs.
				boolean enable = !useDefaultLocation.getSelection();
				if (enable) {
					projectLocation.setText(lastInput);
				} else {
					lastInput = projectLocation.getText();
					projectLocation.setText(getDefaultProjectLocation());
				}
				projectLocation.setEnabled(enable);
				browse.setEnabled(enable);
			}
		});

		workingSetGroup = new WorkingSetGroup(control, null, supportedWorkingSetId);
		setControl(control);
		// The page stays incomplete until an edit to the name or location triggers validatePage.
		setPageComplete(false);
	}

	private void updateProjectNameLabel(final boolean multiProjectMode) {
		projectNameLabel.setText(multiProjectMode ? Messages.RemoteProjectSettingsPage_prefixLabel
				: Messages.RemoteProjectSettingsPage_nameLabel);
	}

	public boolean isMultiProjectMode() {
		return multiProjectMode;
	}

	public void setMultiProjectMode(final boolean multiProjectMode) {
		this.multiProjectMode = multiProjectMode;
		updateProjectNameLabel(multiProjectMode);
	}

	public IWorkingSet[] getWorkingSets() {
		// workingSetGroup is only assigned in createControl, so this must not be called before the
		// controls exist.
		return workingSetGroup.getSelectedWorkingSets();
	}

	/**
	 * Stops at the first whitespace character found; an empty string yields false.
	 */
	private boolean hasWhitespace(final String text) {
		boolean result = false;
		final int limit = text.length();
		for (int i = 0; !result && i < limit; ++i) {
			result = Character.isWhitespace(text.charAt(i));
		}
		return result;
	}

	/**
	 * Both the location checks and the name checks always run, and their messages are concatenated
	 * into one error string. For example, an empty location and an empty name give the noLocation
	 * text followed by the noName text.
	 */
	private void validatePage() {
		boolean projectLocationComplete = true;
		boolean projectNameComplete = true;
		String errorMessage = ""; //$NON-NLS-1$

		// Refreshing projectName here keeps getNameOrPrefix in step with what the user last typed.
		projectName = projectNameField.getText();

		// Go through the cases for project location
		if (projectLocation.getText().length() == 0) {
			errorMessage += Messages.RemoteProjectSettingsPage_noLocation;
			projectLocationComplete = false;
		} else {
			File location = new File(projectLocation.getText());
			if (!(location.exists() && location.isDirectory())) {
				errorMessage += projectLocation.getText() + " " + Messages.RemoteProjectSettingsPage_validatePageError1; //$NON-NLS-1$
				projectLocationComplete = false;
			} else {
				// This check only runs when the location is an existing directory. Whitespace in
				// the name also marks the location as incomplete.
				if (hasWhitespace(projectLocation.getText()) || hasWhitespace(projectName)) {
					errorMessage += Messages.RemoteProjectSettingsPage_validatePageError2;
					projectLocationComplete = false;
				}
			}
		}

		// Compares the name exactly, including case, against every project in the workspace root.
		if (projectName.length() != 0) {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IProject projects[] = workspace.getRoot().getProjects();
			for (int i = 0; i < projects.length; i++) {
				String name = projects[i].getName();
				if (projectName.equals(name)) {
					errorMessage += Messages.RemoteProjectSettingsPage_error;
					projectNameComplete = false;
				}
			}
		} else {
			// The noName template is filled with either the prefix wording or the name wording,
			// depending on the mode.
			errorMessage += NLS.bind(Messages.RemoteProjectSettingsPage_noName, (isMultiProjectMode() ? Messages.RemoteProjectSettingsPage_prefix : Messages.RemoteProjectSettingsPage_name));
			projectNameComplete = false;
		}

		if (projectLocationComplete && projectNameComplete) {
			setErrorMessage(null);
		} else {
			setErrorMessage(errorMessage);
		}

		setPageComplete(projectLocationComplete && projectNameComplete);
		// Makes the wizard re-query page completion so its Next/Finish buttons reflect the new
		// state.
		getWizard().getContainer().updateButtons();
	}

	/**
	 * Filesystem path of the workspace root, in the platform's native form.
	 */
	private String getDefaultProjectLocation() {
		// Set default to the workspace's location
		return ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
	}

	public String getProjectLocation() {
		return projectLocation.getText();
	}

	public String getNameOrPrefix() {
		return projectName;
	}

	/**
	 * The field is null before createControl runs. After that, setText fires the modify listener
	 * and so runs validatePage.
	 */
	public void setNameOrPrefix(final String nameOrPrefix) {
		projectName = nameOrPrefix;
		if (projectNameField != null) {
			projectNameField.setText(nameOrPrefix);
		}
	}

	/*
	 * This may be subclassed.
	 * @see org.eclipse.jface.wizard.WizardPage#getNextPage()
	 */
	@Override
	public IWizardPage getNextPage() {
		// Returning null means the wizard offers no next page after this one.
		return null;
	}

}
