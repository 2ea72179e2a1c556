/*
 * Stand-in for CDT's CLIInfoThreads (CDT is not served): gdb's "info threads".
 */
package org.eclipse.cdt.debug.mi.core.command;

import org.eclipse.cdt.debug.mi.core.MIException;
import org.eclipse.cdt.debug.mi.core.output.CLIInfoThreadsInfo;
import org.eclipse.cdt.debug.mi.core.output.MIInfo;

public class CLIInfoThreads extends CLICommand {
	public CLIInfoThreads() {
		super("info threads"); //$NON-NLS-1$
	}

	@Override
	public MIInfo getMIInfo() throws MIException {
		if (getMIOutput() == null)
			return null;
		CLIInfoThreadsInfo info = new CLIInfoThreadsInfo(getMIOutput());
		if (info.isError())
			throwMIException(info, getMIOutput());
		return info;
	}
}
