/*
 * Stand-in for CDT's MIBackendCLIProcess (CDT is not served): gdb's console as a process of the launch.
 * Each line written to it is queued as a console command of the session's command control; gdb's
 * console text (and the error of a command) comes out of its input stream as gdb prints it. It ends when gdb ends.
 */
package org.eclipse.cdt.dsf.gdb.launching;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.List;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControl;
import org.eclipse.cdt.dsf.gdb.service.IGDBBackend;
import org.eclipse.cdt.dsf.gdb.service.command.GDBControl;
import org.eclipse.cdt.dsf.mi.service.command.commands.CLICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;

class GDBCLIProcess extends Process {
	private final GdbLaunch launch;
	private final PipedInputStream in = new PipedInputStream(1 << 16);
	private final PipedOutputStream console;
	private final OutputStream commands = new OutputStream() {
		private final ByteArrayOutputStream line = new ByteArrayOutputStream();

		@Override
		public synchronized void write(int b) {
			if (b != '\n') {
				line.write(b);
				return;
			}
			String command = line.toString().trim();
			line.reset();
			if (!command.isEmpty())
				queue(command);
		}
	};

	GDBCLIProcess(GdbLaunch launch) {
		this.launch = launch;
		try {
			console = new PipedOutputStream(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		if (control() instanceof GDBControl)
			((GDBControl) control()).addConsoleListener(this::print);
	}

	private ICommandControl control() {
		return launch.getSession().getService(ICommandControl.class);
	}

	private synchronized void print(String text) {
		try {
			console.write(text.getBytes());
			console.flush();
		} catch (IOException e) {
			// the console is closed
		}
	}

	private void queue(String command) {
		control().queueCommand(new CLICommand<MIInfo>(null, command), new DataRequestMonitor<MIInfo>(null, null) {
			@Override
			protected void handleFailure() {
				// gdb's message comes last, after the console lines already shown
				List<String> lines = getData() == null ? List.of() : getData().getMIOutput().getConsoleLines();
				print((lines.isEmpty() ? getStatus().getMessage() : lines.get(lines.size() - 1)) + "\n"); //$NON-NLS-1$
			}
		});
	}

	private Process gdb() {
		IGDBBackend backend = launch.getSession().getService(IGDBBackend.class);
		return backend == null ? null : backend.getProcess();
	}

	@Override
	public OutputStream getOutputStream() {
		return commands;
	}

	@Override
	public InputStream getInputStream() {
		return in;
	}

	@Override
	public InputStream getErrorStream() {
		return InputStream.nullInputStream();
	}

	@Override
	public int waitFor() throws InterruptedException {
		Process gdb = gdb();
		int code = gdb == null ? 0 : gdb.waitFor();
		synchronized (this) {
			try {
				console.close();
			} catch (IOException e) {
				// already closed
			}
		}
		return code;
	}

	@Override
	public int exitValue() {
		Process gdb = gdb();
		if (gdb == null)
			return 0;
		return gdb.exitValue();
	}

	@Override
	public void destroy() {
		launch.shutdownSession(new RequestMonitor(null, null));
	}
}
