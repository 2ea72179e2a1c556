package com.alrarix.tools.ide.SystemProfiler.neutrino.datainterpreter;

import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractor;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Reads an extended event definition document (datakey and eventclass entries) into data
 * extractors, the same way the extractor managers read their definition files.
 */
public class ExtendedEventDataExtractorUtil {

	/**
	 * @param istream definition document, open for reading
	 * @return extractors in document order, keyed by {@link #combineIds(int, int)}
	 * @throws Exception anything related to IO/XML issues
	 */
	public static Map<Integer, List<IDataExtractor>> parseDocument(InputStream istream) throws Exception {
		ExtendedEventDataExtractorManager.SingleDefinitionImpl definition = new ExtendedEventDataExtractorManager.SingleDefinitionImpl(null);
		definition.parseDocument(istream);
		return definition.eventExtractors;
	}

	/**
	 * Combines the class id (upper 16 bits) and the event id (lower 16 bits).
	 */
	public static int combineIds(int classId, int eventId) {
		return eventId | (classId << (Integer.SIZE / 2));
	}
}
