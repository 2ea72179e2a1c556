/*
 * Adds a UserEventDataExtractor to the compound extractor for each non-null event whose class id
 * is 6, built from the event's provider, class id and event id. Null events and other classes are
 * ignored.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.datainterpreter;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.CompoundDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.DataExtractionManager;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractorContribution;

public class UserEventDataExtractorContribution implements IDataExtractorContribution {

	public UserEventDataExtractorContribution() {
	}

	public void initializeDataExtractor(DataExtractionManager dataManager, CompoundDataExtractor compoundExtractor, TraceEvent event) {
		if (event == null) {
			return;
		}

		if (event.getClassId() != 6)
		{
			return;
		}
		try {
			// If construction throws, for example because the provider has no resource, nothing is
			// added and the compound extractor is left unchanged.
			UserEventDataExtractor extractor = new UserEventDataExtractor(event.getEventProvider(), event.getClassId(), event.getEventId());
			compoundExtractor.addDataExtractor(extractor);
		} catch (Exception e) {
			//not a valid extractor
			return;
		}
	}
}
