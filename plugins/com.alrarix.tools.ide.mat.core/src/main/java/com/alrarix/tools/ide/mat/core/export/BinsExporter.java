/*
 * Writes bins events as CSV rows, one per bin. Each row carries the session name, formatted
 * session start time, event ID, time stamp and process ID, followed by the bin's size, allocation
 * count and free count.
 */
package com.alrarix.tools.ide.mat.core.export;

import com.alrarix.tools.ide.mat.core.collection.IMemoryBinsEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.model.IMSession;

import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class BinsExporter extends CsvExporter {
	
	
	public BinsExporter(OutputStream exportStream, IMSession[] sessions, boolean headerRow) {
		// The header list exists before these adds, because field initializers run as soon as
		// super() returns.
		super(exportStream, sessions, headerRow);
		headerEvents.add("SESSION NAME");
		headerEvents.add("SESSION TIME");
		headerEvents.add("EVENT ID");
		headerEvents.add("TIME STAMP");
		headerEvents.add("PROCESS ID");
		headerEvents.add("SIZE");
		headerEvents.add("ALLOCATIONS");
		headerEvents.add("DEALLOCATIONS");
	}
	
	public void printHeader() {
		if (headerRow) {
			printJoin(headerEvents, ",");
		}
	}
	
	private static final HashMap EMPTY_MAP = new HashMap(0);
	
	private final ArrayList headerEvents = new ArrayList();
	
	public void printEvent(IMemoryEvent ev1) {
		// Events that are not bins events are skipped, and a bins event with an empty array
		// produces no output, not even its prefix columns.
		if (ev1 instanceof IMemoryBinsEvent) {
			IMemoryBinsEvent event = (IMemoryBinsEvent)ev1;
			ArrayList list = new ArrayList();
			list.add(currentSession.getName());
			list.add(DateFormat.getInstance().format(new Date(currentSession.getStartTime())));
			list.add(Long.toString(event.getEventID()));
			list.add(Long.toString(event.getTimeStamp()));
			list.add(Long.toString(event.getPID()));
			IMemoryBinsEvent.Bin[] bins = event.getBins();
			for(int i = 0 ; i < bins.length ;i++) {
				IMemoryBinsEvent.Bin bin = bins[i];
				// A fresh copy of the prefix is made per bin, since adding to list directly would
				// widen every later row. Example: a bin of size 32 with 5 allocations and 2 frees
				// yields a row ending ,32,5,2,
				ArrayList row = new ArrayList(list);
				row.add(Long.toString(bin.size));
				row.add(Long.toString(bin.nAllocate));
				row.add(Long.toString(bin.nFree));
				printJoin(row, ",");
			}
		}
	}
	
	public IMemoryEventIterator getEventIterator(IMSession s) {
		// The iterator and getEventCount pass the same shared empty map, so both requests to the
		// session use identical arguments.
		return s.getBinsEvents(EMPTY_MAP);
	}

	public long getEventCount(IMSession s) {
		return s.getBinsEventsCount(EMPTY_MAP);
	}

}
