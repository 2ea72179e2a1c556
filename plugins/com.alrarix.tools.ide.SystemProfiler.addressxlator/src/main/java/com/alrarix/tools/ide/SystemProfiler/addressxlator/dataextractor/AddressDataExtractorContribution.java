/*
 * Adds an InterruptIPToAddressDataExtractor to the compound extractor of each trace event whose
 * class and event ids are ones that extractor knows how to read an address from. Events with other
 * ids, and a null event, are left unchanged.
 */
package com.alrarix.tools.ide.SystemProfiler.addressxlator.dataextractor;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.CompoundDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.DataExtractionManager;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractorContribution;

public class AddressDataExtractorContribution implements IDataExtractorContribution {

	public void initializeDataExtractor(DataExtractionManager dataextractionmanager,
			CompoundDataExtractor compounddataextractor, TraceEvent traceevent) {
		if (traceevent == null)
			return;
		int class_id = traceevent.getClassId();
		int event_id = traceevent.getEventId();
			
		// These pairs (class 3 event 1, class 5 events 9 to 11) are the same id cases
		// InterruptIPToAddressDataExtractor.getDataResult handles; adding an id here without
		// adding it there gives only null results.
		if (class_id == 3 && 
				event_id == 1) {
			compounddataextractor.addDataExtractor(
					new InterruptIPToAddressDataExtractor(dataextractionmanager.getEventProvider()));
			return;	
		} else if (class_id == 5 ) {
			if (event_id == 9 ||
				event_id == 10 || 
				event_id == 11) {
				compounddataextractor.addDataExtractor(
						new InterruptIPToAddressDataExtractor(dataextractionmanager.getEventProvider()));
			}
		}
	}
}
