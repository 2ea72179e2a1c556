package com.alrarix.tools.ide.tests.tgtspaudit;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEventProviderManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * A kernel trace of two CPUs at 1 MHz: process 1 "procnto" with the idle threads 1 and 2 of the
 * CPUs, process 100 "app" and process 200 "srv". app's thread 1 runs on CPU 0, sends a message to
 * srv and blocks; srv's thread 1 receives it on CPU 1; app's thread 1 then runs on CPU 1 (a
 * migration) once srv has replied. The rest of the time the CPUs run their idle threads. While it
 * first runs, app's thread enters function 0x1000, from there 0x2000, and leaves 0x2000.
 */
final class SpAuditTrace {

	private SpAuditTrace() {
	}

	static ITraceEventProvider load(IFile kev) throws Exception {
		int[] procnto = name("procnto"), app = name("app"), srv = name("srv"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return load(kev, 2,
				new int[] { 0, 1, 1, 1000, 0, 0 },
				new int[] { 0, 4, 192, 1001, 0, 1, procnto[0], procnto[1] },
				new int[] { 0, 4, 24, 1002, 1, 1 },
				new int[] { 0, 4, 24, 1003, 1, 2 },
				new int[] { 0, 4, 192, 1010, 1, 100, app[0], app[1] },
				new int[] { 0, 4, 192, 1012, 1, 200, srv[0], srv[1] },
				// running, wide: pid, tid, priority, policy, partition, 0
				new int[] { 0, 4, 1, 1020, 100, 1, 10, 2, 0, 0 },
				new int[] { 1, 4, 1, 1021, 1, 2, 0, 1, 0, 0 },
				// function entries and exits: address, call site
				new int[] { 0, 5, 10, 1024, 0x1000, 1 },
				new int[] { 0, 5, 10, 1026, 0x2000, 0x1010 },
				new int[] { 0, 5, 11, 1028, 0x2000, 0x1010 },
				new int[] { 0, 7, 0, 1030, 0x10, 200 },
				new int[] { 0, 4, 6, 1040, 100, 1, 10, 2, 0, 0 },
				new int[] { 0, 4, 1, 1041, 1, 1, 0, 1, 0, 0 },
				new int[] { 1, 4, 1, 1050, 200, 1, 10, 2, 0, 0 },
				new int[] { 1, 7, 2, 1060, 0x10, 200 },
				// srv replies to app's thread: tid, pid
				new int[] { 1, 7, 10, 1080, 1, 100 },
				new int[] { 1, 4, 2, 1090, 200, 1, 10, 2, 0, 0 },
				new int[] { 1, 4, 1, 1100, 100, 1, 10, 2, 0, 0 },
				new int[] { 1, 4, 2, 1150, 100, 1, 10, 2, 0, 0 },
				new int[] { 1, 4, 1, 1151, 1, 2, 0, 1, 0, 0 },
				new int[] { 0, 1, 1, 1200, 0, 0 });
	}

	/**
	 * Writes a kernel trace into the file and loads it: the header, then one 16-byte block for
	 * each pair of data words of each event (CPU, class, code, time, words...); the blocks of an
	 * event of more than two words are marked as its start, middle and end.
	 */
	static ITraceEventProvider load(IFile kev, int cpus, int[]... events) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(("TRACE_HEADER_BEGIN::TRACE_DATE::Mon Jan 05 10:00:00 2026TRACE_LITTLE_ENDIAN::TRUETRACE_CPU_NUM::" + cpus //$NON-NLS-1$
				+ "TRACE_CYCLES_PER_SEC::1000000TRACE_SYSPAGE_LEN::0TRACE_SYS_RELEASE::7.1.0TRACE_HEADER_END::").getBytes(StandardCharsets.US_ASCII)); //$NON-NLS-1$
		for (int[] ev : events) {
			int blocks = Math.max(1, (ev.length - 3) / 2);
			for (int b = 0; b < blocks; b++) {
				int part = blocks == 1 ? 0 : b == 0 ? 1 : b == blocks - 1 ? 3 : 2;
				ByteBuffer block = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
				block.putInt(part << 30 | ev[0] << 24 | ev[1] << 10 | ev[2]).putInt(ev[3]);
				block.putInt(4 + 2 * b < ev.length ? ev[4 + 2 * b] : 0).putInt(5 + 2 * b < ev.length ? ev[5 + 2 * b] : 0);
				out.writeBytes(block.array());
			}
		}
		kev.create(new ByteArrayInputStream(out.toByteArray()), true, null);
		return TraceEventProviderManager.getInstance().getTraceEventProvider(kev, new NullProgressMonitor());
	}

	/** The words of a name (up to 7 characters) as an event's payload carries it, zero-terminated. */
	static int[] name(String name) {
		ByteBuffer b = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).put(name.getBytes(StandardCharsets.US_ASCII));
		return new int[] { b.getInt(0), b.getInt(4) };
	}

	/** The element of the trace with the full name, or null. */
	static ITraceElement element(ITraceEventProvider provider, String fullName) {
		for (ITraceElement element : provider.getTraceElementManager().getAllElements())
			if (fullName.equals(element.getFullName()))
				return element;
		return null;
	}
}
