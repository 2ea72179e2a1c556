package com.alrarix.tools.bbt.xml.internal;

import org.eclipse.ui.IStartup;

/**
 * Starts the plug-in with the workbench, so that its descriptor check follows the descriptors
 * saved and the device projects built from the start.
 */
public class BBTXMLStartup implements IStartup {

	public void earlyStartup() {
		// loading this class has started the plug-in
	}
}
