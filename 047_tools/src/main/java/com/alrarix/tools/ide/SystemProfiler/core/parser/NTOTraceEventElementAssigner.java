/*
 * Maps raw trace events to the process, thread, interrupt and interrupt-handler elements they
 * belong to. Each element is created the first time it is seen and kept in pairs of parallel
 * arrays sorted by key for binary search. The parser learns which headers matter from
 * getUpdateCandidateHeaders and isUpdateCandidate, then feeds those events in order to
 * updateOwnerStack. That method creates elements, updates the caller's per-CPU stack of active
 * elements and records element states in a weak table. getEventOwner later resolves a parsed event
 * to its element, creating one only for interrupt-handler enter events. init must run before
 * updateOwnerStack, which depends on the provider and state table it sets.
 */
package com.alrarix.tools.ide.SystemProfiler.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceElementManager;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.utils.nto.QNXProcessThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.WeakHashMap;

public class NTOTraceEventElementAssigner implements ITraceEventElementAssigner {

	ITraceEventProvider fEventProvider;

	// internal data structures, keys kept sorted for binary search
	long[] fProcessKeys = new long[0];
	
	/**
	 * Parallel to fProcessKeys: the element at index i has key fProcessKeys[i], and every insert
	 * replaces both arrays together so the pairing holds.
	 */
	ITraceElement[] fProcessList = new ITraceElement[0];

	/**
	 * Thread keys hold the pid in the high 32 bits and the tid in the low 32 bits; see
	 * find_thread.
	 */
	long[] fProcessThreadKeys = new long[0];
	ITraceElement[] fProcessThreadList = new ITraceElement[0];
	
	int[] fInterruptKeys = new int[0];
	TraceInterruptElement[] fInterruptList = new TraceInterruptElement[0];

	/**
	 * Handler keys hold the interrupt vector in the high 32 bits and the handler's pid in the low
	 * 32 bits; see find_interrupt_handler.
	 */
	long[] fInterruptHandlerKeys = new long[0];
	TraceInterruptHandlerElement[] fInterruptHandlerList = new TraceInterruptHandlerElement[0];

	ITraceElementManager fElementManager;
	/**
	 * Maps each element to its ElementState; weak keys let an entry drop once the element is no
	 * longer referenced elsewhere.
	 */
	WeakHashMap fStateTable;
	
	public void init(ITraceEventProvider provider) {
		fEventProvider = provider;
		fElementManager = fEventProvider.getTraceElementManager();
		fStateTable = new WeakHashMap();
	}
	
	public int[] getUpdateCandidateHeaders() {
		int index=0;
		
		// headers are (event class << 10) | event code
		int[] headerList = new int[7 + QNXProcessThread.states_ids.length];
		// Per the layout above, 3073 is (3 << 10) | 1, so the first four entries are interrupt
		// codes 1 to 4, and 4160, 4288 and 4120 are class 4 codes 64, 192 and 24.
		headerList[index++] = 3073;
		headerList[index++] = 3074;
		headerList[index++] = 3075;
		headerList[index++] = 3076;
		headerList[index++] = 4160;
		headerList[index++] = 4288;
		headerList[index++] = 4120;
		// Adds one class 4 header (0x1000 is 4 << 10) for each thread state code from 0 to
		// states_ids.length - 1.
		for (int code=0; code < QNXProcessThread.states_ids.length; code++)
			headerList[index++] = 0x1000 | code;
		
		return headerList;
	}

	public boolean isUpdateCandidate(int header, boolean firstParse) {
		int event_class = TraceCodes.getEventClass(header);
		int event_code = TraceCodes.getEventCode(header);		
		switch (event_class) {
		case 3: // interrupt events
			switch(event_code) {
			case 3:
			case 4:
			case 1:
			case 2:
				return true;
			default:
				return false;
			}
		case 4: // process and thread events
			switch(event_code) {
			// Process codes 64 and 192 and thread code 24 are taken only on the first parse.
			case 64:
				if (firstParse)
					return true;
				else 
					return false;
			case 192:
				if (firstParse)
					return true;
				else 
					return false;
			case 24:
				if (firstParse)
					return true;
				else 
					return false;
			
			default:
				// On the first parse every thread state code in the table is taken; on later
				// parses only state code 1, the one that updates the per-CPU stack.
				if (firstParse && event_code < QNXProcessThread.states_ids.length)
					return true;
				else
					if (!firstParse && event_code == 1)
						return true;
				return false;
			}
			
		}
		return false;
	}

