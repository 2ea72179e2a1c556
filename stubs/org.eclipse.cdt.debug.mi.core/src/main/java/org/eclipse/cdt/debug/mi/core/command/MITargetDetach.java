/*
 * Stand-in for CDT's MITargetDetach (CDT is not served): gdb's -target-detach.
 */
package org.eclipse.cdt.debug.mi.core.command;

public class MITargetDetach extends MICommand {
	public MITargetDetach(String miVersion) {
		super(miVersion, "-target-detach"); //$NON-NLS-1$
	}
}
