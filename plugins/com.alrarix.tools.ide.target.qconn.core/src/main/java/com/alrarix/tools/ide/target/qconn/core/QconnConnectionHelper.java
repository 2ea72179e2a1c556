package com.alrarix.tools.ide.target.qconn.core;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetRegistryListener;
import com.alrarix.tools.ide.target.qconn.internal.core.QconnTargetDescriptor;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Registry listener; only targetChanged does any work.
 */
public class QconnConnectionHelper implements ITargetRegistryListener {

	public static String getCPU(ITargetConnection connection) throws CoreException {
		checkConnection(connection);
		return connection.getAttribute("CPU");
	}

	public static String getOS(ITargetConnection connection) throws CoreException {
		checkConnection(connection);
		return connection.getAttribute("OS");
	}

	/**
	 * Any connection whose configuration type is not qconn is rejected with a CoreException, so
	 * the CPU and OS attributes are only read from qconn targets.
	 */
	private static void checkConnection(ITargetConnection connection) throws CoreException {
		if (!connection.getTargetConfiguration().getType().matchesType("com.alrarix.tools.ide.target.qconn")) {
			throw new CoreException(new Status(Status.ERROR, QConnCorePlugin.PLUGIN_ID, -1, "Not a qconn connection", null));
		}
	}

	public void targetAdded(ITargetConnection connection) {
	}

	/**
	 * Copies the OS found for the target's project into its descriptor. An empty OS becomes "nto",
	 * and the descriptor is written only when its value differs. The descriptor is read and written
	 * under the project's rule, so that a store another descriptor saves meanwhile is not written
	 * over with the values read before it.
	 */
	public void targetChanged(ITargetConnection connection) {
		IProject targetProject = QConnCorePlugin.getDefault().findTargetProject(connection);
		String os = QConnCorePlugin.getDefault().getTargetOS(targetProject);
		if (os != null && os.length() == 0) {
			os = "nto";
		}
		Job.getJobManager().beginRule(targetProject, null);
		try {
			QconnTargetDescriptor desc = QConnCorePlugin.getDefault().getQconnTargetDescriptor(targetProject);
			String qconn_ostype = desc.getQconnOSType();
			if (qconn_ostype == null || !qconn_ostype.equals(os)) {
				desc.setQconnOSType(os);
			}
		} finally {
			Job.getJobManager().endRule(targetProject);
		}
	}

	public void targetRemoved(ITargetConnection connection) {
	}

	public void activeTargetChanged(ITargetConnection connection) {
	}

}