	/**
	 * Applies one event to the elements and to the stack of the CPU named in the header, and
	 * always returns true.
	 */
	public boolean updateOwnerStack(ActiveElementStack stack, int header,long timestamp, int[] data, boolean firstParse) {
		// EVENT PROCESSING		
		int event_class = TraceCodes.getEventClass(header);
		int event_code = TraceCodes.getEventCode(header);		
		
		String str = null;
		switch (event_class) {
		case 4: // process and thread events
			switch (event_code) {
			case 192:
				// Code 192 carries a name packed into data[2] onward, then falls through so the
				// code 64 creation runs with that name; data[1] is the pid and data[0] the parent
				// pid.
				str = slurpString(data, 2);
				// falls through
			case 64:
				find_process(data[1], true, data[0],timestamp,str);
				str = null;
			  break;
			case 24:
				find_thread(data[0],data[1],true,timestamp);
			  break;
			default:
				if (event_code < QNXProcessThread.states_ids.length) {
					
					if (event_code == 1) {
						int cpu = TraceCodes.getCPU(header);
						ITraceElement active = find_thread(data[0],data[1],true,timestamp);
						// An empty stack for this CPU simply takes the thread; otherwise, if
						// locate finds a thread element on it, the new thread takes that slot
						// through swap, and if not it is pushed on top.
						if (stack.getStackCount(cpu) == 0)
							stack.push(active, cpu);
						else {
				    	 // Each Class object is loaded by name once and cached in a static field;
				    	 // a missing class is rethrown as NoClassDefFoundError.
				    	 Class threadClass = threadElementClass;
		    			 if (threadClass == null) {
					    		   try {
					    	            threadClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.core.parser.TraceThreadElement");
					    	        } catch (java.lang.ClassNotFoundException ex) {
					    	            throw new java.lang.NoClassDefFoundError(ex.getMessage());
					    	        }
					    	        threadElementClass = threadClass;
		    			 }
			    		 int semaphoreDataIndex = stack.locate(threadClass,cpu);
			    		 if (semaphoreDataIndex != -1)
			    	        stack.swap(active, cpu, semaphoreDataIndex);
			    		 else
			    			 stack.push(active, cpu);
						}
					}
						
					// Every state code below the table length records its state on the thread, not
					// only code 1.
					update_thread_state(data[0],data[1],timestamp, event_code);
				}
			}

			break;
	    case 3: // interrupt events
	    	switch (event_code) {
	    	 case 3: // handler enter
	    		 // Handler enter: data[1] is the interrupt vector and data[0] the handler's pid.
	    		 ITraceElement active = find_interrupt_handler(data[1], data[0], true);
	    		 Class handlerClass = interruptHandlerElementClass;
	    		 if (handlerClass == null) {
		    		   try {
		    			 handlerClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.core.parser.TraceInterruptHandlerElement");
		    	        } catch (java.lang.ClassNotFoundException ex) {
		    	            throw new java.lang.NoClassDefFoundError(ex.getMessage());
		    	        }
		    	        interruptHandlerElementClass = handlerClass;
	    		 }
	    		 int semaphoreDataIndex = stack.locate(handlerClass,TraceCodes.getCPU(header));
	    		 // When the located handler is this same handler, it is purged before the push
	    		 // below.
	    		 if (semaphoreDataIndex != -1) {
		    		 ITraceElement darr = stack.peek(TraceCodes.getCPU(header),semaphoreDataIndex);
		    		 if (active.equals(darr))
		    		   stack.purge(active,TraceCodes.getCPU(header));
	    		 }
	    		 stack.push(active,TraceCodes.getCPU(header));
	    		 update_element_state(active,timestamp, 1);
	    		 // Never null here, because find_interrupt_handler creates the vector's element
	    		 // along with any new handler; the handler is saved so getEventOwner can resolve
	    		 // handler exit events.
	    		 TraceInterruptElement parent = find_interrupt(data[1], false);
	    		 parent.last_active_handler = active;
	    		 break;
	    	 case 4: // handler exit
				 handlerClass = interruptHandlerElementClass;
	    		 if (handlerClass == null) {
		    		   try {
		    			 handlerClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.core.parser.TraceInterruptHandlerElement");
		    	        } catch (java.lang.ClassNotFoundException ex) {
		    	            throw new java.lang.NoClassDefFoundError(ex.getMessage());
		    	        }
		    	        interruptHandlerElementClass = handlerClass;
	    		 }
	    		 semaphoreDataIndex = stack.locate(handlerClass,TraceCodes.getCPU(header));
	    		 if (semaphoreDataIndex != -1) { 
		    		 ITraceElement item = stack.peek(TraceCodes.getCPU(header),semaphoreDataIndex);
		    		 // Only a located handler whose pid matches data[0] is taken off the stack and
		    		 // set to state 0; otherwise the exit changes nothing.
		    		 if (((TraceInterruptHandlerElement)item).getPid() == data[0]) {
		    			 stack.purge(item,TraceCodes.getCPU(header));
		    			 update_element_state(item,timestamp, 0);
		    		 }
	    		 }
	    		 break;
	    	 case 1: // ISR enter
	    		 active = find_interrupt(data[0], true);
	    		 Class threadClass = interruptElementClass;
	    		 if (threadClass == null) {
		    		   try {
		    			 threadClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.core.parser.TraceInterruptElement");
		    	        } catch (java.lang.ClassNotFoundException ex) {
		    	            throw new java.lang.NoClassDefFoundError(ex.getMessage());
		    	        }
		    	        interruptElementClass = threadClass;
	    		 }
	    		 // As with handlers, a repeat of the same interrupt on this CPU's stack is purged
	    		 // before it is pushed again.
	    		 semaphoreDataIndex = stack.locate(threadClass,TraceCodes.getCPU(header));
	    		 if (semaphoreDataIndex != -1) {
		    		 ITraceElement item = stack.peek(TraceCodes.getCPU(header),semaphoreDataIndex);
		    		 if (active.equals(item))
		    			 stack.purge(active,TraceCodes.getCPU(header));
	    		 }
	    		 stack.push(active,TraceCodes.getCPU(header));
	    		 update_element_state(active,timestamp, 1);
	    		 break;
	    	 case 2: // ISR exit
	    		 // ISR exit also purges every handler attached to this vector and sets each to
	    		 // state 0, since handlers are children of the interrupt element.
	    		 active = find_interrupt(data[0], true);
	    		stack.purge(active,TraceCodes.getCPU(header));
	    		update_element_state(active,timestamp, 0);
	    		for (int k=0; k < active.getChildren().length; k++) {
	    			ITraceElement child = active.getChildren()[k];
	    			stack.purge(child,TraceCodes.getCPU(header));
	    			update_element_state(child,timestamp, 0);
	    		}
	    		break;
	    	}
	    // Class 3 reaches this label after its inner switch breaks, and it only breaks.
	    default:
	    	break;
		}
		return true;
	}

