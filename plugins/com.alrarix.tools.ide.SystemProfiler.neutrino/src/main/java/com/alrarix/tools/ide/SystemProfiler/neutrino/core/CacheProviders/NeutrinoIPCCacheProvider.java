package com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceThreadElement;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.parser.NTOTraceEventElementAssigner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeMap;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Caches message and signal events per element. A message start is held until its matching end
 * event arrives, and only then is it saved.
 */
public class NeutrinoIPCCacheProvider extends NeutrinoAbstractCacheProvider  {

	/**
	 * reference to the proper event element assigner 
	 */
	NTOTraceEventElementAssigner fElementAssigner;
	
	/**
	 * temporarily stores all the messages. When the matching end event is received it is paired to
	 * one of the messages in this collection
	 */
	TreeMap fOutstandingRecipients = new TreeMap(new RecipientComparator());

	/**
	 * temporarily stores the signal messages. When the signal event is received the signal is paired 
	 * to this message
	 */
	msg_cache fSignalMessageCache;

	/**
	 * Comparator
	 */
	CycleStrideComparator fCycleComparator = new CycleStrideComparator(this);

	/** 
	 * this method initializes the cache provider. It gets a reference to the proper event element assigner.
	 * the prerequisite is that the cache provider is provided by the assigner.
	 * @param eventAccessor reference to the event accessor of the corresponding tracefile
	 * @param monitor progress monitor
	 */
	 public void initialize(AbstractEventAccessor eventAccessor, IProgressMonitor monitor){
		super.initialize(eventAccessor, monitor);
		
		// The cast assumes the event provider supplies an NTOTraceEventElementAssigner. It is used
		// only to resolve the recipient process and thread of class 7 events 10 and 11.
		fElementAssigner = (NTOTraceEventElementAssigner) fEventAccessor.getEventProvider().getTraceEventElementAssigner(NTOTraceEventElementAssigner.class);
	}

	 /**
	 * this method prepares the cache provider before the first event is cached
	 * @param startCycle
	 * @param endCycle
	 */
	 public void startCaching(long startCycle, long endCycle) {
		super.startCaching(startCycle, endCycle);
		// Both pending collections are emptied so a start event from an earlier run cannot be
		// paired with an end event in this one.
		fOutstandingRecipients.clear();
		fSignalMessageCache = null;
	}
	
	/**
	 * the final write on the list is done
	 */
	public void stopCaching(){
		// Messages still waiting for their end event are dropped here and never saved.
		fOutstandingRecipients.clear();
		fSignalMessageCache = null;
		super.stopCaching();
	}
	
