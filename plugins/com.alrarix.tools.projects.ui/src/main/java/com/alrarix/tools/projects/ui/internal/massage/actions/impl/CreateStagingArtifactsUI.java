/*
 * Builds an SWT panel for configuring staging artifacts, checks what the user entered, and turns
 * it into a CreateStagingArtifacts action. createComposite must run first, because every other
 * method except isEnabled reads the widgets it stores in fields. The master checkbox and both
 * radio buttons call updateControlEnablement. Each text edit or browse result asks the owning
 * wizard page to refresh its buttons, so the page checks its input again. The stage container is
 * either a folder named inside the project or a workspace path picked by the user.
 */
package com.alrarix.tools.projects.ui.internal.massage.actions.impl;

import com.alrarix.tools.projects.core.internal.massage.actions.impl.CreateStagingArtifacts;
import com.alrarix.tools.projects.core.massage.actions.IMassageAction;
import com.alrarix.tools.projects.ui.massage.actions.AbstractMassageActionUI;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;

public class CreateStagingArtifactsUI extends AbstractMassageActionUI {

	/**
	 * Master switch: when cleared, isEnabled returns false and isComplete accepts any input.
	 */
	private Button enabled;
	private Text newStageDirectory;
	private Button createMakefile;
	private Button svnIgnore;
	private Button addEnvironmentVariable;
	/**
	 * Holds the two mutually exclusive location choices, each followed by its own indented input
	 * row.
	 */
	private Group artifactLocation;
	private Button inProjectRadio;
	private Button existingDirectoryRadio;
	private Label newDirectoryLabel;
	private Label existingDirectoryLabel;
	private Text existingStageDirectory;
	private Button browseButton;

	@Override
	public void createComposite(Composite parent) {
		final Group group = new Group(parent, SWT.NONE);
		group.setText("Staging");
		group.setLayout(new GridLayout(1, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// staging
		this.enabled = new Button(group, SWT.CHECK);
		this.enabled.setText("Create staging artifacts");
		// Checked by default, so the action is on unless the user opts out.
		this.enabled.setSelection(true);
		this.enabled.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				updateControlEnablement();
			}
		});

		// staging makefile
		this.createMakefile = new Button(group, SWT.CHECK);
		this.createMakefile.setText("Create qconf_override.mk using stage directory");
		this.createMakefile.setSelection(true);

		// export QCONF_OVERRIDE
		this.addEnvironmentVariable = new Button(group, SWT.CHECK);
		this.addEnvironmentVariable.setText("Add QCONF_OVERRIDE to project environment");
		this.addEnvironmentVariable.setSelection(true);

		// svn ignore
		this.svnIgnore = new Button(group, SWT.CHECK);
		this.svnIgnore.setText("Add staging artifacts to svn:ignore");
		this.svnIgnore.setSelection(true);

