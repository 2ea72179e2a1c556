/*
 * Pairs message-passing trace events into send, receive and reply steps and reports each step to a
 * listener as it is found. It walks the trace from start_cycle to end_cycle and keeps only class-7
 * events that have an owner. A send is parked in sendMap under a key built from its data words 0
 * and 4. A receive with the same key moves that entry into receiveMap under the sender's id, and a
 * reply removes the entry for the thread its data words name. Receives and replies with no pending
 * entry are dropped without a callback.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.TraceProgress;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.parser.NTOTraceEventElementAssigner;

import java.util.Iterator;
import java.util.TreeMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class NeutrinoIPCTracker {
	/**
	 * Callbacks arrive in trace order; a receive or reply is reported only for a send already seen
	 * in the scanned range.
	 */
	public interface IPCEventListener {
		void IPCSendFound(TraceEvent sendEvent);
		void IPCReceiveFound(TraceEvent sendEvent, TraceEvent receiveEvent);
		void IPCReplyFound(TraceEvent sendEvent, TraceEvent receiveEvent, TraceEvent replyEvent);
	};

	class IPCInfo {
		TraceEvent sendEvent;
		int receivePid;
		TraceEvent receiveEvent;
		TraceEvent replyEvent;
	}

	/**
	 * Packs coid into the upper 32 bits and pid into the lower ones, e.g. coid 3 and pid 5 give
	 * 0x0000000300000005.
	 */
	protected Long makeKey(int coid, int pid) {
		return new Long(((long)coid & 0xffffffffL) << 32 | (long)pid);
	}

	public void runTracker(ITraceEventProvider trace, long start_cycle, long end_cycle, IProgressMonitor progressMonitor, IPCEventListener listener) {
		if (listener == null) {
			return;
		}
		if (progressMonitor == null) {
			progressMonitor = new NullProgressMonitor();
		}
		TraceProgress progress = new TraceProgress(trace, start_cycle, end_cycle, progressMonitor);
		progress.beginTask("Iterating IPC");
		IPCInfo ipcInfo = null;
		NTOTraceEventElementAssigner elementAssigner = (NTOTraceEventElementAssigner) trace.getTraceEventElementAssigner(NTOTraceEventElementAssigner.class);
		TreeMap sendMap = new TreeMap();
		TreeMap receiveMap = new TreeMap();
		Iterator iterator = trace.iterator(start_cycle, end_cycle);
		while (iterator.hasNext()) {
			TraceEvent event = (TraceEvent) iterator.next();
			if (event.getClassId() != 7) { // different from Message Passing class
				continue;
			}
			if (event.getOwner() == null) {
				continue;
			}
			// When update returns true the scan stops and no further events are reported.
			if (progress.update(event)) {
				break;
			}
			switch (event.getEventId()) {
			case 0 : // send
				ipcInfo = new IPCInfo();
				ipcInfo.sendEvent = event;
				// A later send with the same key replaces this entry, so the earlier send can no
				// longer be matched to a receive.
				sendMap.put(makeKey(event.getDataInt(0), event.getDataInt(4)), ipcInfo);
				if (listener != null) {
					listener.IPCSendFound(ipcInfo.sendEvent);
				}
				break;
			case 2 : // receive
				ipcInfo = (IPCInfo) sendMap.remove(makeKey(event.getDataInt(0), event.getDataInt(4)));
				if (ipcInfo != null && ipcInfo.sendEvent != null) {
					ipcInfo.receiveEvent = event;
					// Keyed by the sending owner's string id, which is what the reply case looks
					// up through the thread element built from its data words 4 and 0.
					receiveMap.put(ipcInfo.sendEvent.getOwner().getStringID(), ipcInfo);
					if (listener != null) {
						listener.IPCReceiveFound(ipcInfo.sendEvent, ipcInfo.receiveEvent);
					}
				}
				break;
			case 10 : // reply
			case 11 :
				ITraceElement elementOwner = elementAssigner.getThreadElement(event.getDataInt(4), event.getDataInt(0));
				ipcInfo = elementOwner != null ? (IPCInfo) receiveMap.remove(elementOwner.getStringID()) : null;
				if (ipcInfo != null) {
					ipcInfo.replyEvent = event;
					if (listener != null) {
						listener.IPCReplyFound(ipcInfo.sendEvent, ipcInfo.receiveEvent, ipcInfo.replyEvent);
					}
				}
				break;
			}
		}
	}
}
