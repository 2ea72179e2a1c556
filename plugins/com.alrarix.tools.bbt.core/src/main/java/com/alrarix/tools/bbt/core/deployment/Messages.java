/*
 * Holds the deployment code's message strings, which NLS fills from a properties bundle when the
 * class first loads.
 */
package com.alrarix.tools.bbt.core.deployment;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * NLS sets each public static String field below from the bundle key of the same name.
	 */
	private static final String BUNDLE_NAME = "com.alrarix.tools.bbt.core.deployment.messages"; //$NON-NLS-1$
	public static String BarDeployerTool_unableToAuthenticateWithTarget;
	public static String ExternalBarDeployer_deploymentFailed;
	public static String ExternalBarDeployer_deploymentFailed3;
	public static String ExternalBarDeployer_invalidCombination;
	public static String ExternalBarDeployer_isRunningFailed;
	public static String ExternalBarDeployer_pidFailed;
	public static String ExternalBarDeployer_unableToListDeviceInfo;
	public static String ExternalBarDeployer_exitCodeFailed;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Never instantiated; the messages are read as static fields.
	 */
	private Messages() {
	}
}
