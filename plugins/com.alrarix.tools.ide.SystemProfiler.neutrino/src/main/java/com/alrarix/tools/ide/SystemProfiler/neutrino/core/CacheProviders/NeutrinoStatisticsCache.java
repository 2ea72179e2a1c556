/*
 * Counts, for one slice of one element, kernel calls (class 2), communication events (class 7) and
 * valid state changes (class 4). Events of any other class are ignored.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.utils.nto.QNXProcessThread;

public class NeutrinoStatisticsCache {
	public long kernelCalls;		// 0
	public long communication;	// 1
	public long stateChanges;	// 2

	public static final int STAT_KERCALLS = 0;
	public static final int STAT_COMMUNICATION = 1;
	public static final int STAT_STATE_CHANGES = 2;

	public void clear() {
		kernelCalls = 0;
		communication = 0;
		stateChanges = 0;
	}
	public void add(TraceEvent event) {
		switch(event.getClassId()) {
			case 2:
				kernelCalls++;
				break;
			case 7:
				communication++;
				break;
			case 4:
				// Class 4 events with an invalid state code are not counted.
				if (QNXProcessThread.validState(event.getEventId()))
					stateChanges++;
				break;
		}
	}
}
