/*
 * Stand-in for CDT's GDBControl (CDT is not served): the DSF command control of gdb: queued commands are written to gdb and answered from its result records
 * (an error carries gdb's console lines and its message); gdb's console text goes to the console listeners as gdb prints it.
 */
package org.eclipse.cdt.dsf.gdb.service.command;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;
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
	private final Queue<Consumer<MIOutput>> answers = new ArrayDeque<>();
	private final List<Consumer<String>> consoleListeners = new CopyOnWriteArrayList<>();
	private Thread reader;
	private boolean ended;
	private volatile boolean running;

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
			Consumer<MIOutput> answer = output -> answer(command, rm, output);
			try {
				Process p = gdb();
				boolean gone;
				synchronized (answers) {
					gone = ended;
					if (reader == null) {
						BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.ISO_8859_1));
						reader = new Thread(() -> read(in), "gdb output"); //$NON-NLS-1$
						reader.setDaemon(true);
						reader.start();
					}
					if (!gone)
						answers.add(answer);
				}
				if (gone) {
					answer.accept(new MIOutput("exit", new ArrayList<>())); //$NON-NLS-1$
					return;
				}
				OutputStream out = p.getOutputStream();
				out.write((command.toString() + "\n").getBytes()); //$NON-NLS-1$
				out.flush();
				return;
			} catch (CoreException e) {
				rm.setStatus(e.getStatus());
			} catch (IOException e) {
				rm.setStatus(new Status(IStatus.ERROR, "org.eclipse.cdt.dsf.gdb", e.getMessage(), e)); //$NON-NLS-1$
			}
			synchronized (answers) {
				answers.remove(answer);
			}
			rm.done();
		});
	}

	/** Adds a listener of gdb's console: it gets gdb's console text as gdb prints it. */
	public void addConsoleListener(Consumer<String> listener) {
		consoleListeners.add(listener);
	}

	/**
	 * Reads gdb's output as gdb prints it: console records go to the console listeners at once, and
	 * with the console lines since the last result record, each result record answers the oldest
	 * command written. When gdb ends, the commands it did not answer end too.
	 */
	private void read(BufferedReader in) {
		List<String> console = new ArrayList<>();
		try {
			for (String line; (line = in.readLine()) != null;) {
				if (line.startsWith("~\"") && line.endsWith("\"")) { //$NON-NLS-1$ //$NON-NLS-2$
					String text = unescape(line.substring(2, line.length() - 1));
					console.add(text.endsWith("\n") ? text.substring(0, text.length() - 1) : text); //$NON-NLS-1$
					consoleListeners.forEach(l -> l.accept(text));
				} else if (line.startsWith("*running") || line.startsWith("*stopped")) { //$NON-NLS-1$ //$NON-NLS-2$
					running = line.startsWith("*running"); //$NON-NLS-1$
				} else if (line.startsWith("^")) { //$NON-NLS-1$
					String resultClass = line.substring(1).split(",", 2)[0]; //$NON-NLS-1$
					Matcher message = MESSAGE.matcher(line);
					if ("error".equals(resultClass) && message.find()) //$NON-NLS-1$
						console.add(unescape(message.group(1)));
					Consumer<MIOutput> answer;
					synchronized (answers) {
						answer = answers.poll();
					}
					if (answer != null)
						answer.accept(new MIOutput(resultClass, console));
					console.clear();
				}
			}
		} catch (IOException e) {
			// gdb has ended
		}
		List<Consumer<MIOutput>> unanswered;
		synchronized (answers) {
			ended = true;
			unanswered = new ArrayList<>(answers);
			answers.clear();
		}
		for (Consumer<MIOutput> answer : unanswered)
			answer.accept(new MIOutput("exit", console)); //$NON-NLS-1$
	}

	/** The text of a C string of gdb's output (between its quotes): its escapes decoded, its bytes read as UTF-8. */
	private static String unescape(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && ++i < s.length()) {
				c = s.charAt(i);
				int n = 0;
				while (n < 3 && i + n < s.length() && s.charAt(i + n) >= '0' && s.charAt(i + n) <= '7')
					n++;
				if (n > 0) {
					c = (char) Integer.parseInt(s.substring(i, i + n), 8);
					i += n - 1;
				} else if ("ntrfbvae".indexOf(c) >= 0) //$NON-NLS-1$
					c = "\n\t\r\f\b\u000b\u0007\u001b".charAt("ntrfbvae".indexOf(c)); //$NON-NLS-1$ //$NON-NLS-2$
			}
			b.append(c);
		}
		return new String(b.toString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	private static <V> void answer(ICommand<V> command, DataRequestMonitor<V> rm, MIOutput output) {
		if (command instanceof CLICommand)
			rm.setData(castResult(command, output));
		if ("error".equals(output.getResultClass())) //$NON-NLS-1$
			rm.setStatus(new Status(IStatus.ERROR, "org.eclipse.cdt.dsf.gdb", String.join("\n", output.getConsoleLines()))); //$NON-NLS-1$ //$NON-NLS-2$
		rm.done();
	}

	@SuppressWarnings("unchecked")
	private static <V> V castResult(ICommand<V> command, MIOutput output) {
		return (V) ((CLICommand<?>) command).getResult(output);
	}

	/** Stops the program while it runs, when gdb reads no command: gdb passes its interrupt (SIGINT) on to the program. */
	public void interrupt() {
		IGDBBackend backend = session.getService(IGDBBackend.class);
		if (running && backend != null && backend.getProcess() != null) {
			try {
				new ProcessBuilder("kill", "-INT", Long.toString(backend.getProcess().pid())).start().waitFor(); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (IOException e) {
				// gdb has ended
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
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
