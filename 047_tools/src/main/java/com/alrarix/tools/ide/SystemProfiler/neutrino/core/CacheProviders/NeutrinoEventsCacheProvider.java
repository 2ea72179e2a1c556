/*
 * Keeps a list of cycle and header pairs for each event owner, covering events at or after the
 * range start and ignoring class 0 and ownerless events.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.utils.nto.QNXProcessThread;

import java.util.ArrayList;

public class NeutrinoEventsCacheProvider extends NeutrinoAbstractCacheProvider {
	public class event_cache {
		public long cycle;
		public int header;
	}

	public NeutrinoEventsCacheProvider() {
	}

	public void cacheEvent(TraceEvent event) {
		ArrayList lst;
		int event_class;
		event_cache ec;
		event_class = event.getEventClass();
		switch (event_class) {
			case 0:
				return;
		}
		
		if (event.cycle < fCachedStartCycle) return;
		
		ITraceElement owner = event.getOwner();
		if (owner == null) return;
		
		lst = getElementCache(owner).list;
		if (lst == null) {
			lst = new ArrayList();
			getElementCache(owner).list = lst;
		}
		else {
			ec = (event_cache)lst.get(lst.size() - 1);
			// Only one entry per owner is kept within a stride slot. A class 4 event with a code
			// that validState accepts overwrites it, and any other event is dropped.
			if ((ec != null) && (super.isSameCycleStride(event.cycle, ec.cycle))) {
				if (TraceCodes.getEventClass(event.header) == 4 &&
					QNXProcessThread.validState(TraceCodes.getEventCode(event.header))) {
					ec.cycle = event.cycle;
					ec.header = event.header;
				}
				return;
			}
		}
		ec = new event_cache();
		ec.cycle = event.cycle;
		ec.header = event.header;
		lst.add(ec);
		
	}
}
