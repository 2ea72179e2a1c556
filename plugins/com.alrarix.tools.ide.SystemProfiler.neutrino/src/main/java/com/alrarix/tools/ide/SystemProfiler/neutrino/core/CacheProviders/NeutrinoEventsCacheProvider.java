/*
 * Keeps, per event owner, at most one event per stride bucket of cycles, ignoring class 0 events
 * and events without an owner. Within the bucket of the last stored event, a class 4 event whose
 * id QNXProcessThread.validState accepts replaces it, and any other event is dropped.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.utils.nto.QNXProcessThread;

import java.util.ArrayList;

public class NeutrinoEventsCacheProvider extends NeutrinoAbstractCacheProvider {

	public void cacheEvent(TraceEvent event) {
		int classId = event.getClassId();
		// events of class 0 are not stored
		if (classId == 0) return;
		
		ITraceElement owner = event.getOwner();
		if (owner == null) return;
		
		ArrayList list = getElementCache(owner).list;
		if(list == null) {
			list = new ArrayList();
			getElementCache(owner).list = list;
		} else {
			// A non-null list is never empty, since it is created just before its first add.
			TraceEvent lastEvent = (TraceEvent)list.get(list.size()-1);
			if (isSameCycleStride(event.getCycle(),lastEvent.getCycle())) {
				if(classId == 4 && QNXProcessThread.validState(event.getEventId())) {
					// only thread state events replace the last event within the same stride
					list.set(list.size()-1, event);
				}
				return;
			}
		}
		list.add(event);
	}
}
