package com.alrarix.tools.ide.SystemProfiler.neutrino.core.processor;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceProcessElement;
import com.alrarix.tools.ide.SystemProfiler.core.processor.ITraceEventProcessor;

import java.util.ArrayList;
import java.util.Hashtable;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/*
 *  Special event processor class that goes through the events and extracts 
 *  inter-process element relationships.
 */

public class IPCFamilyProcessor implements ITraceEventProcessor {

	private final String PROCESSOR_NAME = "IPC Family Processor"; 
	
	public IPCFamilyProcessor() {
		fipc_map = new Hashtable();
	}
	
	public void initialize(ITraceEventProvider eventProvider, IProgressMonitor progressMonitor)  {	
		ITraceElement active_element;
		int length;
		long index;
		long lastindex = eventProvider.getEventCount();
		
		index = 0;
		TraceEvent ev;
		ipc_heap.clear();

		if (progressMonitor == null)
			progressMonitor = new NullProgressMonitor();
		
		// One unit of work for every 1000 events. For example, 25,400 events give 25 units, and
		// fewer than 1000 give 0.
		length = (int) eventProvider.getEventCount() / 1000;
		progressMonitor.beginTask("Extracting IPC families from event stream", length);

		//  This keeps track of the threads active in interrupt handlers.  
		//  Since on SMP systems we can be servicing interrupts on different 
		//  CPUs we need to keep this number separate per CPU 
		ArrayList interrupt_stack[] = new ArrayList[eventProvider.getCPUCount()];
		
		for (int i = 0; i < interrupt_stack.length; i++)
			interrupt_stack[i] = new ArrayList();
		
		while (true) {
			ev = eventProvider.getEventByIndex(index++);
			if (ev == null)
				break;
			
			// index has already been incremented, so this reports after every 1000th event
			// fetched.
			if (index % 1000 == 0) {
				progressMonitor.subTask(new StringBuffer("Event ")
										.append(index)
										.append(" of ")
										.append(lastindex)
										.toString());
				progressMonitor.worked(1);
			}

			active_element = ev.getOwner();

			switch (ev.getEventClass()) {
				case 2:
					switch (ev.getEventCode()) {
						case 13:
						case 15:
							pop_sender(active_element, ev.getData(0));
							break;
					}
					break;
				
				case 3:
					switch (ev.getEventCode()) {
						case 1 :
							//  move this interrupt to the end of the list 
							interrupt_stack[ev.getCPU()].remove(active_element);
							interrupt_stack[ev.getCPU()].add(active_element);
							break;
						case 2 :
							//  pull this interrupt item off the list
							interrupt_stack[ev.getCPU()].remove(active_element);
							break;
					}
					break;
				
				case 7:
					switch(ev.getEventCode()) {
						case 0:
						case 1:
						case 5:
						case 6:
						case 7:
						case 8:
							push_sender(ev.getOwner(), ev.getData(0), ev.getData(1));
							break;
						
						case 2:
							// add_receive_element takes the pid first, so data(1) and data(0) are
							// passed in the reverse of push_sender's order. Code 2 also follows
							// the sender's own process chain.
							add_receive_element (active_element, ev.getData(1), ev.getData(0), true, 0);
							break;
						
						case 3:
							add_receive_element (active_element, ev.getData(1), ev.getData(0), false, 0);
							// Code 3 records the family without following the chain, then drops
							// the matching pending sender.
							pop_sender(active_element, ev.getData(0));
							break;
						
						case 4:
							//  the innermost interrupt on this CPU, if any, stands in as the sender
							{
								// This is -1 when no interrupt is active on this CPU, and the
								// event owner is kept.
								int last_index = interrupt_stack[ev.getCPU()].size()-1;
								
								if (last_index >= 0)
									active_element = (ITraceElement) interrupt_stack[ev.getCPU()].get(last_index);
							}
							
							push_sender(active_element, ev.getData(0), ev.getData(1));
							break;
					}
					break;
			}
		}
		progressMonitor.done();
	}


	public void dispose() {
	}

	public String getName() {
		return PROCESSOR_NAME;			
	}

