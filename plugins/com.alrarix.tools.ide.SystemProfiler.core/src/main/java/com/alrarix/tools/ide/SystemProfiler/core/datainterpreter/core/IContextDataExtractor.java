package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

/**
 * Extends the IDataExtractor to add a context to getDataResult() that can be used for decoding.
 * 
 *
 */
public interface IContextDataExtractor extends IDataExtractor {

	/**
	 * Retrieves the specific data item being requested, and uses event as context to decode the data.
	 * 
	 * @param key a
	 *            unique key to identify a data item
	 * @param eventData the byte array that contains the data
	 * @param zeroOffset the offset within the data where the extraction should start
	 * @param isle true if little endian, false if big endian
	 * @param event context used to decode the data.
	 * @return is an IDataResult containing the extracted data
	 */
	public IDataResult getDataResult(String key, byte[] eventData,
			int zeroOffset, boolean isle, TraceEvent event);
}
