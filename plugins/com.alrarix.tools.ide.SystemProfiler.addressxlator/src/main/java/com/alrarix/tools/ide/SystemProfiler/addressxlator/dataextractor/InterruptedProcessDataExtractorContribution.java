/*
 * Adds a RunningProcessDataExtractor to the compound extractor of class 3 event 1 trace events; a
 * null event and all other events are left unchanged.
 */
package com.alrarix.tools.ide.SystemProfiler.addressxlator.dataextractor;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.CompoundDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.DataExtractionManager;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractorContribution;

public class InterruptedProcessDataExtractorContribution implements IDataExtractorContribution {

	public void initializeDataExtractor(DataExtractionManager dataextractionmanager,
			CompoundDataExtractor compounddataextractor, TraceEvent traceevent) {
		if (traceevent == null) {
			return;
		}
		
		int class_id = traceevent.getClassId();
		int event_id = traceevent.getEventId();
			
		// These are the same ids for which AddressDataExtractorContribution adds its address
		// extractor, so such events get both.
		if (class_id == 3 && 
				event_id == 1) {
			compounddataextractor.addDataExtractor(
					new RunningProcessDataExtractor(dataextractionmanager.getEventProvider()));
		}

	}
}
