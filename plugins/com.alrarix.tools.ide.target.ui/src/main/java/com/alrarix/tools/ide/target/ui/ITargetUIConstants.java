/*
 * Holds shared string constants for the target UI: launch group and view identifiers, menu
 * insertion point names, image and overlay keys, and a connection-state property key. Two site
 * identifiers are built from the plugin's identifier, so they are computed when the interface is
 * first initialized rather than fixed at compile time.
 */
package com.alrarix.tools.ide.target.ui;

import com.alrarix.tools.ide.target.internal.ui.TargetUIPlugin;

/**
 * Specifies some UI constants.
 */
public interface ITargetUIConstants
{
	public static final String ID_LOG_LAUNCH_GROUP="com.alrarix.tools.ide.target.ui.launchGroup.log";
	public static final String ID_TARGET_VIEW="com.alrarix.tools.ide.target.internal.ui.targetview";

	/**
	 * Names for contribution insertion points in the target view's menus.
	 */
	public static final String TOP_ADDITIONS="TargetViewTopInsertion";
	public static final String TV_ADDITIONS="TargetViewInsertion";


	/**
	 * Keys under which images are looked up, not file paths.
	 */
	public static final String IMG_OBJS_TARGET="IMAGE_TARGET";
	public static final String IMG_OBJS_PROCESS="IMAGE_PROCESS";
	public static final String IMG_OBJS_THREAD="IMAGE_THREAD";

	public static final String IMG_DESC_REVERSE="IMAGE_REVERSE";
	public static final String IMG_DESC_REVERSE_D="IMAGE_REVERSE_D";
	public static final String IMG_DESC_REVERSE_H="IMAGE_REVERSE_H";

	
	
	public static final String DESC_OVR_NOT_CONNECTED="IMAGE_OVR_NOT_CONNECTED";
	public static final String DESC_OVR_REQUEST_FAILED="IMAGE_OVR_REQUEST_FAILED";
	public static final String DESC_OVR_WARNING="IMAGE_OVR_WARNIG";

	public static final String IMG_DESC_AUTO_REFRESH="IMAGE_AUTO_REFRESH";

	public static final String IMG_DESC_LOG="IMAGE_LOG";
	public static final String IMG_DESC_LOG_D="IMAGE_LOG_D";

	/**
	 * unique identifier for the controller view.
	 */
	public static final String TARGET_VIEW_CONTROLLER_SITE_ID= TargetUIPlugin.getUniqueIdentifier()+".TargetView"; //$NON-NLS-1$
	/**
	 * Like the target view site ID, this calls TargetUIPlugin when the interface is initialized,
	 * so the plugin class must be loadable at that moment.
	 */
	public static final String HISTORY_VIEW_CONTROLLER_SITE_ID= TargetUIPlugin.getUniqueIdentifier()+".HistoryView"; //$NON-NLS-1$

	/**
	 * Property name for the connection state of a target.
	 */
	public static final String TARGET_PROPERTY_CONNECTION_STATE="com.alrarix.tools.ide.target.ui.connection.state";

}
