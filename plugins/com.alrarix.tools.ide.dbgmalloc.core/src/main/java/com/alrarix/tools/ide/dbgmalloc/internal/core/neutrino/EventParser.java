/*
 * Turns event lines into memory events, one line per processLine call, in stream order.
 * processLine dispatches on the text before the first colon. An "@" line sets a location that
 * every following trace line shares. Trace lines become events at once. An error line opens a
 * pending error, BT lines add frames to it, and FINI or the next error line closes it. Trace and
 * error events take their ids from one counter that starts at 1. Finished events wait in a pending
 * list until flush hands them to the collector, and refused lines throw EventParserException
 * without changing the pending events.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.core.neutrino;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.core.model.IBacktraceElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IBinary;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryActivity;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryEvent;
import com.alrarix.tools.ide.dbgmalloc.internal.core.model.MemoryActivity;
import com.alrarix.tools.ide.dbgmalloc.internal.core.model.MemoryErrorEvent;
import com.alrarix.tools.ide.dbgmalloc.internal.core.model.MemoryTraceEvent;
import com.alrarix.tools.ide.dbgmalloc.internal.core.model.ModelManager;
import com.alrarix.tools.ide.dbgmalloc.internal.core.model.SessionManager;

import java.util.ArrayList;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.utils.Addr64;

/**
 * Parses the event lines of the debug malloc library (as the target sends them and as
 * EventWriter stores them) into memory events of a session:
 * <pre>
 * = Start:1.1 | = End                       events-file markers
 * &#64;:[lib:(fn+off)][addr]                     location of the trace events that follow
 * + | - | &lt; | &gt; | ?:pointer:size             malloc, free, realloc-free, realloc-alloc, unknown
 * SEVERITY:trap:addr:pointer:op:size:number:cpu:pid:tid:[@ [a:b]]:state:message
 * BT:@ [lib:(fn+off)][addr] ... FINI:       the error's backtrace, innermost frame last
 * </pre>
 * Parsed events are held until flush() hands them to the collector.
 */
public class EventParser {

	public interface IEventParserCollector {
		public void collectEvents(IMemoryEvent[] events);
	}

	public interface IEventParserLogService {
		public void logException(Throwable e);
	}

	public static class EventParserException extends Exception {
		private static final long serialVersionUID = 1L;

