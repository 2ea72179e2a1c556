package com.alrarix.tools.bbt.ui.preferences;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Block that contains a check box to enable verifying the device debug token
 * on app install.
 */
public class VerifyDebugTokenOnAppInstallBlock {

	/**
	 * Created by fillComposite; performDefaults dereferences it, so fillComposite must run first.
	 */
	private Button verifyButton;
	/**
	 * Current choice, kept in step with the check box by its selection listener and written to the
	 * store only by performDefaults or performOK.
	 */
	private boolean verify;

	/**
	 * Creates a verify debug token on app install block with the default value
	 * from the preference store
	 */
	public VerifyDebugTokenOnAppInstallBlock() {
		// default value for verify is true
		this.verify = BlackBerryTabletCorePlugin.getDefault().getPreferenceStore().getBoolean("VERIFY_DEBUG_TOKEN_DURING_APP_INSTALL", true); //$NON-NLS-1$
	}

	/**
	 * Adds the verify debug token on app install button to the composite
	 * 
	 * @param parent
	 *            the composite to add the verify button to
	 */
	public void fillComposite(Composite parent) {
		this.verifyButton = new Button(parent, SWT.CHECK);
		verifyButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		verifyButton.setText(Messages.VerifyDebugTokenOnAppInstallBlock_verifyDeviceDebugTokenButtonLabel);
		verifyButton.setSelection(verify);
		verifyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Mirror the check box into the field so isVerify and performOK see the latest
				// click.
				verify = verifyButton.getSelection();
			}
		});
	}

	/**
	 * Return the user's selection
	 * 
	 * @return verify device debug token button selection
	 */
	public boolean isVerify() {
		return verify;
	}

	/**
	 * Returns the preference page to its defaults
	 */
	public void performDefaults() {
		// The built-in default is true, matching the fallback used when the preference is read.
		this.verify = true;
		this.verifyButton.setSelection(verify);
		// Defaults are persisted at once, not only shown in the check box.
		BlackBerryTabletCorePlugin.getDefault().getPreferenceStore().putBoolean("VERIFY_DEBUG_TOKEN_DURING_APP_INSTALL", verify); //$NON-NLS-1$
		try {
			BlackBerryTabletCorePlugin.getDefault().getPreferenceStore().flush();
		} catch (BackingStoreException e) {
			// A failed flush is logged, not rethrown, so the page still closes normally.
			BlackBerryTabletCorePlugin.error(e);
		}
	}

	/**
	 * Apply the changes from this preference page
	 */
	public void performOK() {
		// Stores the field value, which reflects the check box only after fillComposite has run.
		BlackBerryTabletCorePlugin.getDefault().getPreferenceStore().putBoolean("VERIFY_DEBUG_TOKEN_DURING_APP_INSTALL", verify); //$NON-NLS-1$
		try {
			BlackBerryTabletCorePlugin.getDefault().getPreferenceStore().flush();
		} catch (BackingStoreException e) {
			BlackBerryTabletCorePlugin.error(e);
		}
	}
}
