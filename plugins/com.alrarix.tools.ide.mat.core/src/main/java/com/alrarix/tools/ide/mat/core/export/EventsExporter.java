/*
 * Writes memory trace events as CSV rows. Each row holds the session name and start time, event
 * ID, time stamp, process and thread IDs, CPU, the trace kind as text, actual and requested size
 * and whether the event is matched. It then adds the pointer and locations when a locator supplies
 * them.
 */
package com.alrarix.tools.ide.mat.core.export;

import com.alrarix.tools.ide.mat.core.collection.IBacktrace;
import com.alrarix.tools.ide.mat.core.collection.IBacktraceLocator;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.collection.IMemoryTraceEvent;
import com.alrarix.tools.ide.mat.core.model.IMSession;

import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class EventsExporter extends CsvExporter {
	
	public EventsExporter(OutputStream exportStream, IMSession[] sessions, boolean headerRow) {
		super(exportStream, sessions, headerRow);
		headerEvents.add("SESSION NAME");
		headerEvents.add("SESSION TIME");
		headerEvents.add("EVENT ID");
		headerEvents.add("TIME STAMP");
		headerEvents.add("PROCESS ID");
		headerEvents.add("THREAD ID");
		headerEvents.add("CPU");
		headerEvents.add("ALLOC KIND");
		headerEvents.add("ACTUAL SIZE");
		headerEvents.add("REQUESTED SIZE");
		headerEvents.add("DEALLOCATED");
		headerEvents.add("POINTER");
		headerEvents.add("SOURCE LOCATION");
		headerEvents.add("ROOT LOCATION");
		headerEvents.add("FULL TRACE");
	}
	
	public void printHeader() {
		if (headerRow) {
			printJoin(headerEvents, ",");
		}
	}
	
	private static final HashMap EMPTY_MAP = new HashMap(0);
	
	private final ArrayList headerEvents = new ArrayList();
	
	public void printEvent(IMemoryEvent ev1) {
		// Anything other than a trace event is skipped without output.
		if (ev1 instanceof IMemoryTraceEvent) {
			IMemoryTraceEvent event = (IMemoryTraceEvent)ev1;
			ArrayList list = new ArrayList();
			list.add(currentSession.getName());
			list.add(DateFormat.getInstance().format(new Date(currentSession.getStartTime())));
			list.add(Long.toString(event.getEventID()));
			list.add(Long.toString(event.getTimeStamp()));
			list.add(Long.toString(event.getPID()));
			list.add(Integer.toString(event.getTID()));
			list.add(Integer.toString(event.getCPU()));
			list.add(DataHelper.traceKindToString(event.getTraceKind()));
			list.add(Long.toString(event.getAllocatedSize()));
			list.add(Long.toString(event.getRequestedSize()));
			// isMatched() fills the DEALLOCATED column, printed as true or false.
			list.add(Boolean.toString(event.isMatched()));
			IBacktraceLocator eventLocator = event.getEventLocator();
			// Fields after DEALLOCATED are added only when present, so row width varies. No
			// locator gives 11 fields, a locator without backtraces gives 12 ending at POINTER,
			// and a locator with backtraces gives all 15.
			if(eventLocator!= null){
				list.add("0x"+eventLocator.getPointer().toString(16));
				IBacktrace [] backtraces = eventLocator.getBacktraces();
				if(backtraces.length > 0){
					// Source and root come from DataHelper's picks over the same backtrace array,
					// and the full trace is converted from the whole array.
					IBacktrace t1 = DataHelper.guessOriginLocation(backtraces);
					IBacktrace t2 = DataHelper.guessRootLocation(backtraces);
					list.add(DataHelper.convertLocation(t1,false));
					list.add(DataHelper.convertLocation(t2,false));
					list.add(DataHelper.convertLocation(backtraces));
				}
			}
			printJoin(list, ",");
		}
	}
	
	public IMemoryEventIterator getEventIterator(IMSession s) {
		return s.getTraceEvents(EMPTY_MAP);
	}

	public long getEventCount(IMSession s) {
		return s.getTraceEventsCount(EMPTY_MAP);
	}
	

	
}
