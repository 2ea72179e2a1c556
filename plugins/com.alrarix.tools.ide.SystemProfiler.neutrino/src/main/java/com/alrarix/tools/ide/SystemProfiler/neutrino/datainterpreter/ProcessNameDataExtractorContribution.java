/*
 * Attaches a ProcessNameDataExtractor to events that already expose an integer pid field, skipping
 * class 4 events and null fragments. A constructor failure, such as a provider with no Neutrino
 * assigner, is swallowed, so the event simply gets no process field.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.datainterpreter;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.CompoundDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.DataExtractionManager;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataDefinition;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractorContribution;

public class ProcessNameDataExtractorContribution implements IDataExtractorContribution {

	public void initializeDataExtractor(DataExtractionManager manager,
			CompoundDataExtractor compoundExtractor, TraceEvent fragment) {
		if(fragment == null)
			return;
		// virtual thread class
		if(fragment.getClassId() == 4)
			return;
		
		// only for an integer pid field (type 2)
		IDataDefinition pidDataDefinition = compoundExtractor.getDataDefinition("pid");
		// A pid definition must already be reachable through compoundExtractor and be of integer
		// type; otherwise nothing is added.
		if(pidDataDefinition == null || pidDataDefinition.getType() != 2)
			return;
		
		try {
			compoundExtractor.addDataExtractor(new ProcessNameDataExtractor(manager.getEventProvider(), compoundExtractor));
		}catch (Exception e) {
		}

	}

}
