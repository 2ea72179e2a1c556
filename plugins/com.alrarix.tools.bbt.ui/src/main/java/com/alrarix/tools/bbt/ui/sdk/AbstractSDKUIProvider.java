/*
 * Abstract base for SDK UI providers whose target and SDK configuration methods do nothing until
 * overridden.
 */
package com.alrarix.tools.bbt.ui.sdk;

import org.eclipse.swt.widgets.Shell;

public abstract class AbstractSDKUIProvider implements ISDKUIProvider {

	public void openSDKConfigurationUI(Shell shell) {
	}

	public void openTargetConfigurationUI(Shell shell, boolean canUsePreferencePage) {
	}
}
