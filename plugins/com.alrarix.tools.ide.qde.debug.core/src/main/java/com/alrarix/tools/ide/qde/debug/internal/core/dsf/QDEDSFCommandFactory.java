/*
 * Supplies the DSF MI commands for a GDB session at version 6.8 or later, as chosen by
 * QDEDSFGdbDebugServiceFactory. Thread listing goes to QNXDSFCLIInfoThreads, which sends "info
 * tidinfo" and parses its lines. Each breakpoint-insert overload builds a QDEDSFMIBreakInsert with
 * the same arguments plus a trailing true, which the pre-6.8 factory replaces with false.
 */
package com.alrarix.tools.ide.qde.debug.internal.core.dsf;

import org.eclipse.cdt.dsf.debug.service.IBreakpoints;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.mi.service.command.CommandFactory;
import org.eclipse.cdt.dsf.mi.service.command.output.CLIInfoThreadsInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIBreakInsertInfo;

/**
 * 
 * QDE specific CommandFactory for breakpoints and thread info.
 *
 */
public class QDEDSFCommandFactory extends CommandFactory {

	/**
	 * Replaces the thread-listing command for the given container with the QNX variant.
	 */
	public ICommand<CLIInfoThreadsInfo> createCLIInfoThreads(IRunControl.IContainerDMContext ctx) {
		return new QNXDSFCLIInfoThreads(ctx);
	}

	public ICommand<MIBreakInsertInfo> createMIBreakInsert(IBreakpoints.IBreakpointsTargetDMContext ctx, String func) {
		return new QDEDSFMIBreakInsert(ctx, func, true);
	}

	@Override
	public ICommand<MIBreakInsertInfo> createMIBreakInsert(IBreakpoints.IBreakpointsTargetDMContext ctx, boolean isTemporary, boolean isHardware, String condition, int ignoreCount, String line, int tid) {
		return new QDEDSFMIBreakInsert(ctx, isTemporary, isHardware, condition, ignoreCount, line, tid, true);
	}

	public ICommand<MIBreakInsertInfo> createMIBreakInsert(IBreakpoints.IBreakpointsTargetDMContext ctx, boolean isTemporary, boolean isHardware, String condition, int ignoreCount, String location, int tid, boolean disabled, boolean isTracepoint) {
		return new QDEDSFMIBreakInsert(ctx, isTemporary, isHardware, condition, ignoreCount, location, tid, disabled, isTracepoint, true);
	}	
}
