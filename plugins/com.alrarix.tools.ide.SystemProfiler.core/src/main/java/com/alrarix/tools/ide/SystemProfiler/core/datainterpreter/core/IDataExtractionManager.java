package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

/**
 * Provides a source for data extractors given an Trace Event.
 * <p>
 * This interface may be implemented by clients.
 *
 */
public interface IDataExtractionManager {
	/**
	 * Returns an extractor that can be used to retrieve event specific Data for the given
	 * TraceEvent.
	 * <p>   
	 * @param event - An TraceEvent that has event specific data.
	 * @return an Data extractor for the given event.
	 */
	IDataExtractor getDataExtractor(TraceEvent event);
}
