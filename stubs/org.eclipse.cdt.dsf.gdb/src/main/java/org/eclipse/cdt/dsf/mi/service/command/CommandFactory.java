/*
 * Stand-in for CDT's CommandFactory (CDT is not served): makes the gdb commands of a DSF session.
 */
package org.eclipse.cdt.dsf.mi.service.command;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IBreakpoints.IBreakpointsTargetDMContext;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IContainerDMContext;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.mi.service.command.commands.CLICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.CLIInfoThreadsInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIBreakInsertInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;

/**
 * Every method returns a CLICommand holding the gdb text, where CDT returns a dedicated command
 * class per call, such as MIExecContinue or MIBreakInsert.
 */
public class CommandFactory {
	public ICommand<MIInfo> createCLIExecAbort(IDMContext ctx) {
		return new CLICommand<>(ctx, "kill"); //$NON-NLS-1$
	}

	public ICommand<MIInfo> createMIExecContinue(IExecutionDMContext ctx) {
		return new CLICommand<>(ctx, "-exec-continue"); //$NON-NLS-1$
	}

	public ICommand<MIInfo> createMIExecRun(IExecutionDMContext ctx) {
		return new CLICommand<>(ctx, "-exec-run"); //$NON-NLS-1$
	}

	public ICommand<MIInfo> createMIExecRun(IExecutionDMContext ctx, String[] args) {
		return new CLICommand<>(ctx, "-exec-run " + String.join(" ", args)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public ICommand<MIBreakInsertInfo> createMIBreakInsert(IBreakpointsTargetDMContext ctx, boolean isTemporary, boolean isHardware, String condition,
			int ignoreCount, String line, int tid) {
		StringBuilder b = new StringBuilder("-break-insert"); //$NON-NLS-1$
		if (isTemporary)
			b.append(" -t"); //$NON-NLS-1$
		if (isHardware)
			b.append(" -h"); //$NON-NLS-1$
		if (condition != null && !condition.isEmpty())
			b.append(" -c \"").append(condition).append('"'); //$NON-NLS-1$
		if (ignoreCount > 0)
			b.append(" -i ").append(ignoreCount); //$NON-NLS-1$
		if (tid > 0)
			b.append(" -p ").append(tid); //$NON-NLS-1$
		b.append(' ').append(line);
		return new CLICommand<MIBreakInsertInfo>(ctx, b.toString()) {
			@Override
			public MIBreakInsertInfo getResult(MIOutput output) {
				return new MIBreakInsertInfo(output);
			}
		};
	}

	public ICommand<CLIInfoThreadsInfo> createCLIInfoThreads(IContainerDMContext ctx) {
		return new CLICommand<CLIInfoThreadsInfo>(ctx, "info threads") { //$NON-NLS-1$
			@Override
			public CLIInfoThreadsInfo getResult(MIOutput output) {
				return new CLIInfoThreadsInfo(output);
			}
		};
	}
}
