/*
 * Starts and describes the GDB process for a QDE launch, keeping the launch configuration to read
 * the gdb path, shared-library search paths and environment from it. getGDBCommandLine builds the
 * command string that launchGDBProcess then runs through the CDT spawner with the configured
 * environment, and every session is reported as remote.
 */
package com.alrarix.tools.ide.qde.debug.internal.core.dsf;

import com.alrarix.tools.ide.qde.debug.core.QDEDebugConfigUtils;
import com.alrarix.tools.ide.qde.debug.core.QDEDebugCorePlugin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.debug.mi.core.IMILaunchConfigurationConstants;
import org.eclipse.cdt.dsf.gdb.service.GDBBackend;
import org.eclipse.cdt.dsf.gdb.service.SessionType;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.utils.spawner.ProcessFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.osgi.framework.BundleContext;

public class QDEDSFGDBBackend extends GDBBackend {

	private ILaunchConfiguration fLaunchConfiguration;
	
	public QDEDSFGDBBackend(DsfSession session, ILaunchConfiguration lc) {
		super(session, lc);
		fLaunchConfiguration = lc;
	}

	protected BundleContext getBundleContext() {
		return QDEDebugCorePlugin.getBundleContext();
	}

	@Override
	protected String getGDBCommandLine() {
		StringBuffer gdbCommandLine = new StringBuffer(super.getGDBCommandLine().toString());
		
		try {
			// The configured path replaces the superclass line; for example, a path of "gdb"
			// yields "gdb --interpreter mi2 --nx".
			gdbCommandLine = new StringBuffer(QDEDebugConfigUtils.getGdbPath(fLaunchConfiguration));
		} catch (CoreException e) {
			QDEDebugCorePlugin.error("Couldn't get the gdb path", e);
			// On failure the superclass command line is used as is, without the options appended
			// below.
			return super.getGDBCommandLine();
		}

		gdbCommandLine.append(" --interpreter");
		gdbCommandLine.append(" mi2");
		
		gdbCommandLine.append(" --nx");
		
		return gdbCommandLine.toString();
	}

	public SessionType getSessionType() {
		return SessionType.REMOTE;
	}

	public List<String> getSharedLibraryPaths() throws CoreException {
        // An absent attribute gives an empty list rather than null.
        return fLaunchConfiguration.getAttribute(IMILaunchConfigurationConstants.ATTR_DEBUGGER_SOLIB_PATH, new ArrayList<String>(0));
	}
	
	// Launches gdb with the launch configuration's environment
	protected Process launchGDBProcess(String commandLine) throws CoreException {
		Process proc = null;

		try {
			proc = ProcessFactory.getFactory().exec(commandLine, QDEDebugConfigUtils.getLaunchEnvironment(fLaunchConfiguration));
		} catch (IOException e) {
			String message = "Error while launching command " + commandLine;
			// The IOException becomes the cause of an ERROR status with code -1, so callers see
			// only a CoreException.
			throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.debug.core", -1, message, e));
		}
		
		return proc;
	}
}
