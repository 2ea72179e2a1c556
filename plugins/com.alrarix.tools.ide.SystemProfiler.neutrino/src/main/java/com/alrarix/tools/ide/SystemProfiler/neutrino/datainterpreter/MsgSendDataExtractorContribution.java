/*
 * Attaches a MsgSendDataExtractor to the compound extractor only for trace events of class 0x02
 * with event id 0x0b or 0x0c. A null event, or any other id, adds nothing.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.datainterpreter;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.CompoundDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.DataExtractionManager;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractorContribution;

public class MsgSendDataExtractorContribution implements IDataExtractorContribution {

	public void initializeDataExtractor(DataExtractionManager manager, CompoundDataExtractor compoundDataExtractor, TraceEvent event) {
		if(event == null)return;
		int classID = event.getClassId();
		int eventID = event.getEventId();
		if(classID == 0x02) {
			switch(eventID) {
			case 0x0b:
			case 0x0c:
				// A fresh instance is created on each call, since the extractor keeps no state of
				// its own.
				compoundDataExtractor.addDataExtractor(new MsgSendDataExtractor()); 
				break;
			default:
				break;
			}
		}
	}
}
