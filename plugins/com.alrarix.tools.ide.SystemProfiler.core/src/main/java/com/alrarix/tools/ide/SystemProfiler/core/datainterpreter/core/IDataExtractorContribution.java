package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

/**
 * Definition of interface for extractor contributions to the DataExtractionManager.  
 * This is to let plugins contribute their custom extractor's back to the core if the core
 * provided extractor's cannot handle some data. It will be up to the plugin to create a
 * new Provider if needed, and put this contribution under it. This gives you control over 
 * what kind of identifiers are used to cause your extractor to be used. The implementation 
 * of this interface will add the appropriate extractor to the given CompoundDataExtractor
 * 
 * When providing a contribution the key to look up the correct extractor (see implementor 
 * of IDataExtractorProvider) is simply the contribution key in the extension XML
 */
public interface IDataExtractorContribution {

	/**
	 * Initialize the given CompoundDataExtractor for use with the event
	 * 
	 * This method allows addition of data extractors to an already obtained 
	 * CompoundDataExtractor
	 * 
	 * @param manager the DataExtractionManager that will obtain extractors
	 * @param extractor the extractor to add the contribution to
	 * @param event the TraceEvent that is requesting an extractor
	 * @see DataExtractionManager
	 */
	public void initializeDataExtractor(DataExtractionManager manager, CompoundDataExtractor extractor, TraceEvent event);
}
