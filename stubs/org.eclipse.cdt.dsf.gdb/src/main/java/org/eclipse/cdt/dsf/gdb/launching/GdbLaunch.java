/*
 * Stand-in for CDT's GdbLaunch (CDT is not served): the launch of a DSF gdb session.
 */
package org.eclipse.cdt.dsf.gdb.launching;

import java.util.concurrent.ExecutorService;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.ISourceLocator;

public class GdbLaunch extends Launch {
	private final DsfSession session;

	public GdbLaunch(ILaunchConfiguration launchConfiguration, String mode, ISourceLocator locator) {
		super(launchConfiguration, mode, locator);
		session = DsfSession.startSession("org.eclipse.cdt.dsf.gdb"); //$NON-NLS-1$
	}

	public DsfSession getSession() {
		return session;
	}

	public ExecutorService getDsfExecutor() {
		return session.getExecutor();
	}
}
