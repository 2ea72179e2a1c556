/*
 * Records, for each element, a list of state_cache intervals covering the state sequence of thread
 * state events (class 4) and interrupt events (class 3), with interrupt events mapped to state 1
 * or 0. The newest interval is open while its endcycle equals fCachedEndCycle. Each new event
 * closes that interval at the event's cycle before adding an entry or reusing one.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.utils.nto.QNXProcessThread;

import java.util.ArrayList;

public class NeutrinoStatesCacheProvider extends NeutrinoAbstractCacheProvider {
	public class state_cache {
		public int  header;
		public long startcycle;
		public long endcycle;
		public state_cache(){
			header = 0;
			startcycle = 0;
			endcycle = -1;
		}
	};
	public NeutrinoStatesCacheProvider() {
	}

	public void cacheEvent(TraceEvent event) {
		int event_class = event.getEventClass();
		int event_code = event.getEventCode();
		state_cache sc = null;
		switch (event_class) {
			// process/thread state events fall through to the shared handling
			case 4:if (!QNXProcessThread.validState(event_code)) return;
			// interrupt events
			case 3: {
				ITraceElement owner = event.getOwner();
				ArrayList lst = getElementCache(owner).list;
				if (lst!= null && lst.size() >= 1) {
					sc = (state_cache) lst.get(lst.size() - 1);
					if (sc.endcycle == fCachedEndCycle)
						sc.endcycle = event.cycle;
				}

				if (lst == null) {
					lst = new ArrayList();
					getElementCache(owner).list = lst;
					// On an element's first event after the cache start, a leading interval from
					// the accessor's start cycle to this event records the initial state, with
					// header -1 when that state is -1.
					if (event.cycle > fCachedStartCycle) {
						int state = (int) fEventAccessor.getInitialState(owner);
						sc = new state_cache();
						sc.startcycle = fEventAccessor.getStartCycle();
						sc.endcycle = event.cycle;
						if (state != -1)
							sc.header = TraceCodes.makeEventHeader(4, state, fEventAccessor.getInitialCPU(owner));
						else
							sc.header = -1;
						lst.add(sc);
					}
				}
				if (lst.size() > 0)
					sc = (state_cache) lst.get(lst.size()-1);

				// When the newest entry started within the same cycle stride as this event, it is
				// overwritten rather than appended; the size check keeps a lone leading entry from
				// being overwritten.
				if (lst.size() > 1 && isSameCycleStride(event.cycle,sc.startcycle)) {
					sc.startcycle = event.cycle;
					sc.endcycle = fCachedEndCycle;
					if (event_class == 3) {
						// Interrupt codes 1 and 3 become state 1 on the event's CPU; every other
						// interrupt code becomes state 0.
						if (event_code == 1 || event_code == 3)
							sc.header = TraceCodes.makeEventHeader(4, 1, TraceCodes.getCPU(event.header));
						else // interrupt exit/unmask
							sc.header = TraceCodes.makeEventHeader(4, 0, TraceCodes.getCPU(event.header));
					} else {
						sc.header = event.header;
					}
				}
				else {
					sc = new state_cache();
					sc.startcycle = event.cycle;
					sc.endcycle = fCachedEndCycle;

					if (event_class == 3) {
						if (event_code == 1 || event_code == 3)
							sc.header = TraceCodes.makeEventHeader(4, 1, TraceCodes.getCPU(event.header));
						else // interrupt exit/unmask
							sc.header = TraceCodes.makeEventHeader(4, 0, TraceCodes.getCPU(event.header));
					} else {
						sc.header = event.header;
					}
					lst.add(sc);
				}
				break;
			}
			default: break;
		}
	}


}
