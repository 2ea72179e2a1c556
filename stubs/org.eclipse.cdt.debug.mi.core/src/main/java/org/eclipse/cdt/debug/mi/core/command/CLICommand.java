/*
 * Stand-in for CDT's CLICommand (CDT is not served): a gdb console (CLI) command.
 */
package org.eclipse.cdt.debug.mi.core.command;

public class CLICommand extends MICommand {
	public CLICommand(String operation) {
		super(null, operation);
	}
}