	/**
	 * This method caches the message and signal events
	 */
	public void cacheEvent(TraceEvent traceEvent) {
		int event_class_id = traceEvent.getClassId();
		int event_id = traceEvent.getEventId();

		// Only class 7 events and class 4 event 2 are handled. Every other class is ignored.
		if (event_class_id == 7 || event_class_id == 4){
			
			// this event closes the pending signal message
			if (event_class_id == 4 && event_id == 2){
				// Only one signal message is pending at a time. A second event 9 before this event
				// replaces the first, and the first is never saved.
				if (fSignalMessageCache != null){ 
					saveMessageCache(fSignalMessageCache, traceEvent, false);
					fSignalMessageCache = null;
				}
				return;
			}

			if (event_class_id == 7){
				// saveMessageCache files every message under its owner, so ownerless events are
				// skipped.
				if (traceEvent.getOwner() == null) return;
				
				msg_cache cacheThis = null;
				switch(event_id){
					case 0:
					case 1:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
						// start of a message: remember it until the matching end event arrives
						cacheThis = new msg_cache();
						cacheThis.cycle = traceEvent.getCycle();
						cacheThis.header = TraceCodes.makeEventHeader(traceEvent.getClassId(), traceEvent.getEventId(), traceEvent.getCPU());
						cacheThis.owner = traceEvent.getOwner();
						switch (event_id){
							case 0:
								// The key is the header of the expected end event (id 2) plus the
								// data words at offsets 0 and 4. The header is built without the
								// CPU, so the end event may come from any CPU.
								Recipient recipient = new Recipient(TraceCodes.makeEventHeader(7, 2), traceEvent.getDataInt(0), traceEvent.getDataInt(4));
								// put replaces an earlier pending message with the same key, so
								// only the latest one can be paired.
								fOutstandingRecipients.put(recipient, cacheThis);
								break;

							case 1:
							case 4:
							case 5:
							case 6:
							case 7:
							case 8:
								// Ids 1 and 4 to 8 are all closed by event id 3 carrying the same
								// two data words.
								recipient = new Recipient(TraceCodes.makeEventHeader(7, 3), traceEvent.getDataInt(0), traceEvent.getDataInt(4));
								fOutstandingRecipients.put(recipient, cacheThis);
								break;

							case 9:
								// no data to match this message with, so it is kept until
								// the signal delivery event arrives
								fSignalMessageCache = cacheThis;
								break;
							}
						break;
						
					case 2:
					case 3:
						// end of a message: pair it with the outstanding one
						Recipient recipient = new Recipient(TraceCodes.makeEventHeader(traceEvent.getClassId(), traceEvent.getEventId()), traceEvent.getDataInt(0), traceEvent.getDataInt(4));
						cacheThis = (msg_cache)fOutstandingRecipients.get(recipient);
						// An end event with no pending start, for example one whose start lies
						// before the cached area, is discarded.
						if (cacheThis != null){
							fOutstandingRecipients.remove(recipient);
							// recipient_known is false, so the owner of this end event becomes the
							// recipient.
							saveMessageCache(cacheThis, traceEvent, false);
						}
						return;
						
					case 10:
					case 11:
						// signals carry the recipient process and thread in their data
						cacheThis = new msg_cache();
						cacheThis.cycle = traceEvent.getCycle();
						cacheThis.header = TraceCodes.makeEventHeader(traceEvent.getClassId(), traceEvent.getEventId(), traceEvent.getCPU());
						cacheThis.owner = traceEvent.getOwner();
						cacheThis.parent=fElementAssigner.getProcessElement(traceEvent.getDataInt(4));
						cacheThis.child=fElementAssigner.getThreadElement(traceEvent.getDataInt(4), traceEvent.getDataInt(0));
						// The recipient comes from the event data rather than from an end event,
						// so the message is saved at once.
						saveMessageCache(cacheThis, traceEvent, true);
						break;
				}
			}
		}
	}

	/**
	 * saves the message into the list of elements and figures out whether the sender
	 * or the receiver was of any interest
	 */
	protected void saveMessageCache(msg_cache cacheThis, TraceEvent traceEvent, boolean recipient_known){
		// Adds the message to the owner's list and, when a child exists, to the child's list. Each
		// list stays sorted by cycle and holds at most one message per cycle stride.
		ArrayList list;
		ITraceElement element = traceEvent.getOwner();
		if (!recipient_known){
			// in case we have a thread element this is the child and the parent is the parent.
			// otherwise we have just a process so store it as the parent
			if (element instanceof TraceThreadElement){
				// A thread recipient is stored as the child, with its parent process as the
				// parent.
				cacheThis.parent = element.getParent();
				cacheThis.child = element;
			}else{
				cacheThis.parent=element;
				cacheThis.child=null;
			}
		}
		// we can't save the message if both recipient are unknown 
		if (cacheThis.child==null && cacheThis.parent==null) return;
		
		// save the element
		list = getElementCache(cacheThis.owner).list;
		if (list == null){
			list = new ArrayList();
			getElementCache(cacheThis.owner).list = list;
			// don't care about time stride in case we're saving in a new list of elements
			list.add(cacheThis);
		}else{
			if (list.size() > 0){
				// binarySearch needs the list sorted under fCycleComparator, and the insertion
				// below keeps it that way. A hit means a message in the same stride is already
				// stored, so this one is dropped.
				int pos = Collections.binarySearch(list, cacheThis, fCycleComparator);
				// element is in the list already
				if (pos >= 0) return;
				
				// This converts the binarySearch result to the insertion point, e.g. -3 becomes 2.
				pos = -pos -1;
				if (pos < list.size()) 
					list.add(pos,cacheThis);
				else
					list.add(cacheThis);
			}else{
				list.add(cacheThis);
			}
		}
		
		// save the child
		if (cacheThis.child!=null){
			list = getElementCache(cacheThis.child).list;
			if (list == null){
				list = new ArrayList();
				getElementCache(cacheThis.child).list = list;
				// don't care about time stride in case we're saving in a new list of elements
				list.add(cacheThis);
			}else{
				// A stride hit here skips only the child list. The entry already added to the
				// owner's list stays.
				int pos = Collections.binarySearch(list, cacheThis, fCycleComparator);
				// element is in the list already
				if (pos >= 0) return;
				pos = -pos -1;
				if (pos < list.size())
					list.add(pos,cacheThis);
				else
					list.add(cacheThis);
			}
		}
	}
	
