/*
 * Stand-in for CDT's MISession (CDT is not served): a running gdb (--interpreter=mi): commands are sent with a token and answered by the matching result record; stop, signal and exit notifications update the inferior and reach the session's observers.
 */
package org.eclipse.cdt.debug.mi.core;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.debug.mi.core.command.CommandFactory;
import org.eclipse.cdt.debug.mi.core.command.MICommand;
import org.eclipse.cdt.debug.mi.core.event.MISignalEvent;
import org.eclipse.cdt.debug.mi.core.output.MIOutput;

@SuppressWarnings("deprecation")
public class MISession extends Observable {
	public static final int PROGRAM = 0;
	public static final int ATTACH = 1;
	public static final int CORE = 2;
	private static final Pattern RESULT = Pattern.compile("^(\\d+)\\^(\\w+),?(.*)$"); //$NON-NLS-1$

	private final Process gdb;
	private final BufferedWriter out;
	private final int type;
	private final MIInferior inferior = new MIInferior(this);
	private final Map<Integer, MIOutput> answers = new HashMap<>();
	private final List<String> console = new ArrayList<>();
	private CommandFactory factory;
	private long timeout;
	private int token;
	private boolean terminated;
	/** Whether gdb stops at shared library events only to set deferred breakpoints: then the session goes on. */
	private volatile boolean resumeAtLibraryEvents;

	public MISession(Process gdb, CommandFactory factory, int type, long timeout) {
		this.gdb = gdb;
		this.factory = factory;
		this.type = type;
		this.timeout = timeout;
		out = new BufferedWriter(new OutputStreamWriter(gdb.getOutputStream()));
		Thread reader = new Thread(this::read, "gdb reader"); //$NON-NLS-1$
		reader.setDaemon(true);
		reader.start();
	}

	private void read() {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(gdb.getInputStream()))) {
			for (String line; (line = in.readLine()) != null;)
				handle(line);
		} catch (IOException e) {
			// gdb ended
		}
		synchronized (this) {
			terminated = true;
			notifyAll();
		}
	}

	private static String field(String record, String name) {
		Matcher m = Pattern.compile(name + "=\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(record); //$NON-NLS-1$
		return m.find() ? m.group(1) : null;
	}

	private static String unquote(String s) {
		String v = s.length() >= 2 && s.startsWith("\"") ? s.substring(1, s.length() - 1) : s; //$NON-NLS-1$
		return v.replace("\\n", "\n").replace("\\t", "\t").replace("\\\"", "\"").replace("\\\\", "\\"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}

	private void handle(String line) {
		if (line.startsWith("~") || line.startsWith("&")) { //$NON-NLS-1$ //$NON-NLS-2$
			synchronized (this) {
				for (String l : unquote(line.substring(1)).split("\n")) //$NON-NLS-1$
					if (!l.isEmpty())
						console.add(l);
			}
			return;
		}
		Matcher m = RESULT.matcher(line);
		if (m.matches()) {
			// the program runs from here: set before the poster wakes, so a stop that follows is not undone
			if ("running".equals(m.group(2))) //$NON-NLS-1$
				inferior.setRunning();
			synchronized (this) {
				answers.put(Integer.valueOf(m.group(1)), new MIOutput(m.group(2), m.group(3), console));
				console.clear();
				notifyAll();
			}
			return;
		}
		if (line.startsWith("=thread-group-started")) { //$NON-NLS-1$
			inferior.setConnected();
		} else if (line.startsWith("*running")) { //$NON-NLS-1$
			inferior.setRunning();
		} else if (line.startsWith("*stopped")) { //$NON-NLS-1$
			String reason = field(line, "reason"); //$NON-NLS-1$
			if ("solib-event".equals(reason) && resumeAtLibraryEvents) { //$NON-NLS-1$
				Thread resume = new Thread(() -> {
					try {
						postCommand(factory.createMIExecContinue());
					} catch (MIException e) {
						// gdb ended
					}
				}, "gdb resume"); //$NON-NLS-1$
				resume.setDaemon(true);
				resume.start();
				return;
			}
			if (reason != null && reason.startsWith("exited")) { //$NON-NLS-1$
				String code = field(line, "exit-code"); //$NON-NLS-1$
				inferior.setTerminated(code == null ? 0 : Integer.parseInt(code, code.startsWith("0") && code.length() > 1 ? 8 : 10)); //$NON-NLS-1$
			} else {
				inferior.setSuspended();
			}
			// Only signal stops reach observers in this stub; CDT's session also reports other
			// stops, exits and gdb events to its observers as events.
			if ("signal-received".equals(reason)) { //$NON-NLS-1$
				setChanged();
				notifyObservers(new MISignalEvent(field(line, "signal-name"), field(line, "signal-meaning"))); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	public void postCommand(MICommand cmd) throws MIException {
		postCommand(cmd, timeout);
	}

	public void postCommand(MICommand cmd, long timeoutMillis) throws MIException {
		int id;
		synchronized (this) {
			if (terminated)
				throw new MIException("gdb is not running"); //$NON-NLS-1$
			id = ++token;
		}
		try {
			synchronized (out) {
				out.write(id + cmd.getCommandLine() + "\n"); //$NON-NLS-1$
				out.flush();
			}
		} catch (IOException e) {
			throw new MIException(e.getMessage());
		}
		long end = System.currentTimeMillis() + (timeoutMillis <= 0 ? Long.MAX_VALUE / 2 : timeoutMillis);
		synchronized (this) {
			while (!answers.containsKey(id) && !terminated) {
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					throw new MIException("Target is not responding (timed out)"); //$NON-NLS-1$
				try {
					wait(left);
				} catch (InterruptedException e) {
					throw new MIException("Interrupted"); //$NON-NLS-1$
				}
			}
			MIOutput answer = answers.remove(id);
			if (answer == null)
				throw new MIException("gdb ended"); //$NON-NLS-1$
			cmd.setMIOutput(answer);
		}
	}

	public int getSessionType() {
		return type;
	}

	public void setResumeAtLibraryEvents(boolean resume) {
		resumeAtLibraryEvents = resume;
	}

	public CommandFactory getCommandFactory() {
		return factory;
	}

	public void setCommandFactory(CommandFactory factory) {
		this.factory = factory;
	}

	public long getCommandTimeout() {
		return timeout;
	}

	public void setCommandTimeout(long timeout) {
		this.timeout = timeout;
	}

	public MIInferior getMIInferior() {
		return inferior;
	}

	public Process getSessionProcess() {
		return gdb;
	}

	public synchronized boolean isTerminated() {
		return terminated;
	}

	public void terminate() {
		try {
			if (!isTerminated())
				postCommand(factory.createMIGDBExit(), 2000);
		} catch (MIException e) {
			// gdb does not answer: it is killed below
		}
		gdb.destroy();
	}
}
