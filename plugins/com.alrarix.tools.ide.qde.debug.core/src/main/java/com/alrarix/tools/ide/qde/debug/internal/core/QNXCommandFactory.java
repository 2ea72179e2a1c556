package com.alrarix.tools.ide.qde.debug.internal.core;

import org.eclipse.cdt.debug.mi.core.command.CLIInfoThreads;
import org.eclipse.cdt.debug.mi.core.command.CommandFactory;

/**
 * The gdb commands for the targets: the threads are listed with "info tidinfo" when the gdb in use
 * knows it.
 */
public class QNXCommandFactory extends CommandFactory {
	private final boolean fUseNewTidInfo;

	/**
	 * @param useNewTidInfo whether gdb knows "info tidinfo"
	 * @param remoteExecutable the program on the target, which gdb reaches through the target
	 */
	public QNXCommandFactory(String miVersion, boolean useNewTidInfo, String remoteExecutable) {
		super(miVersion);
		fUseNewTidInfo = useNewTidInfo;
	}

	public CLIInfoThreads createCLIInfoThreads() {
		return fUseNewTidInfo ? new QNXCLIInfoThreads() : new CLIInfoThreads();
	}
}
