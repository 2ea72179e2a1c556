package com.alrarix.tools.bbt.internal.ui.preferences;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Block that can be inserted into a wizard or preference page to ask whether or
 * not the user wants to verify the debug token on the device during an
 * application installation. After calling {@link #fillComposite(Composite)}
 * call {@link #isVerify()} to retrieve the result once the parent control is
 * disposed. If you also want to preserve the selection for logical subsequent
 * invocations call {@link #performOK()}. Call {@link #performDefaults()} to
 * restore the tool setting to its initial default value.
 * 
 */
public class VerifyDebugTokenOnAppInstallBlock {
	private Button verifyButton;
	/**
	 * Read once, when the block is built. If the preference was never stored, the value is true.
	 */
	private boolean verify = BlackBerryTabletCorePlugin.getDefault()
			.getPreferenceStore().getBoolean("VERIFY_DEBUG_TOKEN_DURING_APP_INSTALL", true); //$NON-NLS-1$

	public void fillComposite(Composite parent) {

		verifyButton = new Button(parent, SWT.CHECK);
		verifyButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		verifyButton.setText(Messages.VerifyDebugTokenOnAppInstallBlock_verifyDeviceDebugTokenButtonLabel);
		verifyButton.setSelection(verify);
		verifyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The field is kept in step with the checkbox, so isVerify() still works after the
				// control is disposed.
				verify = verifyButton.getSelection();
			}
		});

	}

	public boolean isVerify() {
		return verify;
	}
	
	/**
	 * Needs fillComposite() first, because it writes to the checkbox. The reset to true is stored
	 * and flushed right away, not when OK is pressed.
	 */
	public void performDefaults() {
		verify = true;
		verifyButton.setSelection(verify);
		BlackBerryTabletCorePlugin.getDefault().getPreferenceStore()
				.putBoolean("VERIFY_DEBUG_TOKEN_DURING_APP_INSTALL", verify); //$NON-NLS-1$
		try {
			BlackBerryTabletCorePlugin.getDefault().getPreferenceStore()
					.flush();
		} catch (BackingStoreException e) {
			BlackBerryTabletCorePlugin
					.error(e);
		}
	}
	
	/**
	 * If the flush fails, the error is only logged and the value stays in the in-memory store.
	 */
	public void performOK() {
		BlackBerryTabletCorePlugin.getDefault().getPreferenceStore()
				.putBoolean("VERIFY_DEBUG_TOKEN_DURING_APP_INSTALL", verify); //$NON-NLS-1$
		try {
			BlackBerryTabletCorePlugin.getDefault().getPreferenceStore()
					.flush();
		} catch (BackingStoreException e) {
			BlackBerryTabletCorePlugin.error(e);
		}
	}
	
}
