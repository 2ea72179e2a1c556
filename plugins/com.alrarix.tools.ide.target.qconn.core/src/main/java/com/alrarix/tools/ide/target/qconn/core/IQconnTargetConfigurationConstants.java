/*
 * Supplies the string keys for qconn target settings. Seven of them join a descriptor entry's
 * qualifier and local name with a dot, so they follow any change to those descriptor entries. The
 * timeout and warning keys instead append a suffix to the plug-in ID, and the last two constants
 * are plain literals.
 */
package com.alrarix.tools.ide.target.qconn.core;

import com.alrarix.tools.ide.target.qconn.internal.core.QconnTargetDescriptor;

public interface IQconnTargetConfigurationConstants {
			
	public final static String HOSTNAME = QconnTargetDescriptor.qconn_hostname.getQualifier() + "." + QconnTargetDescriptor.qconn_hostname.getLocalName();
	
	public final static String PORT = QconnTargetDescriptor.qconn_port.getQualifier() + "." + QconnTargetDescriptor.qconn_port.getLocalName();

	public final static String OSTYPE = QconnTargetDescriptor.qconn_ostype.getQualifier() + "." + QconnTargetDescriptor.qconn_ostype.getLocalName();

	public final static String GUID =  QconnTargetDescriptor.qconn_guid.getQualifier() + "." + QconnTargetDescriptor.qconn_guid.getLocalName();
	
	/**
	 * A plain value rather than a key, so it has no qualifier or local name behind it.
	 */
	public final static String DEFAULT_OSTYPE = "nto";

	public final static String TARGET = QconnTargetDescriptor.target_hostname.getQualifier() + "." +
	QconnTargetDescriptor.target_hostname.getLocalName();

	public final static String PROJECT_NAME = QconnTargetDescriptor.target_project.getQualifier() + "." +
	QconnTargetDescriptor.target_project.getLocalName();

	public final static String TARGET_TMPDIR = QconnTargetDescriptor.target_tmpdir.getQualifier() + "." +
	QconnTargetDescriptor.target_tmpdir.getLocalName();
	
	/**
	 * Keys under this plug-in's ID, e.g. "com.alrarix.tools.ide.target.qconn.core.request.timeout".
	 */
	public static final String REFRESH_TIMEOUT = QConnCorePlugin.PLUGIN_ID +".request.timeout";

	/**
	 * Shares the plug-in ID prefix with REFRESH_TIMEOUT, so renaming the plug-in moves both keys.
	 */
	public static final String SHOW_WARNING_INDICATOR = QConnCorePlugin.PLUGIN_ID +".show_warning";

	public static final String ENV_TOKEN = "@";
}
