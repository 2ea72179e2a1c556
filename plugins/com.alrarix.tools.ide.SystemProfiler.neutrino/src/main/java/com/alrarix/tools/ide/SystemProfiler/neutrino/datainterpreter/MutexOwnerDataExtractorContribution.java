/*
 * Registers a MutexOwnerDataExtractor on the compound extractor only for events of class 2 with
 * event id 80. A null fragment or any other event leaves the compound extractor unchanged.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.datainterpreter;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.CompoundDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.DataExtractionManager;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractorContribution;

public class MutexOwnerDataExtractorContribution implements IDataExtractorContribution {

	public void initializeDataExtractor(DataExtractionManager manager, CompoundDataExtractor compoundExtractor, TraceEvent fragment) {
		if(fragment == null)
			return;
		int classid = fragment.getClassId();
		int eventid = fragment.getEventId();
		// kernel call class
		if(classid != 2)
			return;
		
		switch(eventid)
		{
		// mutex lock kernel call entry
		case 80:
			compoundExtractor.addDataExtractor(new MutexOwnerDataExtractor());
			break;
		}

	}

}
