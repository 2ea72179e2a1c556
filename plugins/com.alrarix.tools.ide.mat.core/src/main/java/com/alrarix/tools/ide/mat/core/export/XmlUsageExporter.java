/*
 * Writes the "usageMemory" section of a session's XML export, turning each memory usage event into
 * a usageEvent element with no children whose attributes are event id, timestamp, process id, and
 * overhead, used and freed memory. XmlExporter installs this as the current sub exporter and
 * forwards count, iterator and per-event calls to it, while the base class opens the section with
 * the event count and closes it afterwards.
 */
package com.alrarix.tools.ide.mat.core.export;

import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.collection.IMemoryUsageEvent;
import com.alrarix.tools.ide.mat.core.model.IMSession;

import java.util.HashMap;

/**
 * Helper class to write all the usage memory entries
 * section in the XML file resulting from an export 
 * of the Memory Analysis data collected.
 * 
 * See XmlExporter for details on the entire structure.
 */
public class XmlUsageExporter extends XmlOneExporter {

    public static final String FREED = "freedMemory"; //$NON-NLS-1$
	public static final String USED = "usedMemory"; //$NON-NLS-1$
	public static final String OVERHEAD = "overheadMemory"; //$NON-NLS-1$

	public static final String USAGE_EVENT = "usageEvent"; //$NON-NLS-1$
	public static final String EVENT_ID = "eventId"; //$NON-NLS-1$
	public static final String TIME_STAMP = "timeStamp"; //$NON-NLS-1$
	public static final String PROCESS_ID = "processId"; //$NON-NLS-1$
	public static final String SECTION = "usageMemory"; //$NON-NLS-1$

	public XmlUsageExporter(XmlWriter writer) {
		super(writer);
	}

	@Override
	public String getSectionTag() {
		return SECTION;
	}

	@Override
	public void printEvent(IMemoryEvent event_p) {
        // Events of any other type are skipped and write nothing.
        if(event_p instanceof IMemoryUsageEvent){
            HashMap atts = new HashMap();

            IMemoryUsageEvent event = (IMemoryUsageEvent)event_p;
            atts.put(EVENT_ID,Long.toString(event.getEventID()));
            atts.put(TIME_STAMP,Long.toString(event.getTimeStamp()));
            atts.put(PROCESS_ID, Long.toString(event.getPID()));
            atts.put(OVERHEAD,Long.toString(event.getOverheadMemory()));
            // The attribute names differ from the getters: getUseMemory is written as usedMemory
            // and getFreeMemory as freedMemory.
            atts.put(USED,Long.toString(event.getUseMemory()));
            atts.put(FREED,Long.toString(event.getFreeMemory()));
            // All data sits in attributes, so the tag is ended immediately with no content.
            writer.startTag(USAGE_EVENT,atts);
            writer.endTag(USAGE_EVENT);
        }
    }
	@Override
	public IMemoryEventIterator getEventIterator(IMSession session){
		// Uses the same empty map as getEventCount so the iterated events match the section's num
		// count.
		return (session.getUsageEvents(EMPTY_MAP));
	}
	@Override
	public long getEventCount(IMSession session){
		return (session.getUsageEventsCount(EMPTY_MAP));
	}
}
