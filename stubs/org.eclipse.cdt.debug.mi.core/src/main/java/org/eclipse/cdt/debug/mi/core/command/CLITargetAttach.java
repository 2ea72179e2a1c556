/*
 * Stand-in for CDT's CLITargetAttach (CDT is not served): gdb's "attach <pid>".
 */
package org.eclipse.cdt.debug.mi.core.command;

public class CLITargetAttach extends CLICommand {
	public CLITargetAttach(int pid) {
		super("attach " + pid); //$NON-NLS-1$
	}
}