	/**
	 * Classes 1 and 3 count as owned without a lookup; any other class needs getEventOwner to find
	 * an existing element.
	 */
	public boolean hasEventOwner(ActiveElementStack stack, TraceEvent partialEvent) {
	  if (partialEvent.getEventClass() == 1)
		  return true;
	  if (partialEvent.getEventClass() == 3)
		  return true;		
	  ITraceElement e = getEventOwner(stack,partialEvent);
	  if (e != null)
		  return true;
	  return false;
	}

	
	/**
	 * Process codes 64, 128, 192 and 256 take the pid from data(1); thread codes take pid from
	 * data(0) and tid from data(1); only the process and thread lookups here never create
	 * elements.
	 */
	public ITraceElement getEventOwner(ActiveElementStack stack,TraceEvent partialEvent) {
		
		// DETERMINED OWNER PROCESSING		
		switch (partialEvent.getEventClass()) {
		case 1:
			return null;

		case 3: // interrupt events
			int event_code = partialEvent.getEventCode();		
			switch (event_code) {
			case 1:
			case 2:
				 return getInterruptElement(partialEvent.getData(0));
			case 3:
		    	 // Handler enter is the one case here that may create an element.
		    	 return find_interrupt_handler(partialEvent.getData(1), partialEvent.getData(0), true);
			case 4:
		    	 // Handler exit gives only the vector, so the owner is the handler last recorded
		    	 // for it by updateOwnerStack.
		    	 return getInterruptElement(partialEvent.getData(1)).last_active_handler;
			default:
				// shouldnt get here
				return null;
			}
		case 4: // process and thread events
			event_code = partialEvent.getEventCode();
			switch (event_code) {
			case 192:
			case 256:			
			case 64:
			case 128:
				return getProcessElement(partialEvent.getData(1));
			case 24:
			case 25:
				return getThreadElement(partialEvent.getData(0), partialEvent.getData(1));
			default:
				
				if (QNXProcessThread.validState(event_code))
					return getThreadElement(partialEvent.getData(0), partialEvent.getData(1));
				return null;
			}			
		default:
			// invalid trace event
			return null;
		}
	}
	
