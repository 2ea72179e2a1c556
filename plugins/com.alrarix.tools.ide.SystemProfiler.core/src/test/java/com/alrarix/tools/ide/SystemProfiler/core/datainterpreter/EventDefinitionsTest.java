/*
 * Loads the event definitions XML into a fresh container before each test, then checks the class
 * and event name lookups and the decoding of payload fields. It also checks the conversion of
 * old-style format strings and how slog2 packets are formatted. The byte buffers are built by
 * hand, so each field's offset is fixed by the test.
 */
package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.builtin.PropertiesEventDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.builtin.Slog2FAParser;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;

import org.eclipse.core.runtime.Path;
import org.junit.Before;
import org.junit.Test;

/**
 * Event names and payload formats come from the shipped eventdefinitions.xml.
 */
public class EventDefinitionsTest {

	EventPropertiesContainer container;

	@Before
	public void load() {
		container = new EventPropertiesContainer();
		// The XML path is resolved against the working directory, so these tests must run from the
		// plugin folder.
		new EventDataDefinitionPropertyContribution().fillEventList(container, false,
				new Path(new java.io.File("src/main/resources/eventdefinitions.xml").getAbsolutePath()));
	}

	/**
	 * Packs each int as four little-endian bytes, so le(100, 1) gives 100,0,0,0,1,0,0,0.
	 */
	static byte[] le(int... words) {
		byte[] b = new byte[words.length * 4];
		for (int i = 0; i < words.length; i++)
			for (int j = 0; j < 4; j++)
				b[i * 4 + j] = (byte) (words[i] >> (8 * j));
		return b;
	}

	@Test
	public void namesAndPayloadOfThreadNameEvent() {
		NeutrinoTraceEventNameInterpreter names = new NeutrinoTraceEventNameInterpreter(container);
		assertEquals("Process and Thread", names.getClassString(4));
		assertEquals("Thread Name", names.getEventString(4, 320));
		assertEquals(320, names.getEventId("Process and Thread", "Thread Name"));

		// Bytes 0-7 hold the words 100 and 1, and bytes 8-11 hold "main". The last four bytes stay
		// zero.
		byte[] payload = new byte[16];
		System.arraycopy(le(100, 1), 0, payload, 0, 8);
		System.arraycopy("main".getBytes(), 0, payload, 8, 4);
		PropertiesEventDataExtractor extractor = new PropertiesEventDataExtractor(container, 4, 320, null);
		assertEquals(100L, extractor.getDataResult("pid", payload, 0, true).getData());
		assertEquals("main", extractor.getDataResult("name", payload, 0, true).getData());
	}

	@Test
	public void lowerCaseFieldsAreDecodedOnlyFromWidePayloads() {
		PropertiesEventDataExtractor running = new PropertiesEventDataExtractor(container, 4, 1, null);
		assertEquals(7L, running.getDataResult("tid", le(100, 7), 0, true).getData());
		// The same event yields no priority from two words, but from six words it reads the third
		// word, 10.
		assertNull(running.getDataResult("priority", le(100, 7), 0, true));
		assertEquals(10L, running.getDataResult("priority", le(100, 7, 10, 2, 0, 0), 0, true).getData());
	}

	@Test
	public void oldFormatStringsConvert() {
		assertArrayEquals(new String[] { "%4u1x pid", "%4u1x pid %1s0 name" },
				PropertiesEventDataExtractor.convertOriginalFormatToFormattedString("%X pid %s name"));
		// A null format gives two empty strings, not null.
		assertArrayEquals(new String[] { "", "" },
				PropertiesEventDataExtractor.convertOriginalFormatToFormattedString(null));
	}

	@Test
	public void fieldAfterVariableStringFollowsTheString() {
		// pid takes bytes 0-3, and "ab" with its zero ends at byte 6. So tid is read from offset
		// 7, and its position follows the string's length.
		byte[] payload = { 1, 0, 0, 0, 'a', 'b', 0, 7, 0, 0, 0 };
		StringFormatDataExtractor extractor = new StringFormatDataExtractor("%4u1 pid %1s0 name %4u1 tid");
		assertEquals(7L, extractor.getDataResult("tid", payload, 0, true).getData());
	}

	@Test
	public void slog2LongArgumentsPrintAsNumbers() {
		// header, "a=%ld b=%lld\0", then a 4-byte 5 and an 8-byte -3, each after its size word
		byte[] packet = new byte[16 + 14 + 6 + 10];
		System.arraycopy("a=%ld b=%lld".getBytes(), 0, packet, 16, 12);
		packet[30] = 4;
		packet[32] = 5;
		packet[36] = 8;
		// Filling with -1 and then setting the low byte to -3 writes -3 as an eight-byte
		// little-endian value.
		java.util.Arrays.fill(packet, 38, 46, (byte) -1);
		packet[38] = -3;
		assertEquals("a=5 b=-3", new Slog2FAParser(true).parseFA(packet, true));
	}

	@Test
	public void slog2StarPrecisionTakesItsOwnArgument() {
		// header, "%.*s!\0", then a 4-byte 2 and the 3-byte string "abc", each after its size word
		byte[] packet = new byte[16 + 6 + 6 + 5];
		System.arraycopy("%.*s!".getBytes(), 0, packet, 16, 5);
		packet[22] = 4;
		packet[24] = 2;
		packet[28] = 3;
		System.arraycopy("abc".getBytes(), 0, packet, 30, 3);
		// The size-4 argument 2 is taken as the precision, so "abc" prints as "ab".
		assertEquals("ab!", new Slog2FAParser(true).parseFA(packet, true));
	}
}
