/*
 * Turns decoded trace events into the process, thread, interrupt and interrupt-handler elements
 * that own them, and tracks each element's current state. setParsingStage must run with stage 0
 * first, to bind the event provider and element manager, and setElementNames must be called before
 * any event is handled, because every lookup reads that map without a null check. updateOwnerStack
 * is called per event to create or rename elements, keep each CPU's ActiveElementStack in step and
 * record states. getEventOwner then resolves the owner of an event, mostly without creating
 * anything. Elements live in sorted parallel key/value arrays searched with Arrays.binarySearch,
 * and recorded states are shared through one interning map.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceElementManager;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.parser.ActiveElementStack;
import com.alrarix.tools.ide.SystemProfiler.core.parser.ElementState;
import com.alrarix.tools.ide.SystemProfiler.core.parser.ITraceEventElementAssigner;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceElementManager;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceInterruptElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceInterruptHandlerElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceProcessElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceThreadElement;
import com.alrarix.tools.utils.nto.QNXProcessThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class NTOTraceEventElementAssigner implements ITraceEventElementAssigner {

	/**
	 * Attribute key read from the provider's attribute map in stage 1 to learn the traced system's
	 * release string.
	 */
	static final String MAGIC_SYSRELEASE = new String("SYS_RELEASE"); //$NON-NLS-1$

	ITraceEventProvider fEventProvider;

	/**
	 * Each key array is kept in ascending order and holds the key of the element at the same index
	 * in its partner list, so a binarySearch hit on the keys indexes straight into the list.
	 */
	long fProcessKeys[] = new long[0];
	TraceProcessElement fProcessList[] = new TraceProcessElement[0];

	/**
	 * Thread keys pack pid into the high 32 bits and tid into the low 32 bits, so the array sorts
	 * by process and then by thread for non-negative ids.
	 */
	long fProcessThreadKeys[] = new long[0];
	TraceThreadElement fProcessThreadList[] = new TraceThreadElement[0];

	int fInterruptKeys[] = new int[0];
	TraceInterruptElement fInterruptList[] = new TraceInterruptElement[0];

	/**
	 * Handler keys pack the interrupt id into the high 32 bits and the pid into the low 32 bits.
	 */
	long fInterruptHandlerKeys[] = new long[0];
	TraceInterruptHandlerElement fInterruptHandlerList[] = new TraceInterruptHandlerElement[0];

	/**
	 * Partition number (Integer) to partition name, filled from class 5 code 3 events.
	 */
	HashMap fPartitionNames;

	ITraceElementManager fElementManager;

	/**
	 * Element to its latest ElementState; emptied in stage 2 while the elements themselves are
	 * kept.
	 */
	HashMap fStateTable;

	/**
	 * Interning table: each distinct ElementState maps to itself, so equal states share one
	 * instance across elements.
	 */
	TreeMap fAllElementStates;

	/**
	 * True only when the release attribute, trimmed, equals "6.3.2"; the tid of class 4 code 320
	 * events is then incremented by one before lookup.
	 */
	boolean fRequireThreadNameFixup = false;
	/**
	 * Optional name overrides keyed by element identity; when a key is present its name wins over
	 * any name taken from the trace.
	 */
	Map<TraceElementManager.ITraceElementKey, String> elementNames;

	/**
	 * Thread most recently given a state by update_thread_state.
	 */
	TraceThreadElement lastThread;
	int lastPid;
	int lastTid = -1;

	/** 
	 * ITraceEventElementAssigner implementation 
	 **/
	public void setParsingStage(ITraceEventProvider eventProvider, int stage) {
		// Stage 0 must precede stage 1, which dereferences fEventProvider; stages other than 0, 1
		// and 2 are ignored.
		if (stage == 0) {
			fEventProvider = eventProvider;
			fElementManager = fEventProvider.getTraceElementManager();

			fStateTable = new HashMap();
			fAllElementStates = new TreeMap();

			fPartitionNames = new HashMap();
		} else if (stage == 1) {
			Map attributes = fEventProvider.getAttributes();
			String release = (attributes != null) ? (String) attributes.get(MAGIC_SYSRELEASE) : null;
			if (release != null) {
				fRequireThreadNameFixup = release.trim().equals("6.3.2"); //$NON-NLS-1$
			}
		} else if (stage == 2) {
			// Clearing both maps forgets every recorded state but leaves the element arrays
			// intact, so states can be rebuilt from the same elements.
			fStateTable.clear();
			fAllElementStates.clear();
		}
	}

	public int[] getUpdateCandidateHeaders() {
		// Seven fixed headers plus one per thread state, so the loop below fills the array exactly
		// to its length.
		int[] headers = new int[7 + QNXProcessThread.states_ids.length];
		int index = 0;

		// classes/events that might impact element attributes/ownership
		headers[index++] = 3073;
		headers[index++] = 3074;
		headers[index++] = 3075;
		headers[index++] = 3076;
		headers[index++] = 4160;
		headers[index++] = 4288;
		headers[index++] = 4120;
		// one header per thread state
		for (int stateId = 0; stateId < QNXProcessThread.states_ids.length; stateId++) {
			// Each state header is the state id OR-ed into 0x1000; for example state 3 gives
			// 0x1003.
			headers[index++] = 0x1000 | stateId;
		}
		return headers;
	}

	public boolean isUpdateCandidate(int header, boolean v2format) {
		int eventClass = TraceCodes.getEventClass(header);
		int eventCode = TraceCodes.getEventCode(header);
		// Decides from class and code alone whether an event can change elements or ownership;
		// several codes count only in the v2 format.
		switch (eventClass) {
		case 1:
			switch (eventCode) {
			case 2:
				return true;
			default:
				return false;
			}
		case 3:
			switch (eventCode) {
			case 1:
			case 2:
			case 3:
			case 4:
				return true;
			default:
				return false;
			}
		case 4:
			switch (eventCode) {
			case 24:
			case 64:
			case 192:
			case 320:
				return v2format;
			default:
				// v2 format: every state change; v1 format: only code 1
				if (v2format && eventCode < QNXProcessThread.states_ids.length) {
					return true;
				} else if (!v2format && eventCode == 1) {
					return true;
				}
			}
			break;
		case 5:
			switch (eventCode) {
			case 3:
				return v2format;
			default:
				break;
			}
			break;
		}
		return false;
	}

	public boolean updateOwnerStack(ActiveElementStack stack, int header, byte[] msg, boolean fetchState) {
		// A null payload returns false; any other payload returns true even when no case matched.
		if (msg == null) return false;

		int eventClass = TraceCodes.getEventClass(header);
		int eventCode = TraceCodes.getEventCode(header);

		switch (eventClass) {
		case 4:
			switch (eventCode) {
			case 24:
				// Creation only: the thread is looked up, or created, but the result is not used.
				find_thread(make_int(msg, 0), make_int(msg, 4), true, null, false);
				break;
			case 64:
			case 192:
				String filename = null;
				if (eventCode == 192) {
					filename = TraceEvent.makeString(msg, 8); 
				}
				// Payload carries the parent pid at offset 0 and the pid at offset 4; only code
				// 192 also carries a name at offset 8.
				find_process(make_int(msg, 4), true, make_int(msg, 0), filename);
				break;
			case 320:
				String name = TraceEvent.makeString(msg, 8); 
				int tid = make_int(msg, 4);
				if (fRequireThreadNameFixup) {
					tid++;
				}
				// set is true here, so an existing thread's differing name is replaced unless an
				// override name exists.
				find_thread(make_int(msg, 0), tid, true, name, true);
				break;
			default:
				if (eventCode < QNXProcessThread.states_ids.length) {
					// Code 1 makes this thread the one recorded on its CPU's stack: if the stack
					// is empty it is pushed; otherwise the located thread entry is swapped for it
					// in place, so other entries on the stack are left where they are.
					if (eventCode == 1) {
						int cpu = TraceCodes.getCPU(header);
						TraceThreadElement e = find_thread(make_int(msg, 0), make_int(msg, 4), true, null, false);
						if (stack.getStackCount(cpu) == 0) {
							stack.push(e, cpu);
						} else {
							int index = stack.locate(TraceThreadElement.class, cpu);
							if (index != (-1)) {
								stack.swap(e, cpu, index);
							} else { 
								stack.push(e, cpu);
							}
						}
					}
					if (fetchState) {
						// Payload length selects the wait values: 20 or more bytes reads offsets 8
						// and 16, 12 to 19 bytes reads offset 8 only, and shorter payloads record
						// -1 for both.
						if (msg.length >= 20) {
							// both wait values present
							update_thread_state(make_int(msg, 0), make_int(msg, 4), eventCode,
											make_int(msg, 8), make_int(msg, 16));
						} else if (msg.length >= 12) {
							// only the first wait value present
							update_thread_state(make_int(msg, 0), make_int(msg, 4), eventCode,
											make_int(msg, 8), (-1));
						} else {
							update_thread_state(make_int(msg, 0), make_int(msg, 4), eventCode,
											(-1), (-1));
						}
					}
				}
			}
			break;
		case 5:
			switch (eventCode) {
			case 3:
				int partition = make_int(msg, 0);
				String partitionName = TraceEvent.makeString(msg, 4);
				// A repeated partition number replaces the earlier name.
				fPartitionNames.put(new Integer(partition), partitionName);
				break;
			}
			break;
		case 3:
			switch (eventCode) {
			case 1:
				TraceInterruptElement e = find_interrupt(make_int(msg, 0), true);
				int sidx = stack.locate(TraceInterruptElement.class, TraceCodes.getCPU(header));
				// If the located interrupt entry is this same interrupt it is purged first, so
				// re-entry leaves one entry for it rather than two.
				if ((sidx != -1) && (e.equals(stack.peek(TraceCodes.getCPU(header), sidx)))) {
					stack.purge(e, TraceCodes.getCPU(header));
				}
				stack.push(e, TraceCodes.getCPU(header));
				if (fetchState) {
					update_element_state(e, 1, (-1), (-1));
				}
				break;
			case 2:
				ITraceElement e1 = find_interrupt(make_int(msg, 0), true);
				stack.purge(e1, TraceCodes.getCPU(header));
				if (fetchState) {
					update_element_state(e1, 0, (-1), (-1));
				}
				// also purge the interrupt's children from the stack
				for (int i = 0; i < e1.getChildren().length; i++) {
					stack.purge(e1.getChildren()[i], TraceCodes.getCPU(header));
					if (fetchState) {
						update_element_state(e1.getChildren()[i], 0, (-1), (-1));
					}
				}
				break;
			case 3:
				// Handler payload carries the pid at offset 0 and the interrupt id at offset 4.
				TraceInterruptHandlerElement ihe = find_interrupt_handler(make_int(msg, 4), make_int(msg, 0), true);
				sidx = stack.locate(TraceInterruptHandlerElement.class, TraceCodes.getCPU(header));
				if ((sidx != -1) && (ihe.equals(stack.peek(TraceCodes.getCPU(header), sidx)))) {
					stack.purge(ihe, TraceCodes.getCPU(header));
				}
				stack.push(ihe, TraceCodes.getCPU(header));
				if (fetchState) {
					update_element_state(ihe, 1, (-1), (-1));
				}
				break;
			case 4:
				sidx = stack.locate(TraceInterruptHandlerElement.class, TraceCodes.getCPU(header));
				if (sidx != -1) {
					ITraceElement e2 = stack.peek(TraceCodes.getCPU(header), sidx);
					// The located handler is purged only when its pid matches the pid in the
					// payload; otherwise the stack is left unchanged.
					if (((TraceInterruptHandlerElement) e2).getPid() == make_int(msg, 0)) {
						stack.purge(e2, TraceCodes.getCPU(header));
						if (fetchState) {
							update_element_state(e2, 0, (-1), (-1));
						}
					}
				}
				break;
			}
		}
		return true;
	}

	/**
	 * True marks events whose class and code can carry an owner; getEventOwner may still return
	 * null for them, for instance for class 1, which it has no case for.
	 */
	public boolean hasEventOwner(ActiveElementStack stack, int header, byte[] msg) {
		int eventClass = TraceCodes.getEventClass(header);
		switch (eventClass) {
		// event classes and codes that carry an owning element
		case 3:
			switch (TraceCodes.getEventCode(header)) {
			case 4:
				return false;
			default:
				return true;
			}

		case 1:
			return true;
		case 2:
			return true;
		case 7:
			switch (TraceCodes.getEventCode(header)) {
			case 4:
				return true;
			default:
				break;
			}
			break;
		case 4:
			switch (TraceCodes.getEventCode(header)) {
			case 24:
			case 25:
			case 64:
			case 128:
			case 192:
			case 256:
			case 320:
				return true;
			default:
				if (QNXProcessThread.validState(TraceCodes.getEventCode(header))) {
					return true;
				}
			}
			break;
		}
		return false;
	}

	/**
	 * Returns the element that owns the given event, or null if none is known.
	 */
	public ITraceElement getEventOwner(ActiveElementStack stack, int header, byte[] msg) {
		ITraceElement rtn = null;
		if (msg == null) {
			return null;
		}
		int eventClass = TraceCodes.getEventClass(header);
		int eventCode = TraceCodes.getEventCode(header);
		int cpu = TraceCodes.getCPU(header);

		// Lookups here pass create=false, so an unknown id yields null, except class 3 code 3,
		// which may create the handler and its interrupt.
		switch (eventClass) {
		case 2:
			// Class 2 events take the thread entry located on the event's CPU stack, or null when
			// that CPU has none.
			int idx = stack.locate(TraceThreadElement.class, cpu);
			rtn = (idx < 0) ? null : stack.peek(cpu, idx);
			break;
		case 4:
			switch (eventCode) {
			case 24:
			case 25:
				rtn = getThreadElement(make_int(msg, 0), make_int(msg, 4));
				break;
			case 64:
			case 128:
			case 192:
			case 256:
				rtn = getProcessElement(make_int(msg, 4));
				break;
			case 320:
				int tid = make_int(msg, 4);
				if (fRequireThreadNameFixup) {
					tid++;
				}
				rtn = getThreadElement(make_int(msg, 0), tid);
				break;
			default:
				if (QNXProcessThread.validState(eventCode)) {
					rtn = getThreadElement(make_int(msg, 0), make_int(msg, 4));
				}
				break;
			}
			break;
		case 3:
			switch (eventCode) {
			case 1:
			case 2:
				rtn = getInterruptElement(make_int(msg, 0));
				break;
			case 3:
				rtn = find_interrupt_handler(make_int(msg, 4), make_int(msg, 0), true);
				break;
			}
			break;
		case 7:
			switch (eventCode) {
			case 4:
				// Class 7 code 4 is owned by the top entry of the CPU stack only when that entry
				// is an interrupt or interrupt handler; any other top entry gives null.
				rtn = stack.peek(cpu);
				if ((rtn instanceof TraceInterruptElement || rtn instanceof TraceInterruptHandlerElement)) {
					break;
				}
				rtn = null;
			}
			break;
		}
		return rtn;
	} // end of getEventOwner

	private final void update_thread_state(int pid, int tid, int state, int wo, int wf) {
		TraceThreadElement e;
		// Reuses lastThread only when pid and tid match lastPid and lastTid; otherwise the thread
		// is looked up and created if missing.
		if ((lastPid == pid) && (lastTid == tid)) {
			e = lastThread;
		} else {
			e = find_thread(pid, tid, true, null, false);
		}
		lastThread = e;
		update_element_state(e, state, wo, wf);
	}

	/**
	 * Builds a candidate state, then stores the interned instance: for example two threads both
	 * given state 3 with wait values -1 and -1 end up pointing at one shared ElementState.
	 */
	private final void update_element_state(ITraceElement e, int state, int wo, int wf) {
		ElementState est = new ElementState(state, wo, wf);
		ElementState est1 = (ElementState) fAllElementStates.get(est);
		if (est1 == null) {
			est1 = est;
			fAllElementStates.put(est1, est1);
		}
		fStateTable.put(e, est1);
	}

	/**
	 * Result is aligned index by index with the element manager's getAllElements(), with null for
	 * elements that have no recorded state.
	 */
	public ElementState[] getStateSnapshot() {
		ITraceElement elements[] = fElementManager.getAllElements();
		ElementState rtn[] = new ElementState[elements.length];

		for (int i = 0; i < elements.length; i++) {
			rtn[i] = (ElementState) fStateTable.get(elements[i]);
		}
		return rtn;
	}

	/**
	 * Retreives (creates) the Process object.
	 */
	private TraceProcessElement find_process(int pid, boolean create, int ppid, String name) {
		// An override name takes precedence: a trace name renames an existing process only when no
		// override exists, and a new process uses the override if there is one.
		String elementName = elementNames.get(new TraceProcessElementKey(pid));

		int index = Arrays.binarySearch(fProcessKeys, (long) pid);
		if (index >= 0) {
			TraceProcessElement e = fProcessList[index];
			if (name != null) {
				if (elementName == null) {
					e.setName(name);
				}
			}
			// A parent seen only later is still linked, by creating or fetching it with no name
			// when a nonzero ppid arrives; ppid 0 means no parent.
			if ((e.parentProcess == null) && (ppid != 0)) {
				e.parentProcess = find_process(ppid, true, 0, null);
			}

			return e;
		} else {
			if (!create) return null;
		}
		TraceProcessElement e = new TraceProcessElement(pid, elementName == null ? name : elementName);
		// binarySearch returns -(insertion point)-1 on a miss; with keys {5, 9} and pid 7 it
		// returns -2, giving insertion index 1, and 7 is placed between 5 and 9.
		index = (-1) * (index + 1);

		{
			// Each insertion allocates arrays one longer and copies both halves around the gap, so
			// arrays returned earlier by the getters do not see the new element.
			long dst[] = new long[fProcessKeys.length + 1];
			System.arraycopy(fProcessKeys, 0, dst, 0, index);
			System.arraycopy(fProcessKeys, index, dst, index + 1, dst.length - index - 1);
			dst[index] = pid;
			fProcessKeys = dst;
		}

		{
			TraceProcessElement dst[] = new TraceProcessElement[fProcessList.length + 1];
			System.arraycopy(fProcessList, 0, dst, 0, index);
			System.arraycopy(fProcessList, index, dst, index + 1, dst.length - index - 1);
			dst[index] = e;
			fProcessList = dst;
		}

		if (ppid == 0) {
			e.parentProcess = null;
		} else {
			e.parentProcess = find_process(ppid, true, 0, null);
		}

		// New elements are registered with the element manager only when stage 0 has set one.
		if (fElementManager != null) {
			fElementManager.addTraceElement(e);
		}
		return e;
	}

	private TraceThreadElement find_thread(int pid, int tid, boolean create, String name, boolean set) {
		String elementName = elementNames.get(new TraceThreadElementKey(pid, tid));

		// For example pid 3, tid 2 gives key (3 << 32) | 2 = 12884901890.
		long key = (((long) pid) & ~0L) << 32 | (long) tid;
		int index = Arrays.binarySearch(fProcessThreadKeys, key);
		if (index >= 0) {
			TraceThreadElement e = fProcessThreadList[index];
			if (name != null) {
				if (elementName == null) {
					String curName = e.getName();
					// An existing thread is named when it has no name yet, and is renamed to a
					// differing name only when set is true.
					if (curName == null || (set && !curName.equals(name))) {
						e.setName(name);
					}
				}
			}
			return e;
		} else {
			if (!create) return null;
		}
		TraceThreadElement e;

		// Threads of pid 1 with tid up to the CPU count that carry no name from the trace or the
		// override map are named "CPU n idle", for example "CPU 2 idle" for tid 2.
		if (((long) pid == 1) && (tid <= fEventProvider.getCPUCount())) {
			// unnamed threads of process 1 up to the CPU count are named as idle threads
			if (name == null && elementName == null) {
				e = new TraceThreadElement(tid, "CPU " + tid + " idle"); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				e = new TraceThreadElement(tid, elementName == null ? name : elementName);
			}
		} else {
			e = new TraceThreadElement(tid, elementName == null ? name : elementName);
		}

		// attach the thread to its process
		TraceProcessElement p = find_process(pid, true, 0, null);
		if (p != null) {
			p.addThread(e);
		}

		index = (-1) * (index + 1);

		{
			long dst[] = new long[fProcessThreadKeys.length + 1];
			System.arraycopy(fProcessThreadKeys, 0, dst, 0, index);
			System.arraycopy(fProcessThreadKeys, index, dst, index + 1, dst.length - index - 1);
			dst[index] = key;
			fProcessThreadKeys = dst;
		}

		{
			TraceThreadElement dst[] = new TraceThreadElement[fProcessThreadList.length + 1];
			System.arraycopy(fProcessThreadList, 0, dst, 0, index);
			System.arraycopy(fProcessThreadList, index, dst, index + 1, dst.length - index - 1);
			dst[index] = e;
			fProcessThreadList = dst;
		}

		if (fElementManager != null) {
			fElementManager.addTraceElement(e);
		}

		return e;
	}

	private TraceInterruptElement find_interrupt(int id, boolean create) {
		String elementName = elementNames.get(new TraceInterruptElementKey(id));

		int index = Arrays.binarySearch(fInterruptKeys, id);
		if (index >= 0) {
			return fInterruptList[index];
		} else {
			if (!create) return null;
		}

		TraceInterruptElement e = new TraceInterruptElement(id);
		if (elementName != null) {
			e.setName(elementName);
		}

		index = (-1) * (index + 1);

		{
			int dst[] = new int[fInterruptKeys.length + 1];
			System.arraycopy(fInterruptKeys, 0, dst, 0, index);
			System.arraycopy(fInterruptKeys, index, dst, index + 1, dst.length - index - 1);
			dst[index] = id;
			fInterruptKeys = dst;
		}

		{
			TraceInterruptElement dst[] = new TraceInterruptElement[fInterruptList.length + 1];
			System.arraycopy(fInterruptList, 0, dst, 0, index);
			System.arraycopy(fInterruptList, index, dst, index + 1, dst.length - index - 1);
			dst[index] = e;
			fInterruptList = dst;
		}

		if (fElementManager != null) {
			fElementManager.addTraceElement(e);
		}

		return e;
	}

	private TraceInterruptHandlerElement find_interrupt_handler(int interruptId, int pid, boolean create) {
		String elementName = elementNames.get(new TraceInterruptHandlerElementKey(interruptId, pid));

		long key = ((long) interruptId) << 32 | (long) pid;
		int index = Arrays.binarySearch(fInterruptHandlerKeys, key);
		if (index >= 0) {
			// An existing handler that has no name yet takes its process's name once that process
			// is known, unless an override name exists.
			if (!fInterruptHandlerList[index].isNameSet()) {
				TraceProcessElement e = find_process(pid, false, 0, null);
				if (e != null) {
					if (elementName == null)
						fInterruptHandlerList[index].setName("" + e.getName()); //$NON-NLS-1$
				}
			}

			return fInterruptHandlerList[index];
		} else {
			if (!create) return null;
		}

		TraceInterruptHandlerElement e1;
		TraceProcessElement e = find_process(pid, false, 0, null);
		// A new handler stays unnamed only when neither its process nor an override name is known;
		// otherwise the override wins over the process name.
		if (e == null && elementName == null) {
			e1 = new TraceInterruptHandlerElement(interruptId, pid);
		} else {
			e1 = new TraceInterruptHandlerElement(interruptId, pid, elementName == null ? e.getName() : elementName);
		}

		// interrupt handler elements are nested beneath interrupt elements
		TraceInterruptElement p = find_interrupt(interruptId, true);
		if (p != null) {
			e1.setParent(p);
		}
		index = (-1) * (index + 1);

		{
			long dst[] = new long[fInterruptHandlerKeys.length + 1];
			System.arraycopy(fInterruptHandlerKeys, 0, dst, 0, index);
			System.arraycopy(fInterruptHandlerKeys, index, dst, index + 1, dst.length - index - 1);
			dst[index] = key;
			fInterruptHandlerKeys = dst;
		}

		{
			TraceInterruptHandlerElement dst[] = new TraceInterruptHandlerElement[fInterruptHandlerList.length + 1];
			System.arraycopy(fInterruptHandlerList, 0, dst, 0, index);
			System.arraycopy(fInterruptHandlerList, index, dst, index + 1, dst.length - index - 1);
			dst[index] = e1;
			fInterruptHandlerList = dst;
		}

		if (fElementManager != null) {
			fElementManager.addTraceElement(e1);
		}

		return e1;
	}

	/**
	 * Returns the live sorted array itself; it is replaced, not grown, when elements are added.
	 */
	public TraceInterruptElement[] getInterruptElements() {
		return fInterruptList;
	}

	public TraceInterruptElement getInterruptElement(int id) {
		return find_interrupt(id, false);
	}

	public TraceProcessElement[] getProcessElements() {
		return fProcessList;
	}

	public TraceProcessElement getProcessElement(int id) {
		return find_process(id, false, 0, null);
	}

	public TraceThreadElement[] getThreadElements() {
		return fProcessThreadList;
	}

	/**
	 * Only children that are threads are returned, in the process's child order.
	 */
	public TraceThreadElement[] getThreadElements(TraceProcessElement p) {
		ArrayList a = new ArrayList();
		ITraceElement e[] = p.getChildren();
		for (int i = 0; i < e.length; i++) {
			if (e[i] instanceof TraceThreadElement) a.add(e[i]);
		}
		return (TraceThreadElement[]) a.toArray(new TraceThreadElement[0]);
	}

	public TraceThreadElement getThreadElement(int pid, int tid) {
		return find_thread(pid, tid, false, null, false);
	}

	/**
	 * Retreives partition name
	 */
	public String getPartitionName(int partition) {
		return (String) fPartitionNames.get(new Integer(partition));
	}

	public int[] getPartitions() {
		// Order follows the HashMap key set and is not sorted.
		Object objects[] = fPartitionNames.keySet().toArray();
		int rtn[] = new int[objects.length];

		for (int i = 0; i < objects.length; i++) {
			rtn[i] = ((Integer) objects[i]).intValue();
		}
		return rtn;
	}

	/**
	 * Reads four bytes at offset in the provider's byte order: bytes 01 02 03 04 give 0x04030201
	 * little-endian and 0x01020304 big-endian; offset + 3 must lie inside msg.
	 */
	final int make_int(byte msg[], int offset) {
		if (fEventProvider.isLittleEndian()) {
			return ((msg[offset + 3] & 0xFF) << 24 | (msg[offset + 2] & 0xFF) << 16 | (msg[offset + 1] & 0xFF) << 8 | (msg[offset] & 0xFF));
		} else {
			return ((msg[offset] & 0xFF) << 24 | (msg[offset + 1] & 0xFF) << 16 | (msg[offset + 2] & 0xFF) << 8 | (msg[offset + 3] & 0xFF));

		}
	}

	/**
	 * Must be called before any event is handled, because each find_ method dereferences this map.
	 */
	public void setElementNames(Map<TraceElementManager.ITraceElementKey, String> elementNames) {
		this.elementNames=elementNames;
	}

}
