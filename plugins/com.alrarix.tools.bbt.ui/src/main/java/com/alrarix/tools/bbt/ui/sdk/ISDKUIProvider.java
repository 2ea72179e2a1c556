package com.alrarix.tools.bbt.ui.sdk;

import org.eclipse.swt.widgets.Shell;

/**
 * Provides a set of UI actions to support the BlackBerry Tablet OS signing process.
 * <p>
 * Users should not implement this interface. Instead, users should register their own
 * provider in the com.alrarix.tools.bbt.ui.sdkUIProviders extension point.
 * </p>
 */
public interface ISDKUIProvider {

	/**
	 * Open a dialog box where the user can configure signing keys
	 * 
	 * @param shell
	 *            the shell to parent dialog
	 */
	void openSigningConfigurationUI(Shell shell);

	/**
	 * Open the SDK configuration UI
	 * 
	 * @param shell
	 *            the shell to parent dialog, if any
	 * @param canUsePreferencePage
	 *            <code>true</code> to show a preference page, otherwise
	 *            <code>false</code> to display a custom dialog
	 */
	void openSDKConfigurationUI(Shell shell, boolean canUsePreferencePage);

	/**
	 * Open a dialog box where the user can configure targets
	 * 
	 * @param shell
	 *            the shell to parent dialog
	 * @param canUsePreferencePage
	 *            <code>true</code> to show a preference page, otherwise
	 *            <code>false</code> to display a custom dialog
	 */
	void openTargetConfigurationUI(Shell shell, boolean canUsePreferencePage);
}
