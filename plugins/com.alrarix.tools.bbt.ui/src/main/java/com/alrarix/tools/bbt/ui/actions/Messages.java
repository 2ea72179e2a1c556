/*
 * Holds the translated strings for the deployment command handler and the nature-toggle action.
 * When the class loads, the static initializer calls NLS.initializeMessages, which fills each
 * public static String field from the bundle entry whose key matches the field name. The private
 * constructor means the class is only used through its static fields.
 */
package com.alrarix.tools.bbt.ui.actions;

import org.eclipse.osgi.util.NLS;

/**
 * Message resources for the BlackBerry Tools actions
 */
public class Messages extends NLS {
	
	private static final String BUNDLE_NAME = "com.alrarix.tools.bbt.ui.actions.messages"; //$NON-NLS-1$

	public static String DeploymentCommandHandler_selectTarget;
	public static String DeploymentCommandHandler_unableToDeploy;
	public static String DeploymentCommandHandler_configureTestDevice;
	public static String DeploymentCommandHandler_uninstalling_desc;
	public static String DeploymentCommandHandler_installing_desc;
	public static String DeploymentCommandHandler_selectTargetDialogDescription_install;
	public static String DeploymentCommandHandler_selectTargetDialogDescription_uninstall;
	public static String DeploymentCommandHandler_deploymentError;
	public static String DeploymentCommandHandler_configureDevicesLink;
	public static String DeploymentCommandHandler_sdkError;
	public static String DeploymentCommandHandler_sdkLink;

	public static String ToggleNatureAction_error_title;
	public static String ToggleNatureAction_error_message;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages( ) {
		// not used
	}

}