	int lastPid;
	TraceThreadElement lastThread;
	int lastTid = -1;
	/**
	 * Finds the thread, creating it with start as its start cycle if new, then records the new
	 * state.
	 */
	private void update_thread_state(int pid, int tid, long start, int state) {
		TraceThreadElement el = null;
		if (lastPid == pid && lastTid == tid)
			el = lastThread;
		else
			el = find_thread(pid,tid,true,start);
		lastThread = el;
		update_element_state(el,start,state);
	}


	private void update_element_state(ITraceElement el, long start, int state) {
		ElementState derez = find_elementState(el);
		derez.state = state;		
	}

	/**
	 * Gets or creates the element's entry, and on every call resets state and extra to -1, so
	 * callers must set the fields they need afterwards.
	 */
	public ElementState find_elementState(ITraceElement el) {
		ElementState derez = (ElementState)fStateTable.get(el);
		if (derez == null) {
			derez = new ElementState();
			derez.element = el;
			fStateTable.put(el, derez);
		} 
		// invalidate it
		derez.state = -1;
		derez.extra = -1;
		return derez;
	
	}

	/**
	 * Copies the current element states, keyed by element.
	 */
	public Object getStateSnapshot() {
		HashMap snap = new HashMap();
		// Each value goes into the snapshot as a new ElementState built from the live one, keyed
		// by its element.
		ElementState[] states = (ElementState[]) fStateTable.values().toArray(new ElementState[]{});
		for (int i=0; i < states.length; i++) {
			snap.put(states[i].element, new ElementState(states[i]));
		}
		return snap;
	}

	/**
	 * Unpacks four characters per data word in the provider's byte order and stops at the first
	 * zero byte; e.g. little-endian word 0x00434241 gives bytes 41, 42, 43, 00 and so "ABC".
	 */
	private String slurpString(int[] data, int dindex) {
		StringBuffer sb = new StringBuffer();
		byte [] charArray = new byte[4];
		int fourCharInt;
		boolean quit = false;
		while (dindex < data.length) {
			fourCharInt = data[dindex++];
			if (fEventProvider.isLittleEndian()) {
				charArray[0] = (byte) ((fourCharInt) & 0x0ff );
				charArray[1] = (byte) ((fourCharInt>>8) & 0xff);
				charArray[2] = (byte) ((fourCharInt>>16) & 0xff);
                charArray[3] = (byte) ((fourCharInt>>24) & 0xff);
            } else {
                charArray[3] = (byte) ((fourCharInt & 0xff));
                charArray[2] = (byte) ((fourCharInt>>8) & 0xff);
                charArray[1] = (byte) ((fourCharInt>>16) & 0xff);
                charArray[0] = (byte) ((fourCharInt>>24) & 0xff);
			}
			for (int i=0; !quit && i < charArray.length; i++) {
				if (charArray[i] == 0)
					quit = true;
				else 
					sb.append((char)charArray[i]);
			}
				
			if (quit)
				break;
		}
		return sb.toString();
	}

