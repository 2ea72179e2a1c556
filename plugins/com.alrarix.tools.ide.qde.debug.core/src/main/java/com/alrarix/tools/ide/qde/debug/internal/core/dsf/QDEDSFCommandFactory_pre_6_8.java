/*
 * Supplies the same MI commands as QDEDSFCommandFactory for a GDB older than 6.8: thread listing
 * through QNXDSFCLIInfoThreads and breakpoint inserts through QDEDSFMIBreakInsert. The only
 * behavioural difference from that factory is the trailing false passed to every
 * QDEDSFMIBreakInsert constructor, so any change to the argument order there must be made in both
 * classes.
 */
package com.alrarix.tools.ide.qde.debug.internal.core.dsf;

import org.eclipse.cdt.dsf.debug.service.IBreakpoints;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.mi.service.command.CommandFactory;
import org.eclipse.cdt.dsf.mi.service.command.output.CLIInfoThreadsInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIBreakInsertInfo;

/**
 * Same as a QDEDSFCommandFactory but for GDB < 6.8
 */
@SuppressWarnings("restriction")
public class QDEDSFCommandFactory_pre_6_8 extends CommandFactory {

	public ICommand<CLIInfoThreadsInfo> createCLIInfoThreads(IRunControl.IContainerDMContext ctx) {
		return new QNXDSFCLIInfoThreads(ctx);
	}

	public ICommand<MIBreakInsertInfo> createMIBreakInsert(IBreakpoints.IBreakpointsTargetDMContext ctx, String func) {
		// False here where QDEDSFCommandFactory passes true; QDEDSFGdbDebugServiceFactory picks
		// this factory for a version before 6.8.
		return new QDEDSFMIBreakInsert(ctx, func, false);
	}

	@Override
	public ICommand<MIBreakInsertInfo> createMIBreakInsert(IBreakpoints.IBreakpointsTargetDMContext ctx, boolean isTemporary, boolean isHardware, String condition, int ignoreCount, String line, int tid) {
		// QDEDSFGDBControl.startOrRestart calls this overload to set its temporary stop-at-entry
		// breakpoint; the flag stays false, as in the other overloads.
		return new QDEDSFMIBreakInsert(ctx, isTemporary, isHardware, condition, ignoreCount, line, tid, false);
	}

	public ICommand<MIBreakInsertInfo> createMIBreakInsert(IBreakpoints.IBreakpointsTargetDMContext ctx, boolean isTemporary, boolean isHardware, String condition, int ignoreCount, String location, int tid, boolean disabled, boolean isTracepoint) {
		return new QDEDSFMIBreakInsert(ctx, isTemporary, isHardware, condition, ignoreCount, location, tid, disabled, isTracepoint, false);
	}	
}
