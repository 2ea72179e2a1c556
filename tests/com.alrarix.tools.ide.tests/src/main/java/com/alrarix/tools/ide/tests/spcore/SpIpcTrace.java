package com.alrarix.tools.ide.tests.spcore;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;

import org.eclipse.core.resources.IFile;

/**
 * A kernel trace with adaptive partitions and a message: partitions 0 "System" (70%) and 1 "mine"
 * (30%); process 100 "app" whose thread 1 runs in partition 1 and sends a message to process 200
 * "srv", whose thread 1 runs in partition 0 and receives it; thread 2 of "app" never runs.
 */
final class SpIpcTrace {

	private SpIpcTrace() {
	}

	static ITraceEventProvider load(IFile kev) throws Exception {
		int[] system = SpTraces.name("System"), mine = SpTraces.name("mine"), app = SpTraces.name("app"), srv = SpTraces.name("srv"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		return SpTraces.load(kev,
				new int[] { 1, 1, 1000, 0, 0 },
				new int[] { 5, 3, 1002, 0, system[0], system[1] },
				new int[] { 5, 4, 1004, 0, 70 },
				new int[] { 5, 3, 1006, 1, mine[0], mine[1] },
				new int[] { 5, 4, 1008, 1, 30 },
				new int[] { 4, 192, 1010, 1, 100, app[0], app[1] },
				new int[] { 4, 192, 1012, 1, 200, srv[0], srv[1] },
				new int[] { 4, 24, 1014, 100, 2 },
				// running, wide: pid, tid, priority, policy, partition, 0
				new int[] { 4, 1, 1020, 100, 1, 10, 2, 1, 0 },
				new int[] { 7, 0, 1030, 0x10, 200 },
				new int[] { 4, 6, 1040, 100, 1, 10, 2, 1, 0 },
				new int[] { 4, 1, 1050, 200, 1, 10, 2, 0, 0 },
				new int[] { 7, 2, 1060, 0x10, 200 },
				new int[] { 4, 2, 1090, 200, 1, 10, 2, 0, 0 },
				new int[] { 4, 1, 1100, 100, 1, 10, 2, 1, 0 },
				new int[] { 4, 2, 1150, 100, 1, 10, 2, 1, 0 });
	}
}
