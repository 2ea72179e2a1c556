/*
 * Prints each memory event of a collection event to standard output, one line per event. Every
 * line starts with a type prefix: TRACE, ERROR or GENERIC. It then lists the event ID, PID and hex
 * timestamp, and for trace and error events the type-specific fields and the backtrace locator's
 * function and pointer.
 */
package com.alrarix.tools.ide.mat.internal.ui.neutrino;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionEvent;
import com.alrarix.tools.ide.mat.core.collection.IBacktraceLocator;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionListener;
import com.alrarix.tools.ide.mat.core.collection.IMemoryErrorEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryTraceEvent;

public class DummyDataCollectionListener implements IDataCollectionListener {

	public DummyDataCollectionListener() {
	}
	
	public void handleCollectionEvent(DataCollectionEvent event) {
		IMemoryEvent[] memEvents = event.getMemoryEvents();
		for (int i = 0; i < memEvents.length; i++){
			StringBuffer buff = new StringBuffer();
			printMemoryEvent(memEvents[i], buff);
			System.out.println(buff);
		}
		
	}
	public void printMemoryEvent(IMemoryEvent event, StringBuffer buff){
		buff.append(" ID:"+event.getEventID());
		buff.append(" PID:"+event.getPID());
		// The timestamp is written in hexadecimal, so 255 appears as "ff".
		buff.append(" TimeStamp:"+Long.toHexString(event.getTimeStamp()));
		// Trace is checked before error, so an event that implements both interfaces prints as
		// TRACE.
		if(event instanceof IMemoryTraceEvent){
			// The prefix is inserted at position 0 because the common fields are already in the
			// buffer, which puts the type first on the line.
			buff.insert(0, "\tTRACE");
			printMemoryTraceEvent((IMemoryTraceEvent) event, buff);
		}
		else if(event instanceof IMemoryErrorEvent){
			buff.insert(0, "\tERROR");
			printMemoryErrorEvent((IMemoryErrorEvent) event, buff);
		}
		else {
			buff.insert(0, "\tGENERIC");
		}
	}
	public void printMemoryTraceEvent(IMemoryTraceEvent traceEvent, StringBuffer buff){
		buff.append(" Requested: "+traceEvent.getRequestedSize());
		buff.append(" Allocated: "+traceEvent.getAllocatedSize());
		buff.append(" TraceType: "+traceEvent.getTraceKind());
		buff.append(" cpu:"+traceEvent.getCPU());
		buff.append(" tid:"+traceEvent.getTID());
		printMemoryLocator(traceEvent.getEventLocator(), buff);
	}
	public void printMemoryErrorEvent(IMemoryErrorEvent errorEvent, StringBuffer buff){
		buff.append(" Message: "+errorEvent.getMessage());
		buff.append(" Severity: "+errorEvent.getSeverity());
		buff.append(" cpu:"+errorEvent.getCPU());
		buff.append(" tid:"+errorEvent.getTID());
		printMemoryLocator(errorEvent.getEventLocator(), buff);
	}
	public void printMemoryLocator(IBacktraceLocator locator, StringBuffer buff){
		// The locator is used directly, so a null locator from an event throws
		// NullPointerException.
		buff.append(" what:"+locator.getTrapFunction());
		buff.append(" pointer:"+locator.getPointer());
	}
}
