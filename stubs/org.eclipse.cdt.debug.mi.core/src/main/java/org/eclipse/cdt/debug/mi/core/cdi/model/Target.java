/*
 * Stand-in for CDT's Target (CDT is not served): the program of a gdb session.
 */
package org.eclipse.cdt.debug.mi.core.cdi.model;

import java.util.Properties;

import org.eclipse.cdt.debug.core.cdi.CDIException;
import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.cdt.debug.core.cdi.model.ICDIRuntimeOptions;
import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;
import org.eclipse.cdt.debug.mi.core.MIException;
import org.eclipse.cdt.debug.mi.core.MISession;
import org.eclipse.cdt.debug.mi.core.cdi.Session;
import org.eclipse.cdt.debug.mi.core.command.CLICommand;
import org.eclipse.cdt.debug.mi.core.command.MICommand;

public class Target implements ICDITarget {
	private final Session session;
	private final MISession miSession;

	public Target(Session session, MISession miSession) {
		this.session = session;
		this.miSession = miSession;
	}

	public MISession getMISession() {
		return miSession;
	}

	@Override
	public ICDISession getSession() {
		return session;
	}

	@Override
	public Process getProcess() {
		return miSession.getMIInferior();
	}

	/** Posts a gdb console command, turning failures into CDIException. */
	public void post(String cli) throws CDIException {
		try {
			CLICommand cmd = new CLICommand(cli);
			miSession.postCommand(cmd);
			cmd.getMIInfo();
		} catch (MIException e) {
			throw new CDIException(e.getMessage());
		}
	}

	@Override
	public ICDIRuntimeOptions getRuntimeOptions() {
		return new ICDIRuntimeOptions() {
			@Override
			public void setArguments(String[] args) throws CDIException {
				post("set args " + String.join(" ", args)); //$NON-NLS-1$ //$NON-NLS-2$
			}

			@Override
			public void setEnvironment(Properties props) throws CDIException {
				for (String key : props.stringPropertyNames())
					post("set environment " + key + "=" + props.getProperty(key)); //$NON-NLS-1$ //$NON-NLS-2$
			}

			@Override
			public void setWorkingDirectory(String wd) throws CDIException {
				post("cd " + wd); //$NON-NLS-1$
			}
		};
	}

	@Override
	public boolean isSuspended() {
		return miSession.getMIInferior().isSuspended();
	}

	/**
	 * -exec-continue; gdb hands a signal the program stopped on to it as its handling of that signal says.
	 * A session that has no program yet (gdb connected to a target only) runs it: -exec-run.
	 */
	@Override
	public void resume(boolean passSignal) throws CDIException {
		try {
			MICommand cmd = miSession.getMIInferior().isConnected() ? miSession.getCommandFactory().createMIExecContinue()
					: miSession.getCommandFactory().createMIExecRun(new String[0]);
			miSession.postCommand(cmd);
			cmd.getMIInfo();
		} catch (MIException e) {
			throw new CDIException(e.getMessage());
		}
	}

	/** -break-insert -f: pending until the program loads the function. */
	@Override
	public void setFunctionBreakpoint(String function, boolean temporary) throws CDIException {
		try {
			MICommand cmd = new MICommand(miSession.getCommandFactory().getMIVersion(), "-break-insert", //$NON-NLS-1$
					temporary ? new String[] { "-t", "-f", function } : new String[] { "-f", function }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			miSession.postCommand(cmd);
			cmd.getMIInfo();
		} catch (MIException e) {
			throw new CDIException(e.getMessage());
		}
	}

	@Override
	public void terminate() throws CDIException {
		if (!miSession.getMIInferior().isTerminated())
			miSession.getMIInferior().destroy();
	}
}