		/**
		 * The message names the reason, the pid and tid and the refused text, as in "bad number
		 * (pid 1, tid 2): 0xzz".
		 */
		public EventParserException(int pid, int tid, String data, String message) {
			super(message + " (pid " + pid + ", tid " + tid + "): " + data); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	private static final String SEPARATOR = ":"; //$NON-NLS-1$

	private IAnalysisSession fSession;
	private IEventParserCollector fCollector;
	private IEventParserLogService fLogService;
	/**
	 * Finished events that flush has not yet handed to the collector.
	 */
	private ArrayList fPending = new ArrayList();
	private long fNextID = 1;
	/**
	 * Location set by the last "@" line and given to each trace event until the next one.
	 */
	private IBacktraceElement fLocation;
	/**
	 * The error event still waiting for its backtrace; fBacktrace collects its frames in the order
	 * the lines arrive.
	 */
	private MemoryErrorEvent fError;
	private ArrayList fBacktrace = new ArrayList();

	public EventParser(IAnalysisSession session, int pid, IEventParserCollector collector, IEventParserLogService logService) {
		fSession = session;
		fCollector = collector;
		fLogService = logService;
	}

	public void processLine(int pid, int tid, String line) throws EventParserException {
		// Marker lines such as "= Start:1.1" and "= End" carry no event.
		if (line.startsWith("=")) { //$NON-NLS-1$
			return;
		}
		// A line with no colon, such as "no event", has no type and is refused.
		int sep = line.indexOf(':');
		if (sep < 0) {
			throwParserException(pid, tid, line, "missing event type"); //$NON-NLS-1$
		}
		String type = line.substring(0, sep);
		String rest = line.substring(sep + 1);
		if (type.equals("@")) { //$NON-NLS-1$
			// An empty "@:" clears the location, so later trace events have none.
			fLocation = rest.length() > 0 ? parseLocation(pid, tid, rest) : null;
		} else if (type.length() == 1 && "+-<>?".indexOf(type) >= 0) { //$NON-NLS-1$
			processTrace(pid, tid, type.charAt(0), rest, line);
		} else if (type.equals("WARNING") || type.equals("ERROR") || type.equals("FATAL") || type.equals("LEAK")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			processError(pid, tid, line);
		} else if (type.equals("BT")) { //$NON-NLS-1$
			// A BT line is refused when no error line opened an error before it.
			if (fError == null) {
				throwParserException(pid, tid, line, "backtrace without error"); //$NON-NLS-1$
			}
			String loc = rest.trim();
			// The "@" before a frame is optional, so "BT:@ [0x1100]" and "BT:[0x1100]" both parse
			// to the frame at 0x1100.
			if (loc.startsWith("@")) { //$NON-NLS-1$
				loc = loc.substring(1).trim();
			}
			fBacktrace.add(parseLocation(pid, tid, loc));
		} else if (type.equals("FINI")) { //$NON-NLS-1$
			// Anything after "FINI:" is ignored.
			finishError();
		} else {
			throwParserException(pid, tid, line, "unknown event type"); //$NON-NLS-1$
		}
	}

	private void processTrace(int pid, int tid, char type, String rest, String line) throws EventParserException {
		String[] f = rest.split(SEPARATOR);
		// At least a pointer and a size are needed; "+:0x10" is refused, and any fields after the
		// second are ignored.
		if (f.length < 2) {
			throwParserException(pid, tid, line, "missing trace fields"); //$NON-NLS-1$
		}
		int kind = IMemoryActivity.MEMORY_ACCESS, op = IMemoryActivity.OPERATION_UNKNOWN, state = IMemoryActivity.STATE_UNKNOWN;
		// "?" matches no case, so it keeps an access kind with unknown operation and state.
		switch (type) {
			case '+' :
				kind = IMemoryActivity.MEMORY_OUT;
				op = IMemoryActivity.OPERATION_MALLOC;
				break;
			case '>' :
				kind = IMemoryActivity.MEMORY_OUT;
				op = IMemoryActivity.OPERATION_REALLOC;
				break;
			case '<' :
				kind = IMemoryActivity.MEMORY_IN;
				op = IMemoryActivity.OPERATION_REALLOC;
				break;
			case '-' :
				kind = IMemoryActivity.MEMORY_IN;
				op = IMemoryActivity.OPERATION_FREE;
				break;
		}
		if (kind == IMemoryActivity.MEMORY_OUT) {
			state = IMemoryActivity.STATE_IN_USE;
		} else if (kind == IMemoryActivity.MEMORY_IN) {
			state = IMemoryActivity.STATE_FREED;
		}
		// The same id is passed both as the event id and as the activity's last value.
		long id = fNextID++;
		MemoryActivity activity = new MemoryActivity(fSession, kind, op, state, parseAddress(pid, tid, f[0]), parseNumber(pid, tid, f[1]), id);
		MemoryTraceEvent event = new MemoryTraceEvent(fSession, activity, id, pid, tid, 0, null);
		event.setAllocationLocation(fLocation);
		fPending.add(event);
	}

	private void processError(int pid, int tid, String line) throws EventParserException {
		// An error line first closes any error still pending, so that error keeps the frames
		// gathered so far.
		finishError();
		ScopedTokenizer t = new ScopedTokenizer(line, SEPARATOR, "[", "]"); //$NON-NLS-1$ //$NON-NLS-2$
		// The 13 fields are severity, trap, address, pointer, op, size, number, cpu, pid, tid,
		// allocation backtrace, state and message; "WARNING:free:0x1:0x2" has too few and is
		// refused.
		if (t.countTokens() < 13) {
			throwParserException(pid, tid, line, "missing error fields"); //$NON-NLS-1$
		}
		String severity = t.nextToken();
		String trap = t.nextToken();
		String addr = t.nextToken();
		IAddress pointer = parseAddress(pid, tid, t.nextToken());
		String op = t.nextToken();
		long size = parseNumber(pid, tid, t.nextToken());
		long number = parseNumber(pid, tid, t.nextToken());
		int cpu = (int) parseNumber(pid, tid, t.nextToken());
		t.nextToken(); // pid and tid of the line prefix are used
		t.nextToken();
		String allocBT = t.nextToken().trim();
		String state = t.nextToken();
		StringBuffer message = new StringBuffer(t.nextToken());
		// A message with colons is split into several tokens, so they are joined back; "write past
		// end: 4 bytes" survives whole.
		while (t.hasMoreTokens()) {
			message.append(SEPARATOR).append(t.nextToken());
		}

		// WARNING gives 0, LEAK gives 2, and ERROR and FATAL both give 1; FATAL is marked
		// separately by the fatal flag below.
		int sev = severity.equals("WARNING") ? 0 : severity.equals("LEAK") ? 2 : 1; //$NON-NLS-1$ //$NON-NLS-2$
		// Position in "mcr?i" plus one: "m", "c" and "r" give 1, 2 and 3, which are kept as the
		// operation; "?" (4) and any other value (0) become unknown, and "i" (5) becomes a split.
		int operation = "mcr?i".indexOf(op) + 1; //$NON-NLS-1$
		if (operation == 4 || operation == 0) {
			operation = IMemoryActivity.OPERATION_UNKNOWN;
		} else if (operation == 5) {
			operation = IMemoryActivity.OPERATION_SPLIT;
		}
		int st = state.equals("u") ? IMemoryActivity.STATE_IN_USE : state.equals("f") ? IMemoryActivity.STATE_FREED : IMemoryActivity.STATE_UNKNOWN; //$NON-NLS-1$ //$NON-NLS-2$
		long id = fNextID++;
		MemoryActivity activity = new MemoryActivity(fSession, IMemoryActivity.MEMORY_ACCESS, operation, st, pointer, size, number);
		fError = new MemoryErrorEvent(fSession, id, pid, tid, cpu, null, sev, severity.equals("FATAL"), message.toString(), activity); //$NON-NLS-1$
		fError.setTrapFunction(trap.equals("?") ? null : trap); //$NON-NLS-1$
		// An empty address field leaves the error without an event location.
		if (addr.length() > 0) {
			fError.setEventLocation(createElement(fSession.getSessionBinary(), parseAddress(pid, tid, addr)));
		}
		if (allocBT.startsWith("@")) { //$NON-NLS-1$
			// The addresses between the brackets are used in the order given, not reversed; "@
			// [0x1200:0x1210]" gives frames 0x1200 and then 0x1210.
			String list = allocBT.substring(allocBT.indexOf('[') + 1, allocBT.lastIndexOf(']'));
			String[] addrs = list.split(SEPARATOR);
			IBacktraceElement[] bt = new IBacktraceElement[addrs.length];
			for (int i = 0; i < addrs.length; i++) {
				bt[i] = createElement(fSession.getSessionBinary(), parseAddress(pid, tid, addrs[i]));
			}
			fError.setAllocationBacktrace(bt);
		}
		// Starts an empty frame list for the new error.
		fBacktrace.clear();
	}

	/*
	 * Ends the pending error event: its backtrace lines came innermost frame last.
	 */
	private void finishError() {
		if (fError != null) {
			IBacktraceElement[] bt = new IBacktraceElement[fBacktrace.size()];
			for (int i = 0; i < bt.length; i++) {
				// Reverses the frames: BT lines for 0x1100 and then 0x1010 give a backtrace of
				// 0x1010 first and 0x1100 second.
				bt[i] = (IBacktraceElement) fBacktrace.get(bt.length - 1 - i);
			}
			fError.setEventBacktrace(bt);
			fPending.add(fError);
			fError = null;
			fBacktrace.clear();
		}
	}

	/*
	 * Parses "[lib:](function+offset)[address]" or "[address]".
	 */
	private IBacktraceElement parseLocation(int pid, int tid, String loc) throws EventParserException {
		// Uses the last brackets, so a line without "[", such as "(main+0x4)", is refused.
		int open = loc.lastIndexOf('[');
		int close = loc.lastIndexOf(']');
		if (open < 0 || close < open) {
			throwParserException(pid, tid, loc, "missing address"); //$NON-NLS-1$
		}
		SessionManager mgr = getSessionManager();
		IAddress address = parseAddress(pid, tid, loc.substring(open + 1, close));
		String prefix = loc.substring(0, open);
		String lib = null, function = null;
		int offset = -1;
		int paren = prefix.indexOf('(');
		if (paren >= 0) {
			// The character just before "(" is taken as the separator and dropped. For
			// "libc.so:(malloc+0x10)[0x4000]", lib is "libc.so", function is "malloc" and offset
			// is 16. With no "(", the element has no function and its offset stays -1.
			if (paren > 1) {
				lib = prefix.substring(0, paren - 1);
			}
			String fn = prefix.substring(paren + 1, prefix.lastIndexOf(')'));
			int plus = fn.lastIndexOf('+');
			function = plus >= 0 ? fn.substring(0, plus) : fn;
			offset = plus >= 0 ? (int) parseNumber(pid, tid, fn.substring(plus + 1)) : -1;
		}
		// A frame naming a library gets that shared library from the session manager; any other
		// frame is placed in the session's program binary.
		IBinary binary = lib != null ? mgr.createSharedLib(lib) : fSession.getSessionBinary();
		IBacktraceElement e = createElement(binary, address);
		if (function != null) {
			mgr.createSourceElement(e, function, offset, null, -1);
		}
		return e;
	}

	private IBacktraceElement createElement(IBinary binary, IAddress address) {
		return getSessionManager().createBacktraceElement(binary, address);
	}

	private SessionManager getSessionManager() {
		return ModelManager.getDefault().getSessionManager(fSession);
	}

	private IAddress parseAddress(int pid, int tid, String s) throws EventParserException {
		// The number is passed to Addr64 as unsigned decimal, so values with the top bit set, such
		// as 0xffffffffffffffff, keep their full 64 bits.
		return new Addr64(Long.toUnsignedString(parseNumber(pid, tid, s)), 10);
	}

	private long parseNumber(int pid, int tid, String s) throws EventParserException {
		s = s.trim();
		try {
			// Hex needs a "0x" or "0X" prefix and may span all 64 bits unsigned; anything else is
			// read as signed decimal, so "10" is ten and "0xzz" is refused.
			if (s.startsWith("0x") || s.startsWith("0X")) { //$NON-NLS-1$ //$NON-NLS-2$
				return Long.parseUnsignedLong(s.substring(2), 16);
			}
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			throwParserException(pid, tid, s, "bad number"); //$NON-NLS-1$
			// Never reached, because the call above always throws.
			return 0;
		}
	}

	public void throwParserException(int pid, int tid, String data, String message) throws EventParserException {
		throw new EventParserException(pid, tid, data, message);
	}

	public void logException(Throwable e) {
		fLogService.logException(e);
	}

	/**
	 * Hands the events parsed so far to the collector.
	 */
	public void flush() {
		if (!fPending.isEmpty()) {
			// The list is cleared before the collector runs, so events parsed later start a fresh
			// batch.
			IMemoryEvent[] events = (IMemoryEvent[]) fPending.toArray(new IMemoryEvent[fPending.size()]);
			fPending.clear();
			fCollector.collectEvents(events);
		}
	}

	public boolean needsFlush() {
		return !fPending.isEmpty();
	}
}
