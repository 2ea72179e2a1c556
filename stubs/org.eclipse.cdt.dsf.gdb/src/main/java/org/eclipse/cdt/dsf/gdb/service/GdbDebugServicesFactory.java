/*
 * Stand-in for CDT's GdbDebugServicesFactory (CDT is not served): makes the DSF services of a gdb session (back end, command control, processes).
 */
package org.eclipse.cdt.dsf.gdb.service;

import org.eclipse.cdt.dsf.debug.service.command.ICommandControl;
import org.eclipse.cdt.dsf.gdb.service.command.GDBControl;
import org.eclipse.cdt.dsf.mi.service.IMIBackend;
import org.eclipse.cdt.dsf.mi.service.IMIProcesses;
import org.eclipse.cdt.dsf.mi.service.MIProcesses;
import org.eclipse.cdt.dsf.mi.service.command.CommandFactory;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunchConfiguration;

public class GdbDebugServicesFactory {
	private final String version;

	public GdbDebugServicesFactory(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}

	protected IMIBackend createBackendGDBService(DsfSession session, ILaunchConfiguration lc) {
		return new GDBBackend(session, lc);
	}

	protected ICommandControl createCommandControl(DsfSession session, ILaunchConfiguration config) {
		return new GDBControl(session, config, new CommandFactory());
	}

	/** Makes the session's services and registers them with it. */
	public void createServices(DsfSession session, ILaunchConfiguration config) {
		IMIBackend backend = createBackendGDBService(session, config);
		session.registerService(backend, IMIBackend.class, IGDBBackend.class);
		session.registerService(createCommandControl(session, config), ICommandControl.class);
		session.registerService(new MIProcesses(), IMIProcesses.class);
	}
}
