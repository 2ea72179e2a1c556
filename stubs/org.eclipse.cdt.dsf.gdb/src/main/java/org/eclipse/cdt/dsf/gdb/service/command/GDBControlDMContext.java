/*
 * Stand-in for CDT's GDBControlDMContext (CDT is not served): the context of a gdb command control.
 */
package org.eclipse.cdt.dsf.gdb.service.command;

import org.eclipse.cdt.dsf.debug.service.IBreakpoints.IBreakpointsTargetDMContext;

public class GDBControlDMContext implements IBreakpointsTargetDMContext {
	private final String sessionId;
	private final String commandControlId;

	public GDBControlDMContext(String sessionId, String commandControlId) {
		this.sessionId = sessionId;
		this.commandControlId = commandControlId;
	}

	@Override
	public String getSessionId() {
		return sessionId;
	}

	@Override
	public String toString() {
		return commandControlId;
	}
}
