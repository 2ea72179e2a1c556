/*
 * Builds a preference page with two groups: an SSH key section, whose checkbox chooses between an
 * automatically generated key and a user-given path, and a deployment section with three options.
 * Widgets are filled from BBTTargetPreferences when the page is created, and they are written back
 * only when performApply runs, either from Apply or through performOk. updateUI is the single
 * validation point: the checkbox, the path text and the browse dialog all call it, and it sets
 * both the error message and the page's validity. performDefaults resets only the widgets, so
 * nothing is stored until apply.
 */
package com.alrarix.tools.ide.bbt.target.ui.internal.preferences;

import com.alrarix.tools.bbt.internal.ui.preferences.VerifyDebugTokenOnAppInstallBlock;
import com.alrarix.tools.ide.bbt.target.core.BBTTargetPreferences;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jsch.internal.core.JSchCorePlugin;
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class BBTTargetPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	public final static String PREFERENCE_ID = "com.alrarix.ide.bbt.target.ui.preferences.BBTTargetPreferencePage"; //$NON-NLS-1$

	private Text keyText;
	private Button useDefaultKeyButton;
	private Button browseButton;

	private Button verifyBaselineButton;
	private Button debugWithoutSymbolsButton;
	private VerifyDebugTokenOnAppInstallBlock verifyDebugTokenBlock;

	@Override
	protected Control createContents(Composite parent) {
		Composite mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		mainComposite.setLayout(new GridLayout(1, false));

		Group sdkLocationGroup = new Group(mainComposite, SWT.NONE);
		sdkLocationGroup.setText("Target Connection SSH Key");
		sdkLocationGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		sdkLocationGroup.setLayout(new GridLayout(3, false));

		// create the "use default key path" checkbox.
		useDefaultKeyButton = new Button(sdkLocationGroup, SWT.CHECK);
		useDefaultKeyButton.setText("Automatically generate SSH key");
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		useDefaultKeyButton.setLayoutData(gd);
		useDefaultKeyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateUI();
			}
		});
		// The initial state comes from the stored preferences. The updateUI call at the end of
		// createContents applies the matching enablement, because setting a selection from code
		// does not raise a selection event.
		useDefaultKeyButton.setSelection(BBTTargetPreferences.isUsingDefaultPath());

		// Key location field
		Label sdkLabel = new Label(sdkLocationGroup, SWT.NONE);
		sdkLabel.setText("SSH Key Path:");

		keyText = new Text(sdkLocationGroup, SWT.BORDER);
		keyText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The text is filled before the modify listener is attached, so this initial setText does
		// not call updateUI while browseButton is still unassigned.
		keyText.setText(BBTTargetPreferences.getSSHKeyPath());
		keyText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				BBTTargetPreferencePage.this.updateUI();
			}
		});

		browseButton = new Button(sdkLocationGroup, SWT.NONE);
		browseButton.setText("&Browse...");
		gd = new GridData();
		gd.horizontalAlignment = SWT.RIGHT;

		browseButton.setLayoutData(gd);
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dlg = new FileDialog(keyText.getShell());
				// When the field is blank, the dialog opens in the directory held by the JSch core
				// preference SSH2HOME; otherwise it opens at the trimmed typed path.
				Preferences preferences = JSchCorePlugin.getPlugin().getPluginPreferences();
				dlg.setFilterPath((keyText.getText().trim().length() == 0) ? preferences
						.getString("SSH2HOME") : keyText.getText().trim());
				String path = dlg.open();
				// open returns null when the dialog is cancelled, and the field is then left
				// untouched.
				if (path != null) {
					keyText.setText(path);
					updateUI();
				}
			}

		});

		Group deploymentGroup = new Group(mainComposite, SWT.NONE);
		deploymentGroup.setText("Deployment");
		deploymentGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		deploymentGroup.setLayout(new GridLayout(1, false));

		// The debug-token option is delegated to a shared block that builds its own widgets inside
		// this group. Its defaults and saving go through its own performDefaults and performOK.
		verifyDebugTokenBlock = new VerifyDebugTokenOnAppInstallBlock();
		verifyDebugTokenBlock.fillComposite(deploymentGroup);

		verifyBaselineButton = new Button(deploymentGroup, SWT.CHECK);
		verifyBaselineButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		verifyBaselineButton
				.setText("Ignore API Level mismatch when launching an app (not recommended)");
		verifyBaselineButton.setSelection(BBTTargetPreferences.isIgnoreAPILevelMismatch());

		debugWithoutSymbolsButton = new Button(deploymentGroup, SWT.CHECK);
		debugWithoutSymbolsButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		debugWithoutSymbolsButton
				.setText("Allow debugging and profiling with mismatched symbols (not recommended)");
		debugWithoutSymbolsButton.setSelection(BBTTargetPreferences.isDebugWithSymbolsMismatch());

		updateUI();
		return mainComposite;
	}

	/**
	 * Enables the path text and the browse button only while the generated-key checkbox is
	 * cleared, and only then validates the path. An empty path first sets a prompt message, but
	 * isKeyValid is still called with the empty string, and a non-OK status replaces that prompt
	 * with its own message. A null message clears the error line and marks the page valid.
	 */
	private void updateUI() {
		String message = null;
		keyText.setEnabled(!useDefaultKeyButton.getSelection());
		browseButton.setEnabled(!useDefaultKeyButton.getSelection());
		if (!useDefaultKeyButton.getSelection()) {
			String keyLocation = keyText.getText().trim();
			if (keyLocation.isEmpty()) {
				message = "Please provide a path to an SSH public key.";
			}
			IStatus status = BBTTargetUtil.isKeyValid(keyLocation);
			if (!status.isOK()) {
				message = status.getMessage();
			}
		}
		setErrorMessage(message);
		setValid(message == null);
	}

	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	protected void performDefaults() {
		// Only the widget state is reset here; the stored values change once performApply runs.
		useDefaultKeyButton.setSelection(true);
		keyText.setText(BBTTargetPreferences.getDefaultSSHKeyPath());
		verifyDebugTokenBlock.performDefaults();
		verifyBaselineButton.setSelection(BBTTargetPreferences.getIgnoreAPILevelMismatchDefault());
		debugWithoutSymbolsButton.setSelection(BBTTargetPreferences
				.getDebugWithSymbolsMismatchDefault());
	}

	@Override
	protected void performApply() {
		// When the checkbox is set, null is stored instead of the typed path, so the text field's
		// contents are not saved in that case.
		BBTTargetPreferences.setSSHKeyPath(useDefaultKeyButton.getSelection() ? null : keyText
				.getText().trim());
		BBTTargetPreferences.setIgnoreAPILevelMismatch(verifyBaselineButton.getSelection());
		BBTTargetPreferences.setDebugWithSymbolsMismatch(debugWithoutSymbolsButton.getSelection());
		// The debug-token block saves its own setting.
		verifyDebugTokenBlock.performOK();
	}

	@Override
	public boolean performOk() {
		// Saves through the same path as Apply before the superclass completes OK.
		performApply();
		return super.performOk();
	}
}
