/*
 * Passes each of three argument sets unchanged to the matching MIBreakInsert constructor, so the
 * command text is built exactly as the base class builds it. The subclass only gives the factories
 * a type of their own to create.
 */
package com.alrarix.tools.ide.qde.debug.internal.core.dsf;

import org.eclipse.cdt.dsf.debug.service.IBreakpoints;
import org.eclipse.cdt.dsf.mi.service.command.commands.MIBreakInsert;

/**
 * The breakpoint insert of the QDE command factories; the last argument allows a pending
 * breakpoint (gdb 6.8 and later).
 */
public class QDEDSFMIBreakInsert extends MIBreakInsert {

	public QDEDSFMIBreakInsert(IBreakpoints.IBreakpointsTargetDMContext ctx, String func, boolean allowPending) {
		super(ctx, func, allowPending);
	}

	public QDEDSFMIBreakInsert(IBreakpoints.IBreakpointsTargetDMContext ctx, boolean isTemporary, boolean isHardware, String condition, int ignoreCount, String line, int tid, boolean allowPending) {
		super(ctx, isTemporary, isHardware, condition, ignoreCount, line, tid, allowPending);
	}

	/**
	 * This longest form adds disabled and isTracepoint before allowPending and keeps the base
	 * class's argument order.
	 */
	public QDEDSFMIBreakInsert(IBreakpoints.IBreakpointsTargetDMContext ctx, boolean isTemporary, boolean isHardware, String condition, int ignoreCount, String location, int tid, boolean disabled, boolean isTracepoint, boolean allowPending) {
		super(ctx, isTemporary, isHardware, condition, ignoreCount, location, tid, disabled, isTracepoint, allowPending);
	}
}
