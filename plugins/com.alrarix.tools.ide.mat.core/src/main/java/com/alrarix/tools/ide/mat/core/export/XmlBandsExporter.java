/*
 * Writes bands events into an XML section tagged bands. Each event becomes a bandsEvent element
 * with eventId, timeStamp and processId attributes, holding one band child per band with size,
 * totalBlocks and freeBlocks attributes.
 */
package com.alrarix.tools.ide.mat.core.export;

import com.alrarix.tools.ide.mat.core.collection.IMemoryBandsEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.model.IMSession;

import java.util.HashMap;

public class XmlBandsExporter extends XmlOneExporter {

	public XmlBandsExporter(XmlWriter writer) {
		super(writer);
	}

	public static final String BAND="band";

	public static final String FREE_BLOCKS="freeBlocks";

	public static final String TOTAL_BLOCKS="totalBlocks";

	public static final String SECTION="bands";

	public static final String SIZE="size";

	public static final String BANDS_EVENT="bandsEvent";

	public static final String EVENT_ID="eventId";

	public static final String TIME_STAMP="timeStamp";

	public static final String PROCESS_ID="processId";
	
	public void printEvent(IMemoryEvent ev1) {
		// Non-band events write nothing, while a bands event with an empty array still writes its
		// bandsEvent start and end tags.
		if (ev1 instanceof IMemoryBandsEvent) {
			HashMap atts = new HashMap();
			IMemoryBandsEvent event = (IMemoryBandsEvent) ev1;
			atts.put(EVENT_ID, Long.toString(event.getEventID()));
			atts.put(TIME_STAMP, Long.toString(event.getTimeStamp()));
			atts.put(PROCESS_ID, Long.toString(event.getPID()));
			writer.startTag(BANDS_EVENT, atts);
			IMemoryBandsEvent.Band[] bands = event.getBands();
			for (int i = 0; i < bands.length; i++) {
				IMemoryBandsEvent.Band band = bands[i];
				HashMap bandatts = new HashMap();
				bandatts.put(SIZE, Long.toString(band.size));
				bandatts.put(TOTAL_BLOCKS, Long.toString(band.totalBlocks));
				bandatts.put(FREE_BLOCKS, Long.toString(band.freesBlocks));
				// endTag follows immediately, so each band element carries only its attributes and
				// no content.
				writer.startTag(BAND, bandatts, false);
				writer.endTag(BAND);
			}
			writer.endTag(BANDS_EVENT);
		}
	}

	public IMemoryEventIterator getEventIterator(IMSession session) {
		// The band iterator and the band count both receive EMPTY_MAP, so the session is asked
		// with identical filters for each.
		return session.getBandEvents(EMPTY_MAP);
	}

	public long getEventCount(IMSession session) {
		return session.getBandEventsCount(EMPTY_MAP);
	}

	public String getSectionTag() {
		return SECTION;
	}

}
