/*
 * Wizard page that registers an SDK already on disk as a new platform configuration. Four text
 * fields (target path, host path, name, version) write into an ImportPageDescriptor model on each
 * edit. Editing the target path also guesses the name and version into the model and copies them
 * back into their fields. Every edit revalidates, and the page is complete only when all four
 * checks pass. On finish the model becomes install data, which is saved as an XML file in the
 * first configuration directory; the configuration is then reloaded and the new install made
 * current.
 */
package com.alrarix.tools.ide.ui.wizard;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.core.QnxConfig;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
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

public class ImportPage extends AbstractConfigureSDKPlatformWizardPage {

    public static final String NAME = "Import"; //$NON-NLS-1$

	private Text targetPathText;
	private Text hostPathText;
	private Text nameText;
	/**
	 * Holds the field values as the listeners store them, trimmed; it is created in createControl,
	 * so the listeners and finish rely on that having run.
	 */
	private ImportPageDescriptor model;
	private Text versionText;

    public ImportPage() {
        super(NAME, Messages.getString("ImportPage.Title")); //$NON-NLS-1$
    }

    @Override
	public void createControl(Composite parent) {
		super.createControl(parent);

		model = new ImportPageDescriptor();
		// The page starts incomplete; the fields are empty, but no error shows until the first
		// edit triggers validation.
		setPageComplete(false);

		// Additional controls belong to main composite
		composite.setLayout(new GridLayout(3, false));

		// Add label for description
		Label description = new Label(composite, SWT.WRAP);
		description.setText(Messages.getString("ImportPage.Description")); //$NON-NLS-1$

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = WIDTH_HINT;
		gd.horizontalSpan = 3;
		description.setLayoutData(gd);

		// Add spacer
		createVerticalSpacer(composite, 3);

		Label targetPathLabel = new Label(composite, SWT.NONE);
		targetPathLabel.setText(Messages.getString("ImportPage.Target_Path")); //$NON-NLS-1$

		targetPathText = new Text(composite, SWT.BORDER);
		targetPathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Button targetBrowseButton = new Button(composite, SWT.PUSH);
		targetBrowseButton.setText(Messages.getString("ImportPage.Browse_Button")); //$NON-NLS-1$
		targetBrowseButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dlg = new DirectoryDialog(getShell(), SWT.OPEN);
				String path = dlg.open();
				if (path!=null) {
					// Setting the text fires the target field's modify listener, so a browsed
					// folder is autocompleted and validated just like a typed one.
					targetPathText.setText(path);
				}
			}
		});

		// Editing the target path guesses the name and version, which overwrites what the user
		// typed whenever a guess is found. populate keeps the typed path when it differs from the
		// model only by leading or trailing spaces. Each setText fires that field's own listener, which
		// revalidates.
		targetPathText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent event) {
				// Trimmed before it reaches the model, so the model never holds surrounding
				// spaces.
				String path = targetPathText.getText().trim();

				// Update model, and populate
				model.setTargetPath(path);
				model.autoComplete();
				// For example, entering /opt/sdk_7_1_0/target makes autoComplete set the name
				// sdk_7_1_0 and the version 7.1.0, and populate writes both into their fields.
				populate();
				// Validation runs last, so it sees the fields after populate has rewritten them.
				updateStatus();
			}
		});

		Label hostPathLabel = new Label(composite, SWT.NONE);
		hostPathLabel.setText(Messages.getString("ImportPage.Host_Path")); //$NON-NLS-1$

		hostPathText = new Text(composite, SWT.BORDER);
		hostPathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Button hostBrowseButton = new Button(composite, SWT.PUSH);
		hostBrowseButton.setText(Messages.getString("ImportPage.Browse_Button")); //$NON-NLS-1$
		hostBrowseButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dlg = new DirectoryDialog(getShell(), SWT.OPEN);
				String path = dlg.open();
				if (path!=null) {
					hostPathText.setText(path);
				}
			}
		});

		hostPathText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent event) {
				String path = hostPathText.getText().trim();

				// Update model
				model.setHostPath(path);
				updateStatus();
			}
		});

		Label nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setText(Messages.getString("ImportPage.Name")); //$NON-NLS-1$

		nameText = new Text(composite, SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		nameText.setLayoutData(gd);
		nameText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent event) {
				String name = nameText.getText().trim();

				// Update model
				model.setName(name);
				updateStatus();
			}
		});


		Label versionLabel = new Label(composite, SWT.NONE);
		versionLabel.setText(Messages.getString("ImportPage.Version")); //$NON-NLS-1$

		versionText = new Text(composite, SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		versionText.setLayoutData(gd);
		versionText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent event) {
				String version = versionText.getText().trim();
				// Update model
				model.setVersion(version);
				updateStatus();
			}
		});

		// The model starts with empty strings that match the empty fields, so this sets no text
		// and fires no listener.
		populate();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.DialogPage#canFlipToNextPage()
	 */
	@Override
	public boolean canFlipToNextPage() {
		// No page follows the import, so Next stays disabled and Finish is the only way forward.
		return false;
	}

	@Override
	protected IStatus finish(IProgressMonitor monitor) {

		// All 100 units go to one sub-monitor, so the config step's own 10, 10, 70 and 10 units
		// fill the whole bar.
		monitor.beginTask(Messages.getString("ImportPage.Title"), 100); //$NON-NLS-1$
		try {

			createAndUpdateQNXConfig(new SubProgressMonitor(monitor, 100));

		} catch (CoreException e) {

			monitor.done();
			// A failed step's status is returned rather than thrown, so the base class shows it
			// and logs it.
			return e.getStatus();
		}

		monitor.done();
		return Status.OK_STATUS;
	}

	private void populate() {
		String tpath = model.getTargetPath();
		if (!targetPathText.getText().trim().equals(tpath)) {
			targetPathText.setText(tpath);
		}

		String hpath = model.getHostPath();
		if (!hostPathText.getText().equals(hpath)) {
			hostPathText.setText(hpath);
		}

		String name = model.getName();
		if (!nameText.getText().equals(name)) {
			nameText.setText(name);
		}

		String version = model.getVersion();
		if (!versionText.getText().equals(version)) {
			versionText.setText(version);
		}
	}

	private void updateStatus() {
		String message = validate();
		// A null message clears the error line, so a valid page shows no error and becomes
		// complete.
		setErrorMessage(message);
		setPageComplete(message==null);
	}

	/**
	 * Checks run in the order target path, host path, name, version, and only the first failure is
	 * returned; null means every check passed. This reads the fields, not the model.
	 */
	private String validate() {
		String message = null;
		String path;
		File targetDir;

		// Verify Target path
		path = targetPathText.getText().trim();
		if (path.isEmpty()) {
			message = Messages.getString("ImportPage.Target_Path_Missing"); //$NON-NLS-1$
		} else {
			targetDir = new File(path);
			if (!targetDir.exists()) {
				message = Messages.getString("ImportPage.Target_Path_Not_Exist"); //$NON-NLS-1$
			} else if (!targetDir.isDirectory()) {
				message = Messages.getString("ImportPage.Target_Path_Not_Directory"); //$NON-NLS-1$
			} else {
				// A target folder is accepted only if it has a qnx6/usr/include subfolder, under
				// the same qnx6 folder that toInstallData records.
				File inc = new File(targetDir, "qnx6/usr/include"); //$NON-NLS-1$
				if (!inc.exists()) {
					message = Messages.getString("ImportPage.Target_Path_Invalid"); //$NON-NLS-1$
				}
			}
		}

		// Verify Host path
		if (message!=null) {
			return message;
		}
		path = hostPathText.getText().trim();
		if (path.isEmpty()) {
			message = Messages.getString("ImportPage.Host_Path_Missing"); //$NON-NLS-1$
		} else {
			targetDir = new File(path);
			if (!targetDir.exists()) {
				message = Messages.getString("ImportPage.Host_Path_Not_Exist"); //$NON-NLS-1$
			} else if (!targetDir.isDirectory()) {
				message = Messages.getString("ImportPage.Host_Path_Not_Directory"); //$NON-NLS-1$
			} else {
				// The host folder must contain the OS-specific subfolder, for example linux/x86,
				// and the error message names that subfolder.
				String hostPostfix = ImportPageDescriptor.hostPostfix();
				File inc = new File(targetDir, hostPostfix);
				if (!inc.exists()) {
					message = NLS.bind(Messages.getString("ImportPage.Host_Path_Invalid"), hostPostfix); //$NON-NLS-1$
				}
			}
		}

		// Verify Name
		if (message!=null) {
			return message;
		}
		String name = nameText.getText().trim();
		if (name.isEmpty()) {
			message = Messages.getString("ImportPage.Name_Missing"); //$NON-NLS-1$
		} else {
			// Rejects a name equal, by case-sensitive match, to an existing install's name.
			IStatus status = validateSDKPlatformName(name);
			if (!status.isOK()) {
				message = status.getMessage();
			}
		}

		// Verify version
		if (message!=null) {
			return message;
		}
		String version = versionText.getText().trim();
		if (version.isEmpty()) {
			message = Messages.getString("ImportPage.Version_Missing"); //$NON-NLS-1$
		} else {
			if (!version.matches("[0-9]+(\\.[0-9]+){1,3}")) { //$NON-NLS-1$
				message = Messages.getString("ImportPage.Version_Invalid"); //$NON-NLS-1$
			}
		}
		return message;
	}

	private void createAndUpdateQNXConfig(IProgressMonitor monitor)
			throws CoreException {

		monitor.beginTask(Messages.getString("ImportPage.Update_QNX_Configuration"), 100); //$NON-NLS-1$

		// Verify target dir exists
		File targetDir = new File(model.getTargetPath());
		// The folder is checked again because it can vanish after validation; only the model is
		// read here, since this runs off the UI thread.
		if (!(targetDir.exists() && targetDir.isDirectory())) {
			throw new CoreException(new Status(IStatus.ERROR,
					"com.alrarix.tools.ide.ui", Messages.getString("ImportPage.Cannot_Locate_Target_Dir"))); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Transform the model to install data
		QnxConfig.InstallData installData = model.toInstallData();
		monitor.worked(10);

		// Get QNXConfig location
		if (QNXIdePlugin.getQNXConfigDirs().isEmpty()) {
			throw new CoreException(new Status(IStatus.ERROR,
					"com.alrarix.tools.ide.ui", //$NON-NLS-1$
					Messages.getString("ImportPage.Cannot_Locate_QNXC_Configure_Dir"))); //$NON-NLS-1$
		}
		// Only the first configuration directory is used; the file goes into its qconfig
		// subfolder.
		IPath configDir = new Path(QNXIdePlugin.getQNXConfigDirs().get(0)).append("qconfig"); //$NON-NLS-1$

		// Save the SDK platform configuration
		File output = new File(configDir.append(model.getName()+".xml").toOSString()); //$NON-NLS-1$
		installData.save(output);
		monitor.worked(10);

		try {
			// Force reload to load the new install configuration
			QNXIdePlugin.getQnxConfig().reload();
			monitor.worked(70);
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR,
					"com.alrarix.tools.ide.ui", //$NON-NLS-1$
					Messages.getString("ImportPage.Cannot_Reload_QNX_Configuration"), e)); //$NON-NLS-1$
		}

		// Set install as current
		QNXIdePlugin.setCurrentInstall(null, installData);
		monitor.worked(10);
		monitor.done();
	}

	private static IStatus validateSDKPlatformName(String name) {

		// Compares against each install the current configuration knows, by exact String equality.
		for (QnxConfig.InstallData install : QNXIdePlugin.getQnxConfig().getInstalls()) {
			if (install.getName().equals(name)) {
				return new Status(Status.ERROR, "com.alrarix.tools.ide.ui", //$NON-NLS-1$
						NLS.bind(Messages.getString("ImportPage.Duplicate_Configuration"), name)); //$NON-NLS-1$
			}
		}

		return Status.OK_STATUS;
	}

}