	private TraceProcessElement find_process(int pid_value, boolean create, int ppid, long start, String name) {
		int comp;
		TraceProcessElement el;
		int ins;

		// A miss returns -(insertion point) - 1; e.g. keys [2, 7] searched for 5 give comp = -2,
		// so ins = 1 and the keys become [2, 5, 7].
		comp=Arrays.binarySearch(fProcessKeys,pid_value);
		if (comp>=0) {
			// this process element	
			el = (TraceProcessElement) fProcessList[comp];
			if (name != null)
				el.name = name;
			// A process first made as a placeholder parent has startcycle -1 and no name, and a
			// later creation event for it fills these in.
			if (el.startcycle == -1)
				el.startcycle = start;
			// Parent links are made recursively, creating an unnamed placeholder parent when the
			// parent pid has not been seen.
			if (el.parentProcess == null && ppid != 0)
				el.parentProcess = find_process(ppid, true, 0, -1, null);
			
			return el;
		}
		if (!create)
			return null;
		el = new TraceProcessElement();
		el.pid = pid_value;
		el.name = name;
		el.startcycle = start;
		ins=-1 * (comp+1);
		long [] nl=new long[fProcessKeys.length+1];
		System.arraycopy(fProcessKeys,0,nl,0,ins);
		System.arraycopy(fProcessKeys,ins,nl,ins+1,fProcessKeys.length-ins);
		nl[ins]=pid_value;
		fProcessKeys=nl;
		ITraceElement[] npl=new ITraceElement[fProcessList.length+1];
		System.arraycopy(fProcessList,0,npl,0,ins);
		System.arraycopy(fProcessList,ins,npl,ins+1,fProcessList.length-ins);
		npl[ins]=el;
		fProcessList=npl;


		// A parent pid of 0 leaves the process without a parent.
		if (ppid == 0)
			el.parentProcess = null;
		else
			el.parentProcess = find_process(ppid, true, 0, -1, null);

		if (fElementManager != null)
			fElementManager.addTraceElement(el);
		return el;
	}

	private TraceThreadElement find_thread(int pid_value,int tid_value, boolean create, long start) {
		TraceThreadElement el;
		int ins;
		int comp;

		// E.g. pid 3, tid 2 gives key (3 << 32) | 2.
		long key = (((long)pid_value) & 0xffffffff) << 32 | tid_value;

		comp=Arrays.binarySearch(fProcessThreadKeys,key);
		if (comp>=0) {
			el = (TraceThreadElement) fProcessThreadList[comp];
			return el;
		}
		if (!create) 
			return null;
		
		// Threads of pid 1 with a tid no greater than the CPU count are named "CPU n idle".
		if (pid_value == 1 && tid_value <= fEventProvider.getCPUCount()) {
			String name = new StringBuffer("CPU ").append(tid_value).append(" idle").toString();
        	el = new TraceThreadElement(tid_value,name);
        }
        else
		    el = new TraceThreadElement(tid_value);

		// The owning process is created if needed, and the thread is added to its children.
		el.parent = find_process(pid_value,true,0,-1,null);
		el.startcycle = start;
		if (el.parent != null)
			el.parent.addThread(el);
		ins=-1 * (comp+1);
		long [] nl=new long[fProcessThreadKeys.length+1];
		System.arraycopy(fProcessThreadKeys,0,nl,0,ins);
		System.arraycopy(fProcessThreadKeys,ins,nl,ins+1,fProcessThreadKeys.length-ins);
		nl[ins]=key;
		fProcessThreadKeys=nl;
		ITraceElement[] npl=new ITraceElement[fProcessThreadList.length+1];
		System.arraycopy(fProcessThreadList,0,npl,0,ins);
		System.arraycopy(fProcessThreadList,ins,npl,ins+1,fProcessThreadList.length-ins);
		npl[ins]=el;
		fProcessThreadList=npl;

		if (fElementManager != null)
			fElementManager.addTraceElement(el);
		return el;
	}

	private TraceInterruptElement find_interrupt(int intvec, boolean create) {
		int comp;
		TraceInterruptElement el;
		int ins;

		// check the interrupt_vector table
		comp=Arrays.binarySearch(fInterruptKeys,intvec);
		if (comp>=0) {
			el = fInterruptList[comp];
			return el;
		}
		if (!create)
			return null;
		el = new TraceInterruptElement(intvec);
		ins=-1 * (comp+1);
		int [] nl=new int[fInterruptKeys.length+1];
		System.arraycopy(fInterruptKeys,0,nl,0,ins);
		System.arraycopy(fInterruptKeys,ins,nl,ins+1,fInterruptKeys.length-ins);
		nl[ins]=intvec;
		fInterruptKeys=nl;
		TraceInterruptElement[] npl=new TraceInterruptElement[fInterruptList.length+1];
		System.arraycopy(fInterruptList,0,npl,0,ins);
		System.arraycopy(fInterruptList,ins,npl,ins+1,fInterruptList.length-ins);
		npl[ins]=el;
		fInterruptList=npl;
		if (fElementManager != null)
			fElementManager.addTraceElement(el);
		return el;
	}

