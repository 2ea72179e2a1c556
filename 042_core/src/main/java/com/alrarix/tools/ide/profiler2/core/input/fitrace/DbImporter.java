/*
 * Builds an aggregated call tree in a ProfDb from a stream of function enter and exit events,
 * keeping one stack of open records per thread id. Each event goes through record, which widens
 * the truncated timestamp with a running time base, resolves both addresses to locations and
 * dispatches to processEnter or processExit. Open records gain running time only while their
 * thread is seen running: an event on one thread resumes that thread's stack and suspends the
 * other threads' stacks. An exit whose caller matches no open record is dropped, unless the stack
 * top is a placeholder, which the exit fills in. finish, reached through inputFinished, closes
 * whatever is still open after the last event.
 */
package com.alrarix.tools.ide.profiler2.core.input.fitrace;

import com.alrarix.tools.ide.addresstranslator.symbols.IAddressResolver;
import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.profiler2.core.Activator;
import com.alrarix.tools.ide.profiler2.core.db.AggrRecord;
import com.alrarix.tools.ide.profiler2.core.db.Function;
import com.alrarix.tools.ide.profiler2.core.db.Location;
import com.alrarix.tools.ide.profiler2.core.db.PTableItem;
import com.alrarix.tools.ide.profiler2.core.db.ProfDb;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerImporter;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerImporterEventListener;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerImporterInstr;
import com.alrarix.tools.ide.profiler2.core.input.LocationResolver;
import com.alrarix.tools.ide.profiler2.core.profdata.ProfilerSessionManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class DbImporter implements IProfilerImporter, IProfilerImporterInstr {
	private ProfDb db;
	private LocationResolver res;
	private boolean started = false;
	private PrintStream log;
	/**
	 * Per-thread stacks of open records, indexed by tid, starting with 10 slots and grown by
	 * getStack when a larger tid appears; the bottom entry may be a placeholder root with a null
	 * caller.
	 */
	private Stack[] current = new Stack[10];
	private AggrRecord[] lastExit = new AggrRecord[10];
	private Location dumpAddr;
	private Location startThreadAddr;
	private long lasttime;
	/**
	 * Offset added to every raw timestamp; it is raised by a power of two whenever a raw value
	 * falls far behind lasttime, which treats the drop as a counter wrap.
	 */
	private long timebase;
	private long firsttime;
	private IQSession session;
	private HashMap threadNames = new HashMap();

	public DbImporter(IQSession session, ProfDb db, LocationResolver res) {
		this.db = db;
		this.res = res;
		this.session = session;
	}

	public LocationResolver getResolver() {
		return this.res;
	}

	/**
	 * Reuses the session's db when ProfilerSessionManager already has one, and initializes it
	 * otherwise.
	 */
	public static DbImporter createDbImporter(IQSession session, IAddressResolver ares) {
		ProfDb db = ProfilerSessionManager.getInstance().getDb(session);
		if (db == null) {
			db = ProfilerSessionManager.getInstance().initDb(session);
		}
		return new DbImporter(session, db, new LocationResolver(db, ares, true));
	}

	/**
	 * With no session, inputFinished closes records but skips saving.
	 */
	public static DbImporter createDbImporter(ProfDb db, IAddressResolver ares) {
		return new DbImporter(null, db, new LocationResolver(db, ares, true));
	}

	public void setCycles(long cyc) {
		db.setCyc_per_sec(cyc);
	}

	public void setLogStream(PrintStream log) {
		this.log = log;
	}

	public AggrRecord record(boolean enter, long fromAddr, long toAddr,
			int tid, long time1, int cpu) {

		// A raw time more than Short.MAX_VALUE below the last widened time, measured against the
		// current base, counts as a wrap. The base then moves up by that span rounded up to a
		// power of two. Example: lasttime 70000, timebase 0 and time1 100 give 69900 > 32767, so
		// base1 is 131072 and time becomes 131172.
		if (lasttime - timebase - time1 > Short.MAX_VALUE) {
			long base1 = roundUpToNextPowerOfTwo(lasttime - timebase);
			timebase = timebase + base1;
		}
		long time = time1 + timebase;
		recordTimes(time);
		Location fromLoc = res.getReturnLocation(fromAddr);
		Location toLoc;
		if (enter)
			toLoc = res.getSymbolLocation(toAddr);
		else
			toLoc = res.getSampleLocation(toAddr);

		if (enter) {
			return processEnter(fromLoc, toLoc, tid, time, cpu);
		} else {
			return processExit(fromLoc, toLoc, tid, time, cpu);
		}

	}

	/**
	 * Smears the highest set bit of value-1 into all lower bits and adds one, which gives the
	 * smallest power of two not below value. Example: 70000 becomes 69999, then 131071, then
	 * 131072. A value of 0 gives 1, and results above 2^32 are capped at 2^32.
	 */
	long roundUpToNextPowerOfTwo(long value) {

		long number = value;
		if (value == 0)
			return 1;
		number--;
		number |= number >> 1;
		number |= number >> 2;
		number |= number >> 4;
		number |= number >> 8;
		number |= number >> 16;
		number++;
		if (number > 4294967296l)
			return 4294967296l;
		return number;
	}

	private AggrRecord processEnter(Location fromLoc, Location toLoc, int tid,
			long time, int cpu) {
		// The new record (count 1, open) is merged into the thread's top record, or into a
		// placeholder root if the stack is empty. If mergeRecord returns the new object itself,
		// that object is stored in the db; otherwise the existing record it returns becomes the
		// new stack top.
		resumeThread(tid, time, cpu);
		Function tofunc = getFunc(toLoc);
		AggrRecord recN = new AggrRecord(time, fromLoc, tofunc, tid);
		recN.setCpu(cpu);
		recN.setClosed(false);
		recN.setCount(1);
		AggrRecord par = findParent(fromLoc, tid, time);
		AggrRecord rec = par.mergeRecord(recN);
		if (recN == rec) {
			db.add(rec);
		}
		suspendThreads(tid, time, cpu);
		pushCurrentForThread(tid, rec);
		// The merged record must hang under the parent it was merged into; anything else means the
		// stack and the tree disagree.
		if (rec.getParent() != par)
			throw new IllegalStateException();
		if (log != null)
			logRecord(true, fromLoc, toLoc, tid, time, rec);
		return rec;
	}

	private AggrRecord processExit(Location fromLoc, Location toLoc, int tid,
			long time, int cpu) {
		resumeThread(tid, time, cpu);
		Function tofunc = getFunc(toLoc);
		AggrRecord rec = findCurrent(fromLoc, tid, time);
		if (rec == null)
			return null;
		rec.setCpu(cpu);
		boolean repair = false;
		// A null caller marks a placeholder created for an exit that arrived without its enter. It
		// is completed from this event and added to the db only if its merge yields the same
		// object.
		if (rec.getFrom() == null) {
			rec.setFrom(fromLoc);
			rec.setToFunc(tofunc);
			rec.setCount(1);
			repair = true;
		}
		popCurrentForThread(tid);

		long enter = rec.getLastEnterTime();
		// A negative last-enter time means the record is suspended and its time was already
		// appended on suspension, so nothing more is added here.
		long dur = enter >= 0 ? time - enter : 0;
		if (dur < 0) {
			System.err.println("dur alert: " + dur + " " + time);
			dur = 0;
		}
		rec.appendDuration(dur);
		rec.setClosed(true);
		// After the pop, the parent is the new top, or a fresh placeholder stamped with the
		// record's enter time if the stack is now empty.
		AggrRecord parent = getCurrentForThreadAlways(tid, rec.getEnterTime());
		AggrRecord n = parent.mergeRecord(rec);
		if (n == rec && repair) {
			db.add(rec);
		}
		setLastExit(tid, n);
		suspendThreads(tid, time, cpu);
		if (log != null)
			logRecord(false, fromLoc, toLoc, tid, time, rec);
		return rec;
	}

	// every other thread is suspended: its open records accumulate their
	// running time up to now, unless its bottom record ran on another CPU
	private void suspendThreads(int tid, long time, int cpu) {
		for (int i = 0; i < current.length; i++)
			if (i != tid)
				suspendThread(i, time, cpu);

	}

	private void suspendThread(int tid, long time, int cpu) {
		Stack st = getStack(tid);
		if (st == null)
			return;
		int j = 0;
		for (Iterator iterator = st.iterator(); iterator.hasNext();) {
			AggrRecord rec = (AggrRecord) iterator.next();
			// Stack.iterator runs from bottom to top, so j == 0 is the thread's outermost record,
			// and its cpu decides for the whole thread.
			if (j == 0)
				if (rec.getCpu() != cpu)
					break;
			long enter = rec.getLastEnterTime();
			long dur = enter >= 0 ? time - enter : 0;
			rec.appendDuration(dur);
			// -1 marks the record as suspended, which is the state resumeThread looks for.
			rec.setLastEnterTime(-1);
			j++;
		}

	}

	private void resumeThread(int tid, long time, int cpu) {
		Stack st = getStack(tid);
		if (st == null)
			return;
		for (Iterator iterator = st.iterator(); iterator.hasNext();) {
			AggrRecord rec = (AggrRecord) iterator.next();
			long enter = rec.getLastEnterTime();
			// Only suspended records restart: their time was already appended on suspension, so
			// their last-enter time simply becomes now.
			if (enter < 0) {
				long dur = enter > 0 ? time - enter : 0;
				rec.appendDuration(dur);
				rec.setLastEnterTime(time);
			}
		}

	}

	private AggrRecord findParent(Location fromLoc, int tid, long time) {
		AggrRecord par = getCurrentForThreadAlways(tid, time);
		return par;
	}

	private AggrRecord findCurrent(Location fromLoc, int tid, long time) {
		AggrRecord rec = getCurrentForThreadAlways(tid, time);
		// A placeholder top, or a top called from fromLoc, is closed directly.
		if (rec.getFrom() == null || rec.getFrom() == fromLoc)
			return rec;
		// look for an enclosing record with the given fromLoc
		boolean found = false;
		// StackIterator walks from the top of the stack down to the bottom.
		for (Iterator iterator = getStackIterator(tid); iterator.hasNext();) {
			AggrRecord cur = (AggrRecord) iterator.next();
			if (cur.getFrom() == fromLoc) {
				found = true;
				break;
			}
		}
		if (!found)
			return null;
		// Generate exit records
		while (rec.getFrom() != fromLoc) {
			// Each synthetic exit uses the top record's own caller, so the nested findCurrent
			// returns that top at once and it gets popped. The loop stops at the matching record
			// or when the stack runs out.
			processExit(rec.getFrom(), rec.getTo(), tid, time, rec.getCpu());
			rec = getCurrentForThread(tid);
			if (rec == null || rec.getFrom() == null)
				break;
		}
		// Re-reads the top, creating a placeholder if the synthetic exits emptied the stack.
		rec = getCurrentForThreadAlways(tid, time);
		return rec;

	}

	private void recordTimes(long time) {
		// The first timestamp seen is stored once as "timestamp"; "last_time" is rewritten on
		// every event.
		if (!started) {
			started = true;
			firsttime = time;
			db.getProperyTable().set("timestamp", time);

		}
		lasttime = time;
		db.getProperyTable().set("last_time", lasttime);

	}

	private void logRecord(boolean enter, Location fromLoc, Location toLoc,
			int tid, long count, AggrRecord rec) {
		if (log == null)
			return;
		String threadTag = "[" + tid + "] ";
		// count carries the widened event time, and the log prints it both as an absolute value
		// and relative to the first event.
		String fromStr = fromLoc.getFunction().getName();
		String toStr = toLoc.getFunction().getName();
		if (enter) {
			log.println(threadTag + "-> " + fromStr + " => " + toStr + " ("
					+ getLocation(fromLoc, toLoc) + ") " + count + " at +"
					+ (count - firsttime));
		} else {
			log.println(threadTag + "<- " + fromStr + " => " + toStr + " ("
					+ getLocation(fromLoc, toLoc) + ") " + count + " at +"
					+ (count - firsttime) + "{" + rec.getCount() + "/"
					+ rec.getDuration() + "}");
		}
	}

	private String getLocation(Location fromLoc, Location toLoc) {
		// A line of -1 means no source line was resolved, so only the two addresses are printed.
		if (fromLoc.getLine() == -1)
			return fromLoc.getAddrHex() + "->" + toLoc.getAddrHex();
		return new File(fromLoc.getFilename()).getName() + ":"
				+ fromLoc.getLine() + " - " + fromLoc.getAddrHex() + "->"
				+ toLoc.getAddrHex();
	}

	public void finish() {
		// close all the records still open in current
		for (int i = 0; i < current.length; i++) {
			// Records still running get time up to the last event; suspended ones already hold
			// their time.
			while (getCurrentForThread(i) != null) {
				AggrRecord rec = (AggrRecord) popCurrentForThread(i);
				long enter = rec.getLastEnterTime();
				rec.appendDuration(enter >= 0 ? lasttime - enter : 0);
			}
		}

	}

	private void setLastExit(int tid, AggrRecord top) {
		// Grows by the same rule as getStack.
		if (tid >= lastExit.length) {
			AggrRecord[] grown = new AggrRecord[Math.max(
					lastExit.length * 2 + 1, tid + 1)];
			System.arraycopy(lastExit, 0, grown, 0, lastExit.length);
			lastExit = grown;
		}
		lastExit[tid] = top;
	}

	private AggrRecord getCurrentForThread(int tid) {
		Stack stack = getStack(tid);
		if (stack.isEmpty())
			return null;
		return (AggrRecord) stack.peek();
	}

	/**
	 * Never returns null: an empty stack gets a placeholder with a null caller and function, which
	 * is pushed so later records merge under it.
	 */
	private AggrRecord getCurrentForThreadAlways(int tid, long timestamp) {
		AggrRecord rec = getCurrentForThread(tid);
		if (rec == null) {
			rec = new AggrRecord(timestamp, null, null, tid);
			pushCurrentForThread(tid, rec);
		}
		return rec;
	}

	private PTableItem popCurrentForThread(int tid) {
		return (PTableItem) getStack(tid).pop();
	}

	/**
	 * Iterates a Stack from top (last pushed) to bottom, the reverse of Stack.iterator; remove
	 * deletes the element last returned by next.
	 */
	static class StackIterator implements Iterator {
		int index;
		Stack stack;

		public StackIterator(Stack stack) {
			this.index = stack.size();
			this.stack = stack;
		}

		public boolean hasNext() {
			if (index > 0)
				return true;
			return false;
		}

		public Object next() {
			index--;
			return stack.get(index);
		}

		public void remove() {
			stack.remove(index);
		}
	}

	private Iterator getStackIterator(int tid) {
		return new StackIterator(getStack(tid));
	}

	private Stack getStack(int tid) {
		// Grows to the larger of twice plus one and tid+1. Example: length 10 and tid 25 give 26
		// slots. A missing stack is created on first access.
		if (tid >= current.length) {
			Stack[] grown = new Stack[Math.max(current.length * 2 + 1, tid + 1)];
			System.arraycopy(current, 0, grown, 0, current.length);
			current = grown;
		}
		if (current[tid] == null) {
			current[tid] = new Stack();
		}
		return current[tid];
	}

	private void pushCurrentForThread(int tid, PTableItem rec) {
		getStack(tid).push(rec);
	}

	private Function getFunc(Location loc) {
		Function function = loc.getFunction();
		return function;
	}

	/**
	 * Only the first call takes effect: the resolved function is renamed __prof and its address is
	 * stored as a property.
	 */
	public void setDumpAddr(Long addr) {
		if (dumpAddr == null) {
			Location loc = res.getSymbolLocation(addr);
			dumpAddr = loc;
			loc.getFunction().setName("__prof");
			db.getProperyTable().set("__prof", addr.longValue());
		}
	}

	public void setThreadStartAddr(Long addr) {
		// Only the first call takes effect, in the same way as setDumpAddr, under the name
		// __start_thread.
		if (startThreadAddr == null) {
			Location loc = res.getSymbolLocation(addr);
			startThreadAddr = loc;
			loc.getFunction().setName("__start_thread");
			db.getProperyTable().set("__start_thread", addr.longValue());
		}
	}

	public void setStatus(IStatus status) {

	}

	public void addEventListener(IProfilerImporterEventListener listener) {

	}

	public void removeEventListener(IProfilerImporterEventListener listener) {

	}

	public IStatus getStatus() {
		return Status.OK_STATUS;
	}

	/**
	 * Open records are closed before saving so that the saved session includes their durations; a
	 * failed save is logged, not thrown.
	 */
	public void inputFinished() {
		finish();
		if (session != null) {
			try {
				ProfilerSessionManager.getInstance()
						.saveSessionData(session);
			} catch (IOException e) {
				Activator.getDefault().log(e);
			}
		}
		
	}

	public IQSession getSession() {
		return session;
	}

	public void setThreadName(Integer tid, String name) {
		threadNames.put(tid, name);
		// The name is also stored in the db as property "thread_<tid>".
		db.getProperyTable().set("thread_" + tid, name);

	}

}
