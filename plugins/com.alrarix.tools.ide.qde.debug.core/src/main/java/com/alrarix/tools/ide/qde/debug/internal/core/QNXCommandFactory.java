package com.alrarix.tools.ide.qde.debug.internal.core;

import java.util.Arrays;

import org.eclipse.cdt.debug.mi.core.command.CLIInfoThreads;
import org.eclipse.cdt.debug.mi.core.command.CommandFactory;
import org.eclipse.cdt.debug.mi.core.command.MITargetSelect;

/**
 * The gdb commands for the targets: the threads are listed with "info tidinfo" when the gdb in use
 * knows it.
 */
public class QNXCommandFactory extends CommandFactory {
	private final boolean fUseNewTidInfo;
	private final String fRemoteExecutable;

	/**
	 * @param useNewTidInfo whether gdb knows "info tidinfo"
	 * @param remoteExecutable the program on the target, which gdb reaches through the target
	 */
	public QNXCommandFactory(String miVersion, boolean useNewTidInfo, String remoteExecutable) {
		super(miVersion);
		fUseNewTidInfo = useNewTidInfo;
		fRemoteExecutable = remoteExecutable;
	}

	public CLIInfoThreads createCLIInfoThreads() {
		return fUseNewTidInfo ? new QNXCLIInfoThreads() : new CLIInfoThreads();
	}

	/** The target, and the program that gdb runs there: "qnx DEVICE PROGRAM". */
	public MITargetSelect createMITargetSelect(String[] params) {
		if (fRemoteExecutable == null || fRemoteExecutable.length() == 0)
			return super.createMITargetSelect(params);
		String[] withProgram = Arrays.copyOf(params, params.length + 1);
		withProgram[params.length] = fRemoteExecutable;
		return super.createMITargetSelect(withProgram);
	}
}
