/*
 * Holds the launch tool bar's and target label provider's display strings. When the class loads,
 * NLS fills each public static String field from the messages bundle entry of the same name.
 */
package com.alrarix.tools.ide.debug.ui.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.alrarix.tools.ide.debug.ui.internal.messages"; //$NON-NLS-1$

	public static String LaunchToolBar_Launch;
	public static String LaunchToolBar_Stop;
	public static String LaunchToolBar_Edit;
	public static String LaunchToolBar_Mode;
	public static String LaunchToolBar_Configuration;
	public static String LaunchToolBar_Target;
	public static String LaunchToolBar_No_Configuration;
	public static String TargetLabelProvider_No_Device_Selected;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * No instances; the fields are used statically.
	 */
	private Messages() {
	}
}
