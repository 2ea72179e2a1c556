/*
 * Builds configuration keys for a qconn target. Four of them join a QconnTargetDescriptor
 * qualified name's qualifier and local name with a dot. The last two append a suffix to the core
 * plugin ID instead.
 */
package com.alrarix.tools.ide.target.qconn.core;

import com.alrarix.tools.ide.target.qconn.internal.core.QconnTargetDescriptor;

/**
 * Provides constants for Qconn Target
 * 
 *  
 */
public interface IQconnTargetConfigurationConstants {
	/**
	 * Example: a qualifier q with local name n gives the key q.n.
	 */
	static String HOSTNAME = QconnTargetDescriptor.qconn_hostname.getQualifier()+"."+QconnTargetDescriptor.qconn_hostname.getLocalName(); //$NON-NLS-1$
	static String PORT = QconnTargetDescriptor.qconn_port.getQualifier()+"."+QconnTargetDescriptor.qconn_port.getLocalName(); //$NON-NLS-1$
	static String TARGET = QconnTargetDescriptor.target_hostname.getQualifier()+"."+QconnTargetDescriptor.target_hostname.getLocalName(); //$NON-NLS-1$
	static String PROJECT_NAME = QconnTargetDescriptor.target_project.getQualifier()+"."+QconnTargetDescriptor.target_project.getLocalName(); //$NON-NLS-1$
	/**
	 * These keys don't come from the descriptor, so changing its qualified names leaves them
	 * unchanged.
	 */
	static String REFRESH_TIMEOUT = QConnCorePlugin.PLUGIN_ID+".request.timeout"; //$NON-NLS-1$
    static String SHOW_WARNING_INDICATOR = QConnCorePlugin.PLUGIN_ID+".show_warning"; //$NON-NLS-1$
}
