/*
 * Writes memory error events as CSV rows of seventeen fields matching the header. The fields cover
 * session and event identity, message, pointer and trap function, operation kind, severity and
 * state. The last four are location strings built by DataHelper from the event and allocation
 * backtraces. For severity 3 the source and root locations come from the allocation backtraces;
 * for any other severity they come from the event backtraces.
 */
package com.alrarix.tools.ide.mat.core.export;

import com.alrarix.tools.ide.mat.core.collection.IBacktrace;
import com.alrarix.tools.ide.mat.core.collection.IBacktraceLocator;
import com.alrarix.tools.ide.mat.core.collection.IMemoryErrorEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.model.IMSession;

import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ErrorsExporter extends CsvExporter {
	
	public ErrorsExporter(OutputStream exportStream, IMSession[] sessions, boolean headerRow) {
		super(exportStream, sessions, headerRow);
	}
	
	public void printHeader() {
		if (headerRow) {
			printJoin(headerEvents, ",");
		}
	}
	
	private static final HashMap EMPTY_MAP = new HashMap(0);
	
	/**
	 * Filled by the anonymous subclass's instance initializer while the field is initialized, so
	 * the header is complete before the constructor body runs.
	 */
	private final ArrayList headerEvents = new ArrayList(){ 
		{
		add("SESSION NAME");
		add("SESSION TIME");
		add("EVENT ID");
		add("TIME STAMP");
		add("PROCESS ID");
		add("THREAD ID");
		add("CPU");
		add("MESSAGE");
		add("POINTER");
		add("TRAP FUNCTION");
		add("ALLOC KIND");
		add("SEVERITY");
		add("MEMORY STATE");
		add("SOURCE LOCATION");
		add("ROOT LOCATION");
		add("FULL TRACE");
		add("FULL ALLOC TRACE");
		}
	};
	
	public void printEvent(IMemoryEvent ev1) {
		if (ev1 instanceof IMemoryErrorEvent) {
			IMemoryErrorEvent event = (IMemoryErrorEvent)ev1;
			ArrayList list = new ArrayList();
			list.add(currentSession.getName());
			list.add(DateFormat.getInstance().format(new Date(currentSession.getStartTime())));
			list.add(Long.toString(event.getEventID()));
			list.add(Long.toString(event.getTimeStamp()));
			list.add(Long.toString(event.getPID()));
			list.add(Integer.toString(event.getTID()));
			list.add(Integer.toString(event.getCPU()));
			list.add(event.getMessage());
			IBacktraceLocator eventLocator = event.getEventLocator();
			IBacktraceLocator allocationLocator = event.getAllocationLocator();
			// Without an event locator, the pointer and trap function columns get 0x0 and an empty
			// string, which keeps the row aligned with the header.
			if(eventLocator!= null){
				// The pointer is rendered with toString(16) after a 0x prefix.
				list.add("0x"+eventLocator.getPointer().toString(16));
				list.add(eventLocator.getTrapFunction());
			} else {
				list.add("0x0");
				list.add("");
			}
			list.add(DataHelper.traceKindToString(event.getOperationType()));
			list.add(Long.toString(event.getSeverity()));
			list.add(Long.toString(event.getState()));
			// The location fields default to empty strings, so every row has all seventeen columns
			// even when locators or backtraces are missing.
			String sourceLocation = "";
			String rootLocation = "";
			String eventBackTrace = "";
			String allocationTrace = "";
			// severity 3 marks a leak; its locations come from the allocation trace
			boolean isLeak = event.getSeverity() == 3;
			if(eventLocator!= null){
				if(eventLocator.getBacktraces().length > 0){
					IBacktrace [] backtraces = eventLocator.getBacktraces();
					// Non-leak events take source and root from their own backtraces; the full
					// event trace is written either way.
					if(!isLeak){
						IBacktrace t1 = DataHelper.guessOriginLocation(backtraces);
						IBacktrace t2 = DataHelper.guessRootLocation(backtraces);
						sourceLocation = DataHelper.convertLocation(t1,false);
						rootLocation =  DataHelper.convertLocation(t2,false);
					}
					eventBackTrace = DataHelper.convertLocation(backtraces);
				}
			}
			if(allocationLocator!=null){
				if(allocationLocator.getBacktraces().length > 0){
					allocationTrace = DataHelper.convertLocation(allocationLocator.getBacktraces());
					// If a leak has no allocation locator or no allocation backtraces, source and
					// root stay empty even when the event has backtraces. Example: severity 3 with
					// only event backtraces gives empty SOURCE LOCATION and ROOT LOCATION but a
					// filled FULL TRACE.
					if(isLeak){
						IBacktrace [] backtraces = allocationLocator.getBacktraces();
						IBacktrace t1 = DataHelper.guessOriginLocation(backtraces);
						IBacktrace t2 = DataHelper.guessRootLocation(backtraces);
						sourceLocation = DataHelper.convertLocation(t1,false);
						rootLocation =  DataHelper.convertLocation(t2,false);
					}
				}
			}
			list.add(sourceLocation);
			list.add(rootLocation);
			list.add(eventBackTrace);
			list.add(allocationTrace);
			printJoin(list, ",");
		}
	}
	
	public IMemoryEventIterator getEventIterator(IMSession s) {
		return s.getErrorEvents(EMPTY_MAP);
	}

	public long getEventCount(IMSession s) {
		return s.getErrorEventsCount(EMPTY_MAP);
	}
	

}