	/**
	 * Cycles in the same stride compare equal, so the sorted lists keep one message per stride.
	 * Otherwise the order is by cycle.
	 */
	static class CycleStrideComparator implements Comparator{
		NeutrinoAbstractCacheProvider fCacheProvider;
		
		public CycleStrideComparator(NeutrinoAbstractCacheProvider cacheProvider){
			this.fCacheProvider = cacheProvider;
		}
		
		public int compare(Object o1, Object o2) {
			try {
				msg_cache cache1 = (msg_cache)o1;
				msg_cache cache2 = (msg_cache)o2;
				
				if (fCacheProvider.isSameCycleStride(cache1.cycle, cache2.cycle)) return 0;
				
				// The difference stays a long and is reduced to its sign, so large cycle gaps are
				// not truncated to int.
				long ret = cache1.cycle-cache2.cycle;
				return (ret==0 ? 0 : (ret < 0 ? -1 : 1)); 
			}catch(Exception ex){}
			// Reached only when a cast or call throws.
			return -1;
		}
	}

	/**
	 * owner is the element that sent the message. parent and child are the recipient process and
	 * thread, and child is null when only the process is known.
	 */
	public class msg_cache{
		public long cycle;
		public int header;

		public ITraceElement parent;
		public ITraceElement child;
		public ITraceElement owner;

		public ITraceElement getSourceOwner(){
			return owner;
		}
		
		/**
		 * Returns the recipient thread if known, otherwise the process.
		 */
		public ITraceElement getRecipientOwner(){
			if (child!=null) return child;
			return parent;
		}
		
	}
	
	/**
	 * Key of a pending message: the header of the expected end event plus the first two data
	 * words.
	 */
	private static class Recipient{
		final int header;
		final int data0;
		final int data1;
		
		public Recipient(int header, int data0, int data1){
			this.header = header;
			this.data0 = data0;
			this.data1 = data1;
		}
	}
	
	static class RecipientComparator implements Comparator{

		public int compare(Object obj1, Object obj2) {
			try {
				Recipient r1 = (Recipient)obj1;
				Recipient r2 = (Recipient)obj2;
				// Orders by header, then data0, then data1. Keys are equal only when all three
				// match.
				int result = (r1.header < r2.header ? -1 : (r1.header == r2.header ? 0 : 1));
				if (result == 0){
					result = (r1.data0 < r2.data0 ? -1 : (r1.data0 == r2.data0 ? 0 : 1));
					if (result == 0){
						result = (r1.data1 < r2.data1 ? -1 : (r1.data1 == r2.data1 ? 0 : 1));
					}
				}
				return result;
			}catch(Exception ex){}
			return -1;
		}
	}
}
