/*
 * Stand-in for CDT's MITargetSelect (CDT is not served): gdb's -target-select.
 */
package org.eclipse.cdt.debug.mi.core.command;

public class MITargetSelect extends MICommand {
	public MITargetSelect(String miVersion, String[] params) {
		super(miVersion, "-target-select", params); //$NON-NLS-1$
	}
}
