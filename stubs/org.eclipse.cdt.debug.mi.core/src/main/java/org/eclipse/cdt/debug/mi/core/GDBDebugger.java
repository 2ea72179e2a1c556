/*
 * Stand-in for CDT's GDBDebugger (CDT is not served): the older gdb debugger interface: sessions for a launch configuration's program.
 */
package org.eclipse.cdt.debug.mi.core;

import java.io.File;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.debug.core.ICDebugger;
import org.eclipse.cdt.debug.core.cdi.CDIException;
import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;

public class GDBDebugger implements ICDebugger {
	private static String attr(ILaunchConfiguration config, String key, String def) throws CDIException {
		try {
			return config.getAttribute(key, def);
		} catch (CoreException e) {
			throw new CDIException(e.getMessage());
		}
	}

	private static File cwd(ILaunchConfiguration config) throws CDIException {
		String wd = attr(config, ICDTLaunchConfigurationConstants.ATTR_WORKING_DIRECTORY, null);
		return wd == null ? null : new File(wd);
	}

	@Override
	public ICDISession createLaunchSession(ILaunchConfiguration config, IFile exe, IProgressMonitor monitor) throws CDIException {
		try {
			return MIPlugin.getDefault().createCSession(attr(config, IMILaunchConfigurationConstants.ATTR_DEBUG_NAME, "gdb"), "mi", //$NON-NLS-1$ //$NON-NLS-2$
					exe.getLocation().toFile(), cwd(config), attr(config, IMILaunchConfigurationConstants.ATTR_GDB_INIT, ""), monitor); //$NON-NLS-1$
		} catch (Exception e) {
			throw new CDIException(e.getMessage());
		}
	}

	@Override
	public ICDISession createAttachSession(ILaunchConfiguration config, IFile exe, int pid) throws CDIException {
		try {
			return MIPlugin.getDefault().createCSession(attr(config, IMILaunchConfigurationConstants.ATTR_DEBUG_NAME, "gdb"), "mi", //$NON-NLS-1$ //$NON-NLS-2$
					exe.getLocation().toFile(), pid, null, cwd(config), attr(config, IMILaunchConfigurationConstants.ATTR_GDB_INIT, ""), null); //$NON-NLS-1$
		} catch (Exception e) {
			throw new CDIException(e.getMessage());
		}
	}
}
