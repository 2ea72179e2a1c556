/*
 * Builds, for each trace element, a list of state intervals across the cached range from valid
 * class 4 state events and class 3 events. Each event closes the element's open interval at its
 * own cycle and opens a new one that runs to fCachedEndCycle. When an element's first event comes
 * after the range start, a leading interval is added, built from the accessor's initial state. An
 * event in the same cycle stride as the last interval replaces that interval instead of adding
 * one.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.utils.nto.QNXProcessThread;

import java.util.ArrayList;

public class NeutrinoStatesCacheProvider extends NeutrinoAbstractCacheProvider{

	public void cacheEvent(TraceEvent traceEvent){
		state_cache cacheThis=null;
		int event_class_id = traceEvent.getClassId();
		int event_id = traceEvent.getEventId();

		switch(event_class_id){
			case 4:
				if (!QNXProcessThread.validState(event_id)) return;
			// There is no break here, so a class 4 event with a valid state id falls through and
			// is handled like a class 3 event.
			case 3:

				ITraceElement owner = traceEvent.getOwner();
				
				ArrayList list = getElementCache(owner).list;
				if (list != null && list.size() >= 1) 
					cacheThis = (state_cache)list.get(list.size()-1);
				// An interval whose end still equals fCachedEndCycle is open, and this event's
				// cycle closes it.
				if (cacheThis != null && cacheThis.endcycle == fCachedEndCycle)
					cacheThis.endcycle = traceEvent.getCycle();
				
				if (list  == null){
					// the code below save a phantom state (in case we have the first event being created 
					// in the cached area
					list = new ArrayList();
					getElementCache(owner).list = list; 
					
					if (traceEvent.getCycle() > fCachedStartCycle){
						// we will save 1 phantom state here
						int initial_state = (int)fEventAccessor.getInitialState(owner);

						cacheThis = new state_cache();
						cacheThis.startcycle = fEventAccessor.getStartCycle();
						cacheThis.endcycle = traceEvent.getCycle();
						// When no initial state is known, the leading interval's header is -1.
						if (initial_state != -1){
							cacheThis.header = TraceCodes.makeEventHeader(4, initial_state, fEventAccessor.getInitialCPU(owner));
						}else cacheThis.header=-1;
						list.add(cacheThis);
					}
				}

				if (list.size() > 0) cacheThis = (state_cache)list.get(list.size()-1);

				// Merging needs at least two entries, so the leading or first interval is never
				// overwritten; if the last interval starts at 1000 and this event at 1003 falls in
				// the same stride, that interval moves to 1003 and takes the new header.
				if (list.size() > 1){
					if (isSameCycleStride(traceEvent.getCycle(), cacheThis.startcycle)){
						cacheThis.startcycle = traceEvent.getCycle();
						cacheThis.endcycle = fCachedEndCycle;
						// class 3 events are mapped to the thread states 1 and 0
						if (event_class_id == 3){
							// Class 3 ids 1 and 3 become state 1; every other id becomes state 0.
							if (event_id == 1 || event_id == 3)
								cacheThis.header=TraceCodes.makeEventHeader(4, 1, traceEvent.getCPU());
							else 
							cacheThis.header=TraceCodes.makeEventHeader(4, 0, traceEvent.getCPU());
						}else{
							cacheThis.header=TraceCodes.makeEventHeader(traceEvent.getClassId(), traceEvent.getEventId(), traceEvent.getCPU());
						}
						return;
					}
				}				
				
				cacheThis = new state_cache();
				cacheThis.startcycle = traceEvent.getCycle();
				cacheThis.endcycle = fCachedEndCycle;
				if (event_class_id == 3){
							if (event_id == 1 || event_id == 3)
								cacheThis.header=TraceCodes.makeEventHeader(4, 1, traceEvent.getCPU());
							else
								cacheThis.header=TraceCodes.makeEventHeader(4, 0, traceEvent.getCPU());
				}else{
					cacheThis.header=TraceCodes.makeEventHeader(traceEvent.getClassId(), traceEvent.getEventId(), traceEvent.getCPU());
				}
				list.add(cacheThis);
				break;
		}
	}
		
	public class state_cache{
		public long startcycle;
		public long endcycle;
		public int header;

		public state_cache(){
			endcycle=-1;
		}
	}
}
