/*
 * Fills its public static String fields from the detection messages bundle when the class loads.
 */
package com.alrarix.tools.bbt.core.targets.detection;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.alrarix.tools.bbt.core.targets.detection.messages"; //$NON-NLS-1$
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

	/**
	 * Progress task name for target detection.
	 */
	public static String ITargetDetectorRegistry_detectingTargets;
}
