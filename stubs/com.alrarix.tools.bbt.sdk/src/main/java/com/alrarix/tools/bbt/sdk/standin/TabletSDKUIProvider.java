/*
 * Stand-in for the SDK plug-in's provider on bbt.ui's "sdkUIProviders" extension point: signing and
 * targets are configured on bbt.ui's preference pages; the SDK itself is configured by the system
 * property that names its folder, which this provider shows.
 */
package com.alrarix.tools.bbt.sdk.standin;

import com.alrarix.tools.bbt.ui.preferences.BaseTargetsPreferencePage;
import com.alrarix.tools.bbt.ui.sdk.ISDKUIProvider;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class TabletSDKUIProvider implements ISDKUIProvider {

	private static final String SIGNING_PAGE = "com.alrarix.ide.bbt.ui.preferences.SigningPreferencePage"; //$NON-NLS-1$

	@Override
	public void openSigningConfigurationUI(Shell shell) {
		PreferencesUtil.createPreferenceDialogOn(shell, SIGNING_PAGE, new String[] { SIGNING_PAGE }, null).open();
	}

	@Override
	public void openSDKConfigurationUI(Shell shell, boolean canUsePreferencePage) {
		String folder = System.getProperty(TabletSDKProvider.SDK_PROPERTY);
		MessageDialog.openInformation(shell, "Tablet SDK", folder == null //$NON-NLS-1$
				? "No SDK is set: start the IDE with -D" + TabletSDKProvider.SDK_PROPERTY + "=<SDK folder>." //$NON-NLS-1$ //$NON-NLS-2$
				: "The SDK is " + folder + ", set by the system property " + TabletSDKProvider.SDK_PROPERTY + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public void openTargetConfigurationUI(Shell shell, boolean canUsePreferencePage) {
		String page = BaseTargetsPreferencePage.PREFERENCE_ID;
		PreferencesUtil.createPreferenceDialogOn(shell, page, new String[] { page }, null).open();
	}
}
