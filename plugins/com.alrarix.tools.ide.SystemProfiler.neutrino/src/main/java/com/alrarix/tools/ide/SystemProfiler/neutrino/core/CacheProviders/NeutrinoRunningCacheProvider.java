/*
 * Records, for each thread and interrupt element, a list of running intervals built from class 4
 * state events. startCaching opens an interval at the cached start cycle for elements whose
 * initial state is 1. cacheEvent opens a new interval on code 1 and closes the newest open one on
 * any other valid state. stopCaching then closes any interval still open at the cached end cycle,
 * so it relies on the lists the other two leave behind.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceInterruptElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceInterruptHandlerElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceThreadElement;
import com.alrarix.tools.utils.nto.QNXProcessThread;

import java.util.ArrayList;

public class NeutrinoRunningCacheProvider extends NeutrinoAbstractCacheProvider {

	/**
	 * One interval: end_cycle stays -1 while the element is still running, and header packs the
	 * class, event code and CPU.
	 */
	public class running_cache {
		public int header = 0;
		public long start_cycle = -1;
		public long end_cycle = -1;
	}

	public void cacheEvent(TraceEvent event) {
		int event_class = event.getClassId();
		int event_code = event.getEventId();
		switch(event_class) {
			case 4:
				ITraceElement owner = event.getOwner();
				ArrayList lst = getElementCache(owner).list;
				if (!QNXProcessThread.validState(event_code)) return;

				// The list is created lazily on the first code 1 event, so non-running states seen
				// before any run are dropped.
				if (lst == null && event_code == 1) {
					lst = new ArrayList();
					getElementCache(owner).list = lst;
				}

				if (lst != null && event_code == 1) {
					running_cache rc = new running_cache();

					rc.start_cycle = event.getCycle();

					rc.header = TraceCodes.makeEventHeader(event.getClassId(), event.getEventId(), event.getCPU());
					lst.add(rc);
				}
				else if (lst != null) {
					// any other state ends the current running interval
					running_cache rc = (running_cache)lst.get(lst.size()-1);

					// Only an open interval is closed: a run starting at cycle 100 and ended by a
					// state at 150 keeps 150 even if another non-running state follows at 200.
					if (rc != null && rc.end_cycle == -1) {
						rc.end_cycle = event.getCycle();
					}
				}
				break;
		}
	}

	public void stopCaching() {
		ITraceElement[] elements = fEventAccessor.getEventProvider().getTraceElementManager().getAllElements();
		if (elements != null) {
			for (int i = 0; i < elements.length; i++) {
				if (elements[i] instanceof TraceThreadElement ||
					elements[i] instanceof TraceInterruptElement ||
					elements[i] instanceof TraceInterruptHandlerElement) {
					ArrayList lst = getElementCache(elements[i]).list;
					if (lst != null && lst.size() >= 1) {
						running_cache last_rc = (running_cache)lst.get(lst.size()-1);
						// Runs still open when caching stops are clipped to the cached end cycle.
						if (last_rc.end_cycle == -1)
							last_rc.end_cycle = fCachedEndCycle;
					}
				}
			}
		}
		super.stopCaching();
	}
	
	public void startCaching(long startCycle, long endCycle) {
		ITraceElement[] elements = fEventAccessor.getEventProvider().getTraceElementManager().getAllElements();

		super.startCaching(startCycle, endCycle);

		for (int i = 0; i < elements.length; i++) {
			if (elements[i] instanceof TraceThreadElement ||
				elements[i] instanceof TraceInterruptElement ||
				elements[i] instanceof TraceInterruptHandlerElement) {
				// An element already running at the range start gets a new list whose first
				// interval begins at the cached start cycle, with the header cacheEvent would
				// build for code 1.
				if (fEventAccessor.getInitialState(elements[i]) == 1) {
					ArrayList lst = new ArrayList();
					getElementCache(elements[i]).list = lst;
					running_cache rc = new running_cache();
					rc.start_cycle = fCachedStartCycle;
					rc.header = TraceCodes.makeEventHeader(4, 1, fEventAccessor.getInitialCPU(elements[i]));
					lst.add(rc);
				}
			}
		}
	}
}