	private TraceInterruptHandlerElement find_interrupt_handler(int intvec, int pid, boolean create) {
		int ins;
		int comp;

		// The key holds the vector in the high 32 bits and the pid in the low 32 bits, so one
		// vector can have a separate handler for each pid.
		long key = (long)intvec << 32 | pid;

		comp=Arrays.binarySearch(fInterruptHandlerKeys,key);
		if (comp>=0) {
			return fInterruptHandlerList[comp];
		}
		if (!create)
			return null;
		// A handler is named after its process if that process already exists, else "handler from
		// pid N".
		TraceProcessElement pel = find_process(pid,false,0,-1,null);
		TraceInterruptHandlerElement el;
		if (pel == null)
			el = new TraceInterruptHandlerElement(intvec,pid, new StringBuffer("handler from pid ").append(pid).toString());
		else
			el = new TraceInterruptHandlerElement(intvec,pid, new StringBuffer().append(pel.getName()).toString());

		// The handler becomes a child of its interrupt element, which ISR exit walks.
		el.parent = find_interrupt(intvec,true);
		el.parent.addChild(el);
		ins=-1 * (comp+1);
		long[] nkl=new long[fInterruptHandlerKeys.length+1];
		System.arraycopy(fInterruptHandlerKeys,0,nkl,0,ins);
		System.arraycopy(fInterruptHandlerKeys,ins,nkl,ins+1,fInterruptHandlerKeys.length-ins);
		nkl[ins]=key;
		fInterruptHandlerKeys=nkl;
		TraceInterruptHandlerElement[] nel=new TraceInterruptHandlerElement[fInterruptHandlerList.length+1];
		System.arraycopy(fInterruptHandlerList,0,nel,0,ins);
		System.arraycopy(fInterruptHandlerList,ins,nel,ins+1,fInterruptHandlerList.length-ins);
		nel[ins]=el;
		fInterruptHandlerList=nel;
		if (fElementManager != null)
			fElementManager.addTraceElement(el);
		return el;
	}
	
	/**
	 * Returns the internal array itself; inserts replace fInterruptList instead of changing it, so
	 * a returned array never gains later interrupts.
	 */
	public TraceInterruptElement[] getInterruptElements() {
		return fInterruptList;
	}

	public TraceInterruptElement getInterruptElement(int intvalue) {
		return find_interrupt(intvalue, false);
	}

	/**
	 * Returns a copy, so callers can't reorder the sorted internal list.
	 */
	public TraceProcessElement[] getProcessElements() {
		TraceProcessElement[] processes = new TraceProcessElement[fProcessList.length];
		System.arraycopy(fProcessList,0,processes,0,processes.length);
		return processes;
	}

	public TraceProcessElement getProcessElement(int pid) {
		return find_process(pid,false,0,-1,null);
	}

	public TraceThreadElement[] getThreadElements() {
		TraceThreadElement[] threads = new TraceThreadElement[fProcessThreadList.length];
		System.arraycopy(fProcessThreadList,0,threads,0,threads.length);
		return threads;
	}

	/**
	 * Keeps only the thread children of the process, leaving out any other child types.
	 */
	public TraceThreadElement[] getThreadElements(TraceProcessElement pr) {
		ArrayList tchildren = new ArrayList();
		ITraceElement[] children = pr.getChildren();
		for (int k=0; k < children.length; k++) {
			if (children[k] instanceof TraceThreadElement)
				tchildren.add((TraceThreadElement)children[k]);
		}
		return (TraceThreadElement[])tchildren.toArray(new TraceThreadElement[]{});
	}

	/**
	 * Never creates; returns null for an unknown pid and tid.
	 */
	public TraceThreadElement getThreadElement(int pid, int tid) {
		return find_thread(pid,tid,false,-1);
	}

	/**
	 * Creates the thread when missing, with start cycle -1.
	 */
	public TraceThreadElement getThreadElementCreate(int pid, int tid) {
		return find_thread(pid,tid,true,-1);
	}

	/**
	 * These static caches are shared by every instance and filled on first use in
	 * updateOwnerStack.
	 */
	static Class interruptElementClass;

	static Class interruptHandlerElementClass;

	static Class threadElementClass;

}
