/*
 * Builds a list of msg_cache records per owner for class 7 events, each naming the element at the
 * other end as parent and child. initialize must run first to fetch the
 * NTOTraceEventElementAssigner. Codes 0, 1 and 4 to 8 find the other end by scanning forward with
 * findRecipient. Codes 9 to 11 resolve it directly through the assigner from the event's data
 * words. Both groups keep only the first event in each stride slot.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.parser.NTOTraceEventElementAssigner;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceThreadElement;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;

public class NeutrinoIPCCacheProvider extends NeutrinoAbstractCacheProvider {
	NTOTraceEventElementAssigner	fElementAssigner;
	public NeutrinoIPCCacheProvider() {

	}

	public void initialize(AbstractEventAccessor accessor,
			IProgressMonitor monitor) {
		super.initialize(accessor, monitor);
		ITraceEventProvider eventProvider = fEventAccessor.getEventProvider();
		fElementAssigner = (NTOTraceEventElementAssigner)eventProvider.getTraceEventElementAssigner(NTOTraceEventElementAssigner.class);
	}

	public class msg_cache {
		public long cycle;
		public int header;
		public ITraceElement parent;
		public ITraceElement child;
	}

	public void cacheEvent(TraceEvent event) {
		int event_class, event_code;
		event_class = event.getEventClass();
		event_code = event.getEventCode();
		
		switch (event_class) {
		case 7:
			ITraceElement owner = event.getOwner();
			ArrayList lst = getElementCache(owner).list;
			switch (event_code) {
			case 0:
			case 1:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				if (lst == null) {
					lst = new ArrayList();
					getElementCache(owner).list = lst;
				} else {
					// If the event did not happen close enough to the last item added
					// then add the latest one
					msg_cache mc;
					
					if ((mc = (msg_cache)lst.get(lst.size() - 1)) != null) {
						if (super.isSameCycleStride(event.cycle, mc.cycle)) {
							// Only keep the first message within a stride
							return;
						}
					}
				}

				msg_cache mc = new msg_cache();
				mc.cycle = event.cycle;
				mc.header = event.header;
				ITraceElement recipient;
				switch (event_code) {
				case 0:
					// Code 0 looks for a class 7 code 2 event with the same two data words, and
					// the other codes look for a class 7 code 3 event.
					recipient = findRecipient(7, 2, event.event_index, event.getData(0), event.getData(1));
					break;
				case 1:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
					recipient = findRecipient(7, 3, event.event_index, event.getData(0), event.getData(1));
					break;
				case 9:
					recipient = findRecipient(4, 2, event.event_index, -1, -1);
					break;
				default: recipient = null;
				    break;
				}
				// A thread recipient is stored together with its parent. Any other result,
				// including null when nothing matched, becomes the parent with no child.
				if (recipient instanceof TraceThreadElement) {
					mc.parent = recipient.getParent();
					mc.child = recipient;
				} else {
					mc.parent = recipient;
					mc.child = null;
				}
				lst.add(mc);
				break;
			case 9:
			case 10:
			case 11:
				if (lst == null) {
					lst = new ArrayList();
					getElementCache(owner).list = lst;
				} else {
					// If the event did not happen close enough to the last item added
					// then add the latest one
					msg_cache mc1;
					
					if ((mc1 = (msg_cache)lst.get(lst.size() - 1)) != null) {
						if (super.isSameCycleStride(event.cycle, mc1.cycle)) {
							// Only keep the first message within a stride
							return;
						}
					}
				}
				msg_cache mc1 = new msg_cache();
				mc1.cycle = event.cycle;
				mc1.header = event.header;
				// Data word 1 selects the process, and words 1 and 0 together select the thread.
				mc1.parent = fElementAssigner.getProcessElement(event.getData(1));
				mc1.child = fElementAssigner.getThreadElement(event.getData(1), event.getData(0));
				lst.add(mc1);
				break;
			}
			break;
		}
		
	}
	
	/**
	 * Scans from the event's position, converted to the accessor's range by subtracting
	 * getStartIndex, up to the last event. It returns the owner of the first event with the given
	 * class and code whose data words match, and a data argument of -1 skips that word's check.
	 * Returns null when nothing matches. Example: index 5000 with start index 4000 starts the scan
	 * at 1000.
	 */
	private ITraceElement findRecipient(long classId, long type, long index, int data0, int data1) {
		
		for (long i = index - fEventAccessor.getStartIndex(); i < fEventAccessor.getTotalEvents(); i++) {
			TraceEvent event = fEventAccessor.getEventByIndex(i);
			if (event.getEventClass() != classId) continue;
			if (event.getEventCode() != type) continue;
			if (data0 != -1 && data1 != -1) {
				if (event.getData(0) != data0) continue;
				if (event.getData(1) != data1) continue;
				return event.owner;
			} else if (data0 != -1) {
				if (event.getData(0) != data0) continue;
				return event.owner;
			}
			else if (data1 == -1) {
				return event.owner;
			} else if (event.getData(1) == data1){
				return event.owner;
			}
		}
		return null;
	}
}
