/*
 * Reads the CPU attribute from a target connection, and refuses with a CoreException any
 * connection whose configuration type key is not the qconn connection type.
 */
package com.alrarix.tools.ide.target.qconn.core;

import com.alrarix.tools.ide.target.core.ITargetConnection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class QconnConnectionHelper {
    public static String getCPU(ITargetConnection connection) throws CoreException{
	// The first getType() returns the configuration's type object and the second returns its key.
	if (!connection.getTargetConfiguration().getType().getType().equals(IQconnConnection.QCONN_CONNECTION_TYPE))
	    throw new CoreException(new Status(IStatus.ERROR, QConnCorePlugin.PLUGIN_ID, -1, "Not a qconn connection", null));
	return connection.getAttribute("CPU"); //$NON-NLS-1$
    }
}
