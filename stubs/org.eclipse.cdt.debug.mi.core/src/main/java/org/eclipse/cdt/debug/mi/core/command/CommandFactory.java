/*
 * Stand-in for CDT's CommandFactory (CDT is not served): makes the gdb commands for one MI version.
 */
package org.eclipse.cdt.debug.mi.core.command;

public class CommandFactory {
	private final String miVersion;

	public CommandFactory(String miVersion) {
		this.miVersion = miVersion;
	}

	public String getMIVersion() {
		return miVersion;
	}

	public MITargetSelect createMITargetSelect(String[] params) {
		return new MITargetSelect(miVersion, params);
	}

	public MITargetDetach createMITargetDetach() {
		return new MITargetDetach(miVersion);
	}

	public CLITargetAttach createCLITargetAttach(int pid) {
		return new CLITargetAttach(pid);
	}

	/**
	 * This is a plain MICommand, here and for run and exit below, where CDT's factory returns its
	 * own command classes.
	 */
	public MICommand createMIExecContinue() {
		return new MICommand(miVersion, "-exec-continue"); //$NON-NLS-1$
	}

	public MICommand createMIExecRun(String[] args) {
		return new MICommand(miVersion, "-exec-run", args); //$NON-NLS-1$
	}

	public MIFileSymbolFile createMIFileSymbolFile(String file) {
		return new MIFileSymbolFile(miVersion, file);
	}

	public MICommand createMIGDBExit() {
		return new MICommand(miVersion, "-gdb-exit"); //$NON-NLS-1$
	}
}
