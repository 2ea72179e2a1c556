/*
 * Builds the launch-configuration tab where the user picks a registered target and a local folder
 * for trace files, stored as two string attributes. createControl fills a read-only combo from the
 * target registry and adds a text field with a workspace browse button. Any edit in either widget
 * calls updateLaunchConfigurationDialog so the dialog re-checks the tab. initializeFrom copies
 * stored attributes into the widgets, performApply writes them back, and isValid requires both to
 * be non-empty. All three read the widget fields, so createControl must have run first.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.logging;

import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.ITargetModel;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;

/**
 * Main tab of the logging launch configurations: the target to log on and the local folder the
 * log files are written to. The folder may hold variables such as ${workspace_loc:project}.
 */
public class CommonLoggingMainTab extends AbstractLaunchConfigurationTab {

	/**
	 * Keys under which the two values are stored in the launch configuration. Code that reads the
	 * configuration must use the same strings.
	 */
	public static final String ATTR_TARGET_NAME = "Target Name"; //$NON-NLS-1$
	public static final String ATTR_FILE_PATH = "File Path"; //$NON-NLS-1$

	Combo targetCombo;
	Text filePathText;

	public String getName() {
		return "Main"; //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		control.setLayout(new GridLayout(1, false));
		control.setLayoutData(new GridData(GridData.FILL_BOTH));
		setControl(control);

		ModifyListener listener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateLaunchConfigurationDialog();
			}
		};

		Group targetGroup = new Group(control, SWT.NONE);
		targetGroup.setText("Target"); //$NON-NLS-1$
		targetGroup.setLayout(new GridLayout(1, false));
		targetGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		targetCombo = new Combo(targetGroup, SWT.READ_ONLY);
		targetCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The registry is read only once, when the control is built. Targets registered later do
		// not appear until the tab is rebuilt.
		ITargetModel[] targets = TargetCorePlugin.getDefault().getTargetRegistry().getTargetModels();
		for (int i = 0; i < targets.length; i++) {
			targetCombo.add(targets[i].getName());
		}
		targetCombo.addModifyListener(listener);

		Group fileGroup = new Group(control, SWT.NONE);
		fileGroup.setText("Local folder for the trace files"); //$NON-NLS-1$
		fileGroup.setLayout(new GridLayout(2, false));
		fileGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		filePathText = new Text(fileGroup, SWT.BORDER);
		filePathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		filePathText.addModifyListener(listener);
		Button browse = new Button(fileGroup, SWT.PUSH);
		browse.setText("Workspace..."); //$NON-NLS-1$
		browse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ContainerSelectionDialog dialog = new ContainerSelectionDialog(getShell(),
						ResourcesPlugin.getWorkspace().getRoot(), false, "Select the folder for the trace files:"); //$NON-NLS-1$
				// Cancel or an empty result leaves the field unchanged.
				if (dialog.open() == ContainerSelectionDialog.OK && dialog.getResult().length > 0) {
					IPath path = (IPath) dialog.getResult()[0];
					// The chosen workspace path is made relative and wrapped as a workspace_loc
					// variable expression, so the value is resolved at launch instead of being
					// stored as an absolute path. For example, /proj/traces becomes
					// ${workspace_loc:proj/traces}.
					filePathText.setText(VariablesPlugin.getDefault().getStringVariableManager()
							.generateVariableExpression("workspace_loc", path.makeRelative().toString())); //$NON-NLS-1$
				}
			}
		});
	}

	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// A null argument gives ${workspace_loc} with no argument, which is the workspace root.
		configuration.setAttribute(ATTR_FILE_PATH, VariablesPlugin.getDefault().getStringVariableManager()
				.generateVariableExpression("workspace_loc", null)); //$NON-NLS-1$
		ITargetModel[] targets = TargetCorePlugin.getDefault().getTargetRegistry().getTargetModels();
		// With no registered targets the attribute stays unset, and isValid then fails until a
		// target exists.
		if (targets.length > 0) {
			configuration.setAttribute(ATTR_TARGET_NAME, targets[0].getName());
		}
	}

	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			String target = configuration.getAttribute(ATTR_TARGET_NAME, ""); //$NON-NLS-1$
			// A stored name that is not in the combo, such as an empty default, leaves the combo
			// with no selection. isValid then reports an error instead of keeping a stale name.
			int index = targetCombo.indexOf(target);
			if (index >= 0) {
				targetCombo.select(index);
			} else {
				targetCombo.deselectAll();
			}
			filePathText.setText(configuration.getAttribute(ATTR_FILE_PATH, "")); //$NON-NLS-1$
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
		}
	}

	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// The read-only combo's text is either the selected name or empty.
		configuration.setAttribute(ATTR_TARGET_NAME, targetCombo.getText());
		// The same trim is applied in isValid, so a whitespace-only path is both rejected and
		// never stored padded.
		configuration.setAttribute(ATTR_FILE_PATH, filePathText.getText().trim());
	}

	public boolean isValid(ILaunchConfiguration launchConfig) {
		// The message is cleared first so an old one does not remain once the fields are valid.
		// The target is checked before the folder, so only one error shows at a time.
		setErrorMessage(null);
		if (targetCombo.getText().length() == 0) {
			setErrorMessage("Select a target to log on"); //$NON-NLS-1$
			return false;
		}
		if (filePathText.getText().trim().length() == 0) {
			setErrorMessage("Enter the local folder for the trace files"); //$NON-NLS-1$
			return false;
		}
		return true;
	}
}