		// group the staging location settings
		this.artifactLocation = new Group(group, SWT.NONE);
		this.artifactLocation.setText("Artifact Location");
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		this.artifactLocation.setLayout(layout);
		this.artifactLocation.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// in project staging location
		this.inProjectRadio = new Button(this.artifactLocation, SWT.RADIO);
		this.inProjectRadio.setText("Create staging directory in the project:");
		// In-project location is the default, which is why the existing-directory row is disabled
		// at the end of this method.
		this.inProjectRadio.setSelection(true);
		this.inProjectRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				updateControlEnablement();
			}
		});

		Composite newDirectoryComposite = new Composite(this.artifactLocation, SWT.NONE);
		layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		newDirectoryComposite.setLayout(layout);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		newDirectoryComposite.setLayoutData(gd);
		// The indent is set after setLayoutData, but on the same GridData object, so it still
		// applies at layout time and shifts the row 25 pixels under the radio label.
		gd.horizontalIndent = 25;

		this.newDirectoryLabel = new Label(newDirectoryComposite, SWT.NONE);
		this.newDirectoryLabel.setText("Name:");
		this.newStageDirectory = new Text(newDirectoryComposite, SWT.BORDER);
		// Default name; isComplete rejects it if the project already has a member called "stage".
		this.newStageDirectory.setText("stage");
		this.newStageDirectory.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		this.newStageDirectory.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				// Every keystroke triggers a check, so the error message tracks the text live.
				getWizardPage().updateMessageAndButtons();
			}
		});

		this.newDirectoryLabel.setEnabled(true);
		this.newStageDirectory.setEnabled(true);

		// external staging location
		this.existingDirectoryRadio = new Button(this.artifactLocation, SWT.RADIO);
		this.existingDirectoryRadio.setText("Use an existing directory:");
		this.existingDirectoryRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				updateControlEnablement();
			}
		});
		Composite existingDirectoryComposite = new Composite(this.artifactLocation, SWT.NONE);
		layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		// Bottom margin adds space below the last row inside the location group.
		layout.marginBottom = 5;
		existingDirectoryComposite.setLayout(layout);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		existingDirectoryComposite.setLayoutData(gd);
		gd.horizontalIndent = 25;

		this.existingDirectoryLabel = new Label(existingDirectoryComposite, SWT.NONE);
		this.existingDirectoryLabel.setText("Directory:");
		this.existingStageDirectory = new Text(existingDirectoryComposite, SWT.BORDER);
		this.existingStageDirectory.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		this.existingStageDirectory.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				getWizardPage().updateMessageAndButtons();
			}
		});

		this.browseButton = new Button(existingDirectoryComposite, SWT.PUSH);
		this.browseButton.setText("&Browse");
		this.browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Opens on the workspace root; true lets the user type a container name that does
				// not exist yet.
				ContainerSelectionDialog dlg = new ContainerSelectionDialog(browseButton.getShell(), ResourcesPlugin.getWorkspace().getRoot(), true, "");
				if (dlg.open() == Window.OK) {
					// The first selected path is made relative, e.g. "/proj/out" becomes
					// "proj/out", which collectAction later parses with fromPortableString.
					existingStageDirectory.setText(((IPath) dlg.getResult()[0]).makeRelative().toString());
					getWizardPage().updateMessageAndButtons();
				}
			}
		});

		// Starts disabled to match the default in-project radio selection.
		this.existingDirectoryLabel.setEnabled(false);
		this.existingStageDirectory.setEnabled(false);
		this.browseButton.setEnabled(false);
	}

	/**
	 * Only the row under the selected radio follows the master checkbox; the other row is always
	 * disabled. E.g. with master checked and "existing directory" selected, the name field is off,
	 * while the directory field and Browse are on; with master cleared, everything is off.
	 */
	private void updateControlEnablement() {
		boolean state = this.enabled.getSelection();
		this.newStageDirectory.setEnabled(state);
		this.createMakefile.setEnabled(state);
		this.svnIgnore.setEnabled(state);
		this.addEnvironmentVariable.setEnabled(state);
		this.artifactLocation.setEnabled(state);
		this.inProjectRadio.setEnabled(state);
		this.existingDirectoryRadio.setEnabled(state);

		if (this.inProjectRadio.getSelection()) {
			this.newDirectoryLabel.setEnabled(state);
			this.newStageDirectory.setEnabled(state);
			this.existingDirectoryLabel.setEnabled(false);
			this.existingStageDirectory.setEnabled(false);
			this.browseButton.setEnabled(false);
		} else {
			this.newDirectoryLabel.setEnabled(false);
			this.newStageDirectory.setEnabled(false);
			this.existingDirectoryLabel.setEnabled(state);
			this.existingStageDirectory.setEnabled(state);
			this.browseButton.setEnabled(state);
		}
		// Completeness depends on which row is active, so the page's buttons must be refreshed
		// after any toggle.
		getWizardPage().updateMessageAndButtons();
	}

	/**
	 * Returns the first error found, or OK. For the in-project choice the trimmed name must be
	 * non-empty and must not match an existing member; for an existing directory only non-empty
	 * text is required.
	 */
	@Override
	public IStatus isComplete() {
		if (this.enabled.getSelection()) {
			if (this.inProjectRadio.getSelection()) {
				String stage = this.newStageDirectory.getText().trim();
				if (stage.length() == 0) {
					return new Status(IStatus.ERROR, "com.alrarix.tools.projects.ui", "You must provide a name for the stage directory.");
				}
				// findMember resolves the name as a path relative to the project and matches any
				// resource type, so an existing file named "stage" is also rejected.
				if (getProject().findMember(stage) != null) {
					return new Status(IStatus.ERROR, "com.alrarix.tools.projects.ui", "Stage directory '" + stage + "' already exists");
				}
			} else {
				String stage = this.existingStageDirectory.getText().trim();
				if (stage.length() == 0) {
					return new Status(IStatus.ERROR, "com.alrarix.tools.projects.ui", "You must provide a directory for the stage directory.");
				}
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Expects input that isComplete has accepted; text is trimmed the same way here as during
	 * validation.
	 */
	@Override
	public IMassageAction collectAction() {
		IContainer stage;
		if (this.inProjectRadio.getSelection()) {
			stage = getProject().getFolder(this.newStageDirectory.getText().trim());
		} else {
			// Portable form uses "/" separators, e.g. "proj/out" gives two segments and "proj"
			// gives one.
			IPath directory = Path.fromPortableString(this.existingStageDirectory.getText().trim());
			// a single segment names a project, not a folder
			if (directory.segmentCount() == 1) {
				stage = ResourcesPlugin.getWorkspace().getRoot().getProject(directory.toString());
			} else {
				// E.g. "proj/build/stage" yields a handle for folder stage under proj/build; the
				// handle need not exist yet.
				stage = ResourcesPlugin.getWorkspace().getRoot().getFolder(directory);
			}
		}
		// The master checkbox is not passed; the caller checks isEnabled before collecting.
		return new CreateStagingArtifacts(getProject(), stage, this.createMakefile.getSelection(), this.svnIgnore.getSelection(), this.addEnvironmentVariable.getSelection());
	}

	/**
	 * Returns false before createComposite has run or after the widgets are disposed, so it never
	 * reads a disposed button.
	 */
	@Override
	public boolean isEnabled() {
		if (this.enabled == null || this.enabled.isDisposed()) {
			return false;
		}
		return this.enabled.getSelection();
	}

}
