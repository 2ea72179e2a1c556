/*
 * Writes bands events as CSV rows, one per band. Each row repeats the session name, the formatted
 * session start time, event ID, time stamp and process ID, then adds the band's size, total blocks
 * and free blocks.
 */
package com.alrarix.tools.ide.mat.core.export;

import com.alrarix.tools.ide.mat.core.collection.IMemoryBandsEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.model.IMSession;

import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class BandsExporter extends CsvExporter {
	
	
	public BandsExporter(OutputStream exportStream, IMSession[] sessions, boolean headerRow) {
		super(exportStream, sessions, headerRow);
		// headerEvents is already an empty list here, because field initializers run after super()
		// returns and before these adds.
		headerEvents.add("SESSION NAME");
		headerEvents.add("SESSION TIME");
		headerEvents.add("EVENT ID");
		headerEvents.add("TIME STAMP");
		headerEvents.add("PROCESS ID");
		headerEvents.add("SIZE");
		headerEvents.add("TOTAL BLOCKS");
		headerEvents.add("FREE BLOCKS");
	}
	
	public void printHeader() {
		if (headerRow) {
			printJoin(headerEvents, ",");
		}
	}
	
	private static final HashMap EMPTY_MAP = new HashMap(0);
	
	
	private final ArrayList headerEvents = new ArrayList();
	
	/**
	 * Events that are not bands events are ignored, and an event with no bands writes no line. For
	 * a band of size 16 with 10 total and 3 free blocks, the row ends in ,16,10,3, because
	 * printJoin puts a comma after every field.
	 */
	public void printEvent(IMemoryEvent ev1) {
		if (ev1 instanceof IMemoryBandsEvent) {
			IMemoryBandsEvent event = (IMemoryBandsEvent)ev1;
			ArrayList list = new ArrayList();
			list.add(currentSession.getName());
			list.add(DateFormat.getInstance().format(new Date(currentSession.getStartTime())));
			list.add(Long.toString(event.getEventID()));
			list.add(Long.toString(event.getTimeStamp()));
			list.add(Long.toString(event.getPID()));
			IMemoryBandsEvent.Band[] bands = event.getBands();
			for(int i = 0 ; i < bands.length ;i++) {
				IMemoryBandsEvent.Band ban = bands[i];
				// Each band gets its own copy of the five prefix columns, so band fields never
				// pile up across iterations.
				ArrayList row = new ArrayList(list);
				row.add(Long.toString(ban.size));
				row.add(Long.toString(ban.totalBlocks));
				row.add(Long.toString(ban.freesBlocks));
				printJoin(row, ",");
			}
		}
	}
	
	public IMemoryEventIterator getEventIterator(IMSession s) {
		return s.getBandEvents(EMPTY_MAP);
	}

	public long getEventCount(IMSession s) {
		return s.getBandEventsCount(EMPTY_MAP);
	}
	

}
