/*
 * Checks that the mudflap log parser fills a MudlfapAggregator with violations and parse errors.
 * One test parses a whole log resource through parseStream, and two feed text in chunks through
 * parseBuffer. Each test reads its results back from the aggregator after parsing.
 */
package com.alrarix.tools.ide.mudflap.core.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alrarix.tools.ide.mudflap.core.model.IMudflapViolation;

import java.io.InputStream;

import org.junit.Test;

public class MudflapParserTest {

	// The log parser builds the violations model
	@Test
	public void parsesViolationAndReportsMalformedEntry() throws Exception {
		MudlfapAggregator aggregator = new MudlfapAggregator();
		try (InputStream in = getClass().getResourceAsStream("/mudflap.log")) {
			MudflapParser.parseStream(aggregator, in);
		}
		// the second record has an unknown check type: reported with its line, parsing goes on
		ParseError error = (ParseError) aggregator.getParseErrors().iterator().next();
		assertTrue(error.getMessage().contains("check/bogus"));
		// The error keeps the log line of the bad record, here 12, so a user can find it in the
		// file.
		assertEquals(12, error.getLine());

		// Violation 1 is looked up by its number, so the test does not depend on the order the
		// aggregator returns violations in.
		IMudflapViolation first = null;
		for (Object o : aggregator.getViolations()) {
			IMudflapViolation v = (IMudflapViolation) o;
			if (v.getNumber() == 1) {
				first = v;
			}
		}
		assertEquals(IMudflapViolation.TYPE_WRITE, first.getType());
		// The ptr field is read as hexadecimal into a long: 0x804a008.
		assertEquals(0x804a008L, first.getPointer());
		assertEquals(44, first.getSize());
		assertEquals("main.c", first.getSourceFile());
		assertEquals(12, first.getSourceLine());
		assertEquals("1", first.getThreadName());
		// One nearby object is attached to the violation, taken from the object records that
		// follow it.
		assertEquals(1, first.getNearByObjects().length);
	}

	@Test
	public void parseBufferKeepsPartialLineUntilCompleted() {
		MudlfapAggregator aggregator = new MudlfapAggregator();
		MudflapParser parser = new MudflapParser(aggregator, null);
		// This chunk ends in the middle of "size", and the rest of it arrives with the next call.
		parser.parseBuffer("mudflap violation 3 (check/read): time=1.5 ptr=0x10 si");
		// "si" and "ze=8" must be joined into size=8 before the line is parsed, so the parser has
		// to hold the unfinished line between calls.
		parser.parseBuffer("ze=8\npc=0x20 location=`a.c:3 (f)'\nnumber of nearby objects: 0\n");
		// A single error here would mean the two halves were parsed as separate, broken lines.
		assertEquals(0, aggregator.getParseErrors().size());
		IMudflapViolation v = (IMudflapViolation) aggregator.getViolations().iterator().next();
		assertEquals(IMudflapViolation.TYPE_READ, v.getType());
		assertEquals(8, v.getSize());
	}

	@Test
	public void leakedObjectAfterAViolationHasNoCheckedRange() {
		MudlfapAggregator aggregator = new MudlfapAggregator();
		MudflapParser parser = new MudflapParser(aggregator, null);
		// The violation's nearby object reports a checked region ending 4B after. The leak record
		// that follows has no such line.
		parser.parseBuffer("mudflap violation 1 (check/write): time=1.5 ptr=0x10 size=4\npc=0x20 location=`a.c:3 (f)'\n"
				+ "Nearby object 1: checked region begins 0B into and ends 4B after\nmudflap object 0x10: name=`malloc region'\n"
				+ "bounds=[0x10,0x1f] size=16 area=heap check=0r/1w liveness=1\nnumber of nearby objects: 1\n"
				+ "Leaked object 2:\nmudflap object 0x40: name=`malloc region'\n"
				+ "bounds=[0x40,0x4f] size=16 area=heap check=0r/0w liveness=0\nalloc time=1.0 pc=0x30 thread=1\n"
				+ "number of leaked objects: 1\n");
		assertEquals(0, aggregator.getParseErrors().size());
		for (Object o : aggregator.getViolations()) {
			IMudflapViolation v = (IMudflapViolation) o;
			if (v.getType() == IMudflapViolation.TYPE_LEAK) {
				// The leak's object must read 0 for both ends and must not take over the range
				// seen for the violation.
				assertEquals(0, v.getNearByObjects()[0].getRangeStart());
				assertEquals(0, v.getNearByObjects()[0].getRangeEnd());
				return;
			}
		}
		// Reached only when no parsed record has TYPE_LEAK.
		fail("no leak");
	}
}
