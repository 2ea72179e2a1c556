/*
 * Forwards every debugger call to one delegate, created lazily on the first session call. The
 * delegate is chosen from the OS attribute of the launch's target connection: Neutrino gets
 * QDEPDebugCDIDebugger, and any other known OS gets QDEGdbServerCDIDebugger.
 */
package com.alrarix.tools.ide.qde.debug.internal.core;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.utils.target.TargetOS;

import java.io.File;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Thin wrapper for QNX debuggers, select an appropriate debugger instance based on the OStype.
 */
public class QDECDIDebugger implements IQDECDIDebugger {

	/**
	 * Set once by ensureDelegate and kept from then on, so later launches reuse it even if their
	 * target OS differs.
	 */
	private IQDECDIDebugger delegate;

	private IQDECDIDebugger ensureDelegate(ILaunch launch) {
		if (delegate == null) {
			// Neutrino stays the choice when the launch is not a QDELaunch, has no connection, or
			// its OS attribute maps to TargetOS.NULL.
			TargetOS os = TargetOS.NEUTRINO;
			if (launch instanceof QDELaunch) {
				TargetOS guess = TargetOS.NULL;
				ITargetConnection conn = ((QDELaunch) launch).getTargetConnection();
				if (conn != null) {
					guess = TargetOS.forKey(conn.getAttribute("OS"));
				}
				if (guess != TargetOS.NULL) {
					os = guess;
				}
			}
			switch (os) {
				case NEUTRINO:
					delegate = new QDEPDebugCDIDebugger();
					break;
				default:
					delegate = new QDEGdbServerCDIDebugger();
					break;
			}
		}
		return delegate;
	}

	public ICDISession createSession(ILaunch launch, File executable, IProgressMonitor monitor) throws CoreException {
		return ensureDelegate(launch).createSession(launch, executable, monitor);
	}
	
	public ICDISession createDebuggerSession(ILaunch launch, IBinaryParser.IBinaryObject exe, IProgressMonitor monitor)
	throws CoreException {
		return ensureDelegate(launch).createDebuggerSession(launch, exe, monitor);
	}

	public boolean startQNXSession(QDELaunch launch,ILaunchConfiguration config, IProgressMonitor monitor) throws CoreException {
		return ensureDelegate(launch).startQNXSession(launch,config,monitor);
	}

	/**
	 * Does nothing before any session call has created a delegate, because choosing one needs a
	 * launch.
	 */
	public void terminateSession(ICDISession dbgsession) {
		if (delegate != null)
			delegate.terminateSession(dbgsession);
	}

}
