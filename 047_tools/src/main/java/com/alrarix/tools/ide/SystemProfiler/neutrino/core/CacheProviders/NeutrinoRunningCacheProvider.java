/*
 * Builds, for each thread, interrupt and interrupt handler element, a list of running_cache
 * intervals marking when the element was in state 1 of event class 4. startCaching opens an
 * interval for each element whose initial state is 1. cacheEvent opens a new interval on each
 * state-1 event and closes the newest open one on any other valid state. stopCaching then closes
 * whatever is still open at fCachedEndCycle. The lists live in the per-element cache inherited
 * from NeutrinoAbstractCacheProvider.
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
	 * One running interval: end_cycle stays -1 while the interval is still open, and header holds
	 * the header of the event that started it.
	 */
	public class running_cache {
		public int header;
		public long start_cycle;
		public long end_cycle;
		public running_cache() {
			header = 0;
			start_cycle = -1;
			end_cycle = -1;
		}
	};

	public NeutrinoRunningCacheProvider() {

	}

	public void cacheEvent(TraceEvent event) {

		int event_class = event.getEventClass();
		int event_code = event.getEventCode();

		switch (event_class) {
			// process/thread state events; code 1 is the running state
			case 4: {
				ITraceElement owner = event.getOwner();
				ArrayList lst = getElementCache(owner).list;
				running_cache rc;
				// The list is fetched before this check, but nothing is created or changed for
				// codes that QNXProcessThread rejects.
				if (!QNXProcessThread.validState(event_code)) return;
				if (lst == null && event_code == 1) {
					lst = new ArrayList();
					getElementCache(owner).list = lst;
				}

				if (lst != null && event_code == 1) {
					rc = new running_cache();
					rc.start_cycle = event.cycle;
					rc.header = event.header;
					lst.add(rc);
				}
				else if (lst != null){
					// Only the newest interval is closed, and only once: running at 100 and then
					// another state at 150 gives [100,150], and a further state at 160 leaves it
					// alone because end_cycle is no longer -1.
					rc = (running_cache) lst.get(lst.size()-1);
					if (rc != null && rc.end_cycle == -1)
						rc.end_cycle = event.cycle;
				}
				break;
			}
			default: break;
		}
	}

	public void stopCaching() {
		ITraceElement[] sourceElements = fEventAccessor.getEventProvider().getTraceElementManager().getAllElements();
		if (sourceElements != null) {
			for (int i = 0; i < sourceElements.length; i++) {
				if (sourceElements[i] instanceof TraceThreadElement ||
					sourceElements[i] instanceof TraceInterruptElement ||
					sourceElements[i] instanceof TraceInterruptHandlerElement) {
					ArrayList lst = getElementCache(sourceElements[i]).list;
					if (lst != null && lst.size() >= 1) {
						running_cache last_rc = (running_cache) lst.get(lst.size() - 1);
						// Closes an interval that is still running when caching stops, so the
						// newest interval of each listed element ends with a real cycle.
						if (last_rc.end_cycle == -1)
							last_rc.end_cycle = fCachedEndCycle;
					}
				}
			}
		}
		super.stopCaching();
	}

	public void startCaching(long startCycle, long endCycle) {
		ITraceElement[] sourceElements = fEventAccessor.getEventProvider().getTraceElementManager().getAllElements();
		super.startCaching(startCycle, endCycle);
		// Each element whose initial state is 1 gets a fresh list, replacing any earlier one. The
		// list holds one open interval that starts at fCachedStartCycle, with a header built for
		// class 4, code 1 on the element's initial CPU.
		for (int i = 0; i < sourceElements.length; i++) {
			if ((sourceElements[i] instanceof TraceThreadElement ||
				sourceElements[i] instanceof TraceInterruptElement ||
				sourceElements[i] instanceof TraceInterruptHandlerElement) &&
				(fEventAccessor.getInitialState(sourceElements[i]) == 1)) {
					ArrayList lst = new ArrayList();
					getElementCache(sourceElements[i]).list = lst;
					running_cache rc = new running_cache();
					rc.start_cycle = fCachedStartCycle;
					rc.header = TraceCodes.makeEventHeader(4, 1, fEventAccessor.getInitialCPU(sourceElements[i]));
					lst.add(rc);
			}
		}

	}

}
