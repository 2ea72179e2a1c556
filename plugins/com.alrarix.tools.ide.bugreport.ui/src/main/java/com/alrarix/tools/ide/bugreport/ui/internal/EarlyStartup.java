package com.alrarix.tools.ide.bugreport.ui.internal;

import org.eclipse.ui.IStartup;

/**
 * Starts the plug-in with the workbench: loading this class activates the plug-in, whose
 * activator listens for the errors logged from then on.
 */
public class EarlyStartup implements IStartup {

	public void earlyStartup() {
	}
}
