/*
 * Loads the predefined extended event definitions and checks that they hold one entry, keyed by
 * the combined class 5 and event 15 ids, with three extractors. The first extractor reads kind
 * from a sample payload, with a trace event as its context. The other two declare frequency and
 * mode as type 2. A second case shows that a non-numeric offset makes parseDocument throw.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.datainterpreter;

import static org.junit.Assert.assertEquals;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IContextDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractor;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The predefined extended event definitions shipped with the plug-in.
 */
public class ExtendedDefinitionsTest {

	@Test
	public void powerEventsAreDefined() throws Exception {
		Map<Integer, List<IDataExtractor>> extractors;
		// The stream is closed once parsing ends; the path is relative to the working directory.
		try (InputStream in = new FileInputStream("src/main/resources/storage/extended_event_definitions.xml")) {
			extractors = ExtendedEventDataExtractorUtil.parseDocument(in);
		}
		List<IDataExtractor> power = extractors.get(ExtendedEventDataExtractorUtil.combineIds(5, 15));
		assertEquals(1, extractors.size());
		assertEquals(3, power.size());
		// frequency change: kind 0, frequency 800, reason 1, cpu 0
		byte[] data = { 0, 0, 0, 0, 32, 3, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0 };
		TraceEvent event = new TraceEvent(5, 15, 0, 1000, 0, data, true, null, null);
		// The first extractor must be an IContextDataExtractor, otherwise the cast throws.
		assertEquals(0L, ((IContextDataExtractor) power.get(0)).getDataResult("kind", data, 0, true, event).getData());
		assertEquals(2, power.get(1).getDataDefinition("frequency").getType());
		assertEquals(2, power.get(2).getDataDefinition("mode").getType());
	}

	@Test(expected = NumberFormatException.class)
	public void badOffsetStopsTheParse() throws Exception {
		// Offset "four" is not a number, so the NumberFormatException escapes parseDocument rather
		// than the entry being skipped.
		ExtendedEventDataExtractorUtil.parseDocument(new ByteArrayInputStream(
				"<d><datakey format=\"%4u1d x\" offset=\"four\"><event class=\"6\" id=\"1\"/></datakey></d>".getBytes()));
	}
}
