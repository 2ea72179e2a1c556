/*
 * Stand-in for CDT's GDBControl (CDT is not served): the DSF command control of gdb: queued commands are written to gdb and answered from its result records
 * (an error carries gdb's console lines and its message).
 */
package org.eclipse.cdt.dsf.gdb.service.command;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControl;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.gdb.service.GDBBackend;
import org.eclipse.cdt.dsf.gdb.service.IGDBBackend;
import org.eclipse.cdt.dsf.mi.service.command.CommandFactory;
import org.eclipse.cdt.dsf.mi.service.command.commands.CLICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;

public class GDBControl implements ICommandControl {
	private static final Pattern MESSAGE = Pattern.compile(",msg=\"((?:[^\"\\\\]|\\\\.)*)\""); //$NON-NLS-1$
	private final DsfSession session;
	private final CommandFactory factory;
	private final GDBControlDMContext context;
	private BufferedReader in;

	public GDBControl(DsfSession session, ILaunchConfiguration config, CommandFactory factory) {
		this.session = session;
		this.factory = factory;
		this.context = new GDBControlDMContext(session.getId(), "gdb"); //$NON-NLS-1$
	}

	public DsfSession getSession() {
		return session;
	}

	public ExecutorService getExecutor() {
		return session.getExecutor();
	}

	public CommandFactory getCommandFactory() {
		return factory;
	}

	public GDBControlDMContext getContext() {
		return context;
	}

	public DsfServicesTracker getServicesTracker() {
		return new DsfServicesTracker(null, session.getId());
	}

	public Dictionary<String, Object> getProperties() {
		return new Hashtable<>();
	}

	private Process gdb() throws CoreException {
		IGDBBackend backend = session.getService(IGDBBackend.class);
		if (!(backend instanceof GDBBackend))
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.dsf.gdb", "No gdb back end")); //$NON-NLS-1$ //$NON-NLS-2$
		return ((GDBBackend) backend).startGDB();
	}

	@Override
	public <V> void queueCommand(final ICommand<V> command, final DataRequestMonitor<V> rm) {
		getExecutor().execute(() -> {
			try {
				Process p = gdb();
				if (in == null)
					in = new BufferedReader(new InputStreamReader(p.getInputStream()));
				OutputStream out = p.getOutputStream();
				out.write((command.toString() + "\n").getBytes()); //$NON-NLS-1$
				out.flush();
				List<String> console = new ArrayList<>();
				String resultClass = null;
				for (String line; resultClass == null && (line = in.readLine()) != null;) {
					if (line.startsWith("~")) //$NON-NLS-1$
						console.add(line.substring(1).replace("\\n", "").replace("\"", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					else if (line.startsWith("^")) { //$NON-NLS-1$
						resultClass = line.substring(1).split(",", 2)[0]; //$NON-NLS-1$
						Matcher message = MESSAGE.matcher(line);
						if ("error".equals(resultClass) && message.find()) //$NON-NLS-1$
							console.add(message.group(1).replace("\\\"", "\"")); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
				MIOutput output = new MIOutput(resultClass == null ? "exit" : resultClass, console); //$NON-NLS-1$
				if (command instanceof CLICommand)
					rm.setData(castResult(command, output));
				if ("error".equals(resultClass)) //$NON-NLS-1$
					rm.setStatus(new Status(IStatus.ERROR, "org.eclipse.cdt.dsf.gdb", String.join("\n", console))); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (CoreException e) {
				rm.setStatus(e.getStatus());
			} catch (IOException e) {
				rm.setStatus(new Status(IStatus.ERROR, "org.eclipse.cdt.dsf.gdb", e.getMessage(), e)); //$NON-NLS-1$
			}
			rm.done();
		});
	}

	@SuppressWarnings("unchecked")
	private static <V> V castResult(ICommand<V> command, MIOutput output) {
		return (V) ((CLICommand<?>) command).getResult(output);
	}

	public void terminate(RequestMonitor rm) {
		getExecutor().execute(() -> {
			IGDBBackend backend = session.getService(IGDBBackend.class);
			if (backend != null && backend.getProcess() != null)
				backend.getProcess().destroy();
			rm.done();
		});
	}

	/** Starts the program of the launch (the final step of a launch). */
	public void start(GdbLaunch launch, RequestMonitor rm) {
		startOrRestart(launch, false, rm);
	}

	/** Runs the program from its start. */
	protected void startOrRestart(GdbLaunch launch, boolean restart, RequestMonitor rm) {
		queueCommand(getCommandFactory().createMIExecRun(null), new DataRequestMonitor<>(getExecutor(), rm));
	}
}
