package com.alrarix.tools.bbt.ui.sdk;

import org.eclipse.swt.widgets.Shell;

/**
 * Convenience base class for implementing SDK UI provider
 */
public abstract class AbstractSDKUIProvider implements ISDKUIProvider {

	/**
	 * No-op defaults so subclasses override only the UIs they support.
	 */
	@Override
    public void openTargetConfigurationUI(Shell shell, boolean canUsePreferencePage) {
	}

	@Override
    public void openSDKConfigurationUI(Shell shell) {
	}
}
