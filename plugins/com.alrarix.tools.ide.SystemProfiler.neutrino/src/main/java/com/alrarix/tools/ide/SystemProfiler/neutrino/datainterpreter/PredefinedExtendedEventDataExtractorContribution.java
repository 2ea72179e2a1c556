/*
 * Supplies data extractors for extended trace events from a definitions file bundled in the
 * Neutrino plug-in. The constructor parses that file once into a map keyed by a combined class and
 * event id. initializeDataExtractor then builds the key for each incoming event and appends the
 * extractors found under it to the compound extractor. If the file is missing or fails to parse,
 * the map stays null and no extractors are ever added.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.datainterpreter;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.CompoundDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.DataExtractionManager;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractorContribution;
import com.alrarix.tools.ide.SystemProfiler.neutrino.NeutrinoPlugin;

import java.net.URL;
import java.util.List;
import java.util.Map;

public class PredefinedExtendedEventDataExtractorContribution implements IDataExtractorContribution {

	/**
	 * Stays null until the definitions parse succeeds; keys are values from
	 * ExtendedEventDataExtractorUtil.combineIds.
	 */
	Map<Integer, List<IDataExtractor>> extractors = null;
	
	public PredefinedExtendedEventDataExtractorContribution() {
        // Find and load the predefined extended event XML mapping file
       	URL url = NeutrinoPlugin.getDefault().getBundle().getEntry("storage/extended_event_definitions.xml");
       	if (url != null) {
    		try {
    			// Parse errors are logged instead of thrown, so construction always completes and
    			// later calls simply add nothing.
    			extractors = ExtendedEventDataExtractorUtil.parseDocument(url.openStream());
    		} catch (Exception e) {
				NeutrinoPlugin.getDefault().log(e);
			}
       	} else {
       		NeutrinoPlugin.getDefault().log("Unable to locate extended_event_definitions.xml in Neutrino plug-in");
       	}
	}
	
	public void initializeDataExtractor(DataExtractionManager manager, CompoundDataExtractor compoundExtractor, TraceEvent ev) {
        if (ev == null || extractors == null) return;
        
        int eventClass = ev.getClassId();
        int eventCode = ev.getEventId();
        
        List<IDataExtractor> eventExtractors = extractors.get(ExtendedEventDataExtractorUtil.combineIds(eventClass,eventCode));
        
        if (eventExtractors == null) return;

        // The same extractor instances from the map are added for every event sharing this key, in
        // list order.
        for (IDataExtractor extractor : eventExtractors) {
            compoundExtractor.addDataExtractor(extractor);        	
        }
    }
	
}
