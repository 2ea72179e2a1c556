/*
 * Adds to a compound extractor, for a single event, every extractor that the shared
 * ExtendedEventDataExtractorManager instance returns for that event. A null event adds nothing.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.datainterpreter;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.CompoundDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.DataExtractionManager;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractorContribution;

public class ExtendedEventDataExtractorContribution implements
		IDataExtractorContribution {

	public void initializeDataExtractor(DataExtractionManager manager,
			CompoundDataExtractor extractor, TraceEvent aEvent) {
		
		if (aEvent == null) return;
		
		// Extractors are added in the order the manager returns them.
		for (IDataExtractor dataExtractor : ExtendedEventDataExtractorManager.INSTANCE.getExtractors(aEvent)) {
			extractor.addDataExtractor(dataExtractor);
		}
	}

}
