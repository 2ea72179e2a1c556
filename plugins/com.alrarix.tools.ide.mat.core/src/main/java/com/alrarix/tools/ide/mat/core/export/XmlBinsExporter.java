/*
 * Writes the "bins" section of a session's XML export, turning each bins event into a binsEvent
 * element with event id, timestamp and process id, holding one empty bin child per bin with its
 * size, allocation count and deallocation count. XmlExporter makes this the current sub exporter
 * and forwards its count, iterator and per-event calls here. The section tag itself comes from the
 * base class: printSessionStart opens it with getEventCount as its num attribute, and
 * printSessionEnd closes it after the events.
 */
package com.alrarix.tools.ide.mat.core.export;

import com.alrarix.tools.ide.mat.core.collection.IMemoryBinsEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.model.IMSession;

import java.util.HashMap;

/**
 * Helper class to write all the bins memory entries
 * section in the XML file resulting from an export 
 * of the Memory Analysis data collected.
 * 
 * See XmlExporter for details on the entire structure.
 */
public class XmlBinsExporter extends XmlOneExporter {


    public static final String BIN = "bin"; //$NON-NLS-1$
    public static final String DEALLOCATIONS = "deallocations"; //$NON-NLS-1$
    public static final String ALLOCATIONS = "allocations"; //$NON-NLS-1$
    public static final String SIZE = "size"; //$NON-NLS-1$

    public static final String BINS_EVENT = "binsEvent"; //$NON-NLS-1$
    public static final String EVENT_ID = "eventId"; //$NON-NLS-1$
    public static final String TIME_STAMP = "timeStamp"; //$NON-NLS-1$
    public static final String PROCESS_ID = "processId"; //$NON-NLS-1$

    public static final String SECTION = "bins"; //$NON-NLS-1$
    
    public XmlBinsExporter(XmlWriter writer) {
    	super(writer);
    }

	@Override
	public String getSectionTag() {
		return SECTION;
	}

	@Override
	public void printEvent(IMemoryEvent event_p) {
        // Events of any other type are skipped and write nothing, so only bins events reach the
        // output.
        if(event_p instanceof IMemoryBinsEvent){
            HashMap atts = new HashMap();
            IMemoryBinsEvent event = (IMemoryBinsEvent)event_p;
            atts.put(EVENT_ID,Long.toString(event.getEventID()));
            atts.put(TIME_STAMP,Long.toString(event.getTimeStamp()));
            atts.put(PROCESS_ID, Long.toString(event.getPID()));
            // Opened before the loop so that every bin element nests inside this binsEvent; endTag
            // after the loop balances it.
            writer.startTag(BINS_EVENT, atts);
            IMemoryBinsEvent.Bin[] bins = event.getBins();
            for(int i=0;i<bins.length;i++){
                IMemoryBinsEvent.Bin bin = bins[i];
                HashMap binatts = new HashMap();
                binatts.put(SIZE,Long.toString(bin.size));
                binatts.put(ALLOCATIONS,Long.toString(bin.nAllocate));
                binatts.put(DEALLOCATIONS,Long.toString(bin.nFree));
                // Each bin carries all its data as attributes, so its tag is started and then
                // ended at once with no content.
                writer.startTag(BIN,binatts,false);
                writer.endTag(BIN);
            }
            writer.endTag(BINS_EVENT);
        }
	}
	
	@Override
	public IMemoryEventIterator getEventIterator(IMSession session){
		// Passes the same shared empty map that getEventCount passes, so the events iterated here
		// and the num count on the section tag are requested with identical arguments.
		return (session.getBinsEvents(EMPTY_MAP));
	}

	@Override
	public long getEventCount(IMSession session){
		return (session.getBinsEventsCount(EMPTY_MAP));
	}
}
