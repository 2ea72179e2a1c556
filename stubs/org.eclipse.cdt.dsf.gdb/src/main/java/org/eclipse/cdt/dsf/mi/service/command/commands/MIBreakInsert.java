/*
 * Stand-in for CDT's MIBreakInsert (CDT is not served): the -break-insert command of a DSF session
 * (-f: a pending breakpoint when the location is not known yet).
 */
package org.eclipse.cdt.dsf.mi.service.command.commands;

import org.eclipse.cdt.dsf.debug.service.IBreakpoints.IBreakpointsTargetDMContext;
import org.eclipse.cdt.dsf.mi.service.command.output.MIBreakInsertInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;

public class MIBreakInsert extends CLICommand<MIBreakInsertInfo> {
	public MIBreakInsert(IBreakpointsTargetDMContext ctx, String func, boolean allowPending) {
		this(ctx, false, false, null, 0, func, 0, allowPending);
	}

	public MIBreakInsert(IBreakpointsTargetDMContext ctx, boolean isTemporary, boolean isHardware, String condition, int ignoreCount,
			String line, int tid, boolean allowPending) {
		this(ctx, isTemporary, isHardware, condition, ignoreCount, line, tid, false, false, allowPending);
	}

	public MIBreakInsert(IBreakpointsTargetDMContext ctx, boolean isTemporary, boolean isHardware, String condition, int ignoreCount,
			String location, int tid, boolean disabled, boolean isTracepoint, boolean allowPending) {
		super(ctx, (isTracepoint ? "-break-insert -a" : "-break-insert") + (isTemporary ? " -t" : "") + (isHardware ? " -h" : "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
				+ (condition != null && !condition.isEmpty() ? " -c \"" + condition + '"' : "") + (ignoreCount > 0 ? " -i " + ignoreCount : "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ (tid > 0 ? " -p " + tid : "") + (disabled ? " -d" : "") + (allowPending ? " -f" : "") + ' ' + location); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	@Override
	public MIBreakInsertInfo getResult(MIOutput output) {
		return new MIBreakInsertInfo(output);
	}
}
