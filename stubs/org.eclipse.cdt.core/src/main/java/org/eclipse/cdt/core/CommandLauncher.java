/*
 * Stand-in for CDT's CommandLauncher (CDT is not served): starts a command with
 * java.lang.ProcessBuilder and copies its output and error streams until it ends or is cancelled.
 */
package org.eclipse.cdt.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CommandLauncher implements ICommandLauncher {
	private Process process;
	private String errorMessage = ""; //$NON-NLS-1$
	private boolean showCommand;
	private List<String> commandLine = new ArrayList<>();

	@Override
	public Process execute(IPath commandPath, String[] args, String[] env, IPath workingDirectory, IProgressMonitor monitor) throws CoreException {
		Process p = execute(commandPath, args, env, workingDirectory);
		if (p == null)
			throw new CoreException(new Status(IStatus.ERROR, CCorePlugin.PLUGIN_ID, errorMessage));
		return p;
	}

	/** Starts the command; null (with getErrorMessage() telling why) if it cannot start. */
	public Process execute(IPath commandPath, String[] args, String[] env, IPath workingDirectory) {
		commandLine = new ArrayList<>();
		commandLine.add(commandPath.toOSString());
		if (args != null)
			for (String a : args)
				commandLine.add(a);
		ProcessBuilder pb = new ProcessBuilder(commandLine);
		if (workingDirectory != null)
			pb.directory(workingDirectory.toFile());
		if (env != null) {
			Map<String, String> e = pb.environment();
			e.clear();
			for (String kv : env) {
				int eq = kv.indexOf('=');
				if (eq > 0)
					e.put(kv.substring(0, eq), kv.substring(eq + 1));
			}
		}
		try {
			process = pb.start();
			errorMessage = ""; //$NON-NLS-1$
		} catch (IOException e) {
			errorMessage = e.getMessage();
			process = null;
		}
		return process;
	}

	@Override
	public int waitAndRead(OutputStream out, OutputStream err) {
		return waitAndRead(out, err, null);
	}

	@Override
	public int waitAndRead(OutputStream out, OutputStream err, IProgressMonitor monitor) {
		if (process == null)
			return ILLEGAL_COMMAND;
		try {
			if (showCommand && out != null) {
				out.write((String.join(" ", commandLine) + System.lineSeparator()).getBytes()); //$NON-NLS-1$
				out.flush();
			}
		} catch (IOException e) {
			// the command still runs
		}
		Thread t1 = copy(process.getInputStream(), out);
		Thread t2 = copy(process.getErrorStream(), err);
		try {
			while (process.isAlive()) {
				if (monitor != null && monitor.isCanceled()) {
					process.destroy();
					errorMessage = "Command cancelled"; //$NON-NLS-1$
					return COMMAND_CANCELED;
				}
				process.waitFor(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			}
			// A process started elsewhere in the IDE at the same moment may inherit the pipes
			// and keep them open after the command ends: wait for their end a little only.
			t1.join(2000);
			t2.join(2000);
		} catch (InterruptedException e) {
			process.destroy();
			return COMMAND_CANCELED;
		}
		return OK;
	}

	private static Thread copy(InputStream in, OutputStream out) {
		Thread t = new Thread(() -> {
			byte[] buf = new byte[4096];
			try {
				for (int n; (n = in.read(buf)) > 0;) {
					if (out != null) {
						synchronized (out) {
							out.write(buf, 0, n);
							out.flush();
						}
					}
				}
			} catch (IOException e) {
				// stream ended
			}
		}, "CommandLauncher output"); //$NON-NLS-1$
		t.setDaemon(true);
		t.start();
		return t;
	}

	@Override
	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public void showCommand(boolean show) {
		showCommand = show;
	}

	@Override
	public Properties getEnvironment() {
		Properties p = new Properties();
		p.putAll(System.getenv());
		return p;
	}
}
