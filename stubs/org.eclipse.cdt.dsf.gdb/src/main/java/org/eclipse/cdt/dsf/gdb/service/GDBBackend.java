/*
 * Stand-in for CDT's GDBBackend (CDT is not served): the DSF service that starts gdb for a launch configuration.
 */
package org.eclipse.cdt.dsf.gdb.service;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

public class GDBBackend implements IGDBBackend {
	private final DsfSession session;
	private final ILaunchConfiguration config;
	private Process process;

	public GDBBackend(DsfSession session, ILaunchConfiguration lc) {
		this.session = session;
		this.config = lc;
	}

	public DsfSession getSession() {
		return session;
	}

	protected BundleContext getBundleContext() {
		return FrameworkUtil.getBundle(GDBBackend.class).getBundleContext();
	}

	protected String getGDBCommandLine() {
		try {
			return config.getAttribute("org.eclipse.cdt.debug.mi.core.DEBUG_NAME", "gdb") + " --interpreter mi2 --nx"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (CoreException e) {
			return "gdb --interpreter mi2 --nx"; //$NON-NLS-1$
		}
	}

	protected Process launchGDBProcess(String commandLine) throws CoreException {
		try {
			return Runtime.getRuntime().exec(commandLine);
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.dsf.gdb", "Cannot start " + commandLine, e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/** Starts gdb (once). */
	public synchronized Process startGDB() throws CoreException {
		if (process == null)
			process = launchGDBProcess(getGDBCommandLine());
		return process;
	}

	@Override
	public synchronized Process getProcess() {
		return process;
	}

	@Override
	public boolean getIsAttachSession() {
		try {
			return ICDTLaunchConfigurationConstants.DEBUGGER_MODE_ATTACH
					.equals(config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_START_MODE, ICDTLaunchConfigurationConstants.DEBUGGER_MODE_RUN));
		} catch (CoreException e) {
			return false;
		}
	}

	@Override
	public SessionType getSessionType() {
		// A fixed LOCAL in this stub; CDT's back end derives the type from the launch
		// configuration, so remote and core file launches report REMOTE or CORE there.
		return SessionType.LOCAL;
	}

	public List<String> getSharedLibraryPaths() throws CoreException {
		// Always empty in this stub; CDT's back end returns the folders of the launch's shared
		// library search path attribute.
		return new ArrayList<>();
	}
}