	// These items are managed internally by the IPC trace processor
	Hashtable fipc_map;   // Element -> list of elements
	/*
	 *  Given an element return an array of the elements residing in the same IPC family
	 *   @ el The element to return an IPC family for.
	 *   @ return An array of elements that are in same IPC family.  If there are none the 
	 *   function will return an array of zero length.
	 */
	public ITraceElement[] getIPCFamily(ITraceElement el) {
		// Families are keyed by sender element only, so a receiver's lookup does not list its
		// senders.
		ArrayList al = (ArrayList) fipc_map.get(el);
		
		if (al == null)
			return new ITraceElement[0];
		
		// A new array is built on each call, so callers may modify it.
		return (ITraceElement[]) al.toArray(new ITraceElement[al.size()]);
	}
	
	/**
	 * Senders waiting for a reply, as (element, rcvid, pid) entries. Searches run from the newest
	 * entry back.
	 */
	ArrayList ipc_heap = new ArrayList();

	class ipc_stack_item {
		public ipc_stack_item(ITraceElement _el, int _rcvid, int _pid) {
			el = _el;
			rcvid = _rcvid;
			pid = _pid;
		}
		public ITraceElement el;
		public int rcvid;
		public int pid;
	}
	
	/**
	 * Adds a pending sender unless the same rcvid and pid pair is already waiting. In that case
	 * the earlier element stays. A null element is ignored.
	 */
	private  void push_sender(ITraceElement el, int rcvid, int pid) {
		ipc_stack_item item;
		int i;

		if (el == null)
			return;
		
		for (i = ipc_heap.size()-1; i >= 0; i--) {
			item = (ipc_stack_item) ipc_heap.get(i);
			if (item.pid == pid && item.rcvid == rcvid)
				return;
		}
			
		ipc_heap.add(new ipc_stack_item(el, rcvid, pid));
	}

	 
	/**
	 * Removes every pending entry for rcvid whose pid matches el's parent process. If the parent
	 * is missing or not a process element, the exception is caught and nothing is removed.
	 */
	private  void pop_sender(ITraceElement el, int rcvid)  {
		ipc_stack_item item;
		int i, pid;

		if (el == null)
			return;

		try {
			pid = ((TraceProcessElement)el.getParent()).getPid();
		} catch (Exception e) {
			return;
		}
		
		// Walking backwards keeps the remaining indices valid after a removal.
		for (i = ipc_heap.size()-1; i >= 0; i--) {
			item = (ipc_stack_item) ipc_heap.get(i);
			if (item.pid == pid && item.rcvid == rcvid)
				ipc_heap.remove(i);
		}
	}

	/**
	 * Adds receiveElement to the family of the newest pending sender that matches pid and rcvid.
	 * Only that first match is used.
	 */
	private  void add_receive_element(ITraceElement receiveElement, int pid, int rcvid, boolean follow, int depth) {
		int i;
		ipc_stack_item sendItem;
		
		if (receiveElement == null)
			return;
		
		// Recursion stops and is logged past 100 levels, so a cycle of senders cannot recurse
		// without bound.
		if (depth > 100) {
			SystemProfilerCorePlugin.log("IPC element tracing recursion depth maxed out");
			return;
		}
		
		for (i = ipc_heap.size()-1; i >= 0; i--) {
			sendItem = (ipc_stack_item) ipc_heap.get(i);
			if ((sendItem.pid == pid)
					&& (sendItem.rcvid == rcvid)) {
						ArrayList al = (ArrayList) fipc_map.get(sendItem.el);

						if (al == null) {
							al = new ArrayList(5);
							fipc_map.put(sendItem.el, al);
						}
						if (!al.contains(receiveElement))
							al.add(receiveElement);

						//  also follow the sender's own process one level further up the chain
						if (follow && (sendItem.el.getParent() instanceof TraceProcessElement)) {
							TraceProcessElement sendProcess = (TraceProcessElement)sendItem.el.getParent();
							
							// Recursing with the same pid would only repeat this lookup, so that
							// case is skipped.
							if (sendProcess.getPid() != pid) 
								add_receive_element(receiveElement, sendProcess.getPid(), sendItem.rcvid, follow, depth+1);
						}
						break;
			}
		}
	}
}
