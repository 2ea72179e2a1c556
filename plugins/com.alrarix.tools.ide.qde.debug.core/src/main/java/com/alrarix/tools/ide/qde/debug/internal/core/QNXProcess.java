package com.alrarix.tools.ide.qde.debug.internal.core;

import com.alrarix.tools.ide.qde.debug.core.IQNXProcess;
import com.alrarix.tools.ide.utils.target.TargetProcess;
import com.alrarix.tools.ide.utils.target.TargetServiceLaunch;

import java.util.Map;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.RuntimeProcess;

/**
 * A process started on the target, shown in the launch with its console. When a debugger reports
 * the exit code, that code is the process's exit value.
 */
public class QNXProcess extends RuntimeProcess implements IQNXProcess {
	private Integer fExitCode;

	public QNXProcess(ILaunch launch, TargetProcess process, String name, Map<String, String> attributes) {
		super(launch, process, name, attributes);
	}

	public TargetServiceLaunch getTargetLaunch() {
		return ((TargetProcess) getSystemProcess()).getTargetLaunch();
	}

	public synchronized void setExitCode(int code) {
		fExitCode = Integer.valueOf(code);
	}

	@Override
	public synchronized int getExitValue() throws DebugException {
		return fExitCode != null ? fExitCode.intValue() : super.getExitValue();
	}
}
