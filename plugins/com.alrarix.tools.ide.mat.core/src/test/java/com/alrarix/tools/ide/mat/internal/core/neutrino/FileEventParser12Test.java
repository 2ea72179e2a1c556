/*
 * Feeds trace text to FileEventParser12, QConnEventParser11, QConnEventParser12 and EventParser13,
 * collects what their listeners receive, and checks the parsed fields. Some tests read classpath
 * resources through read, and others pass single lines or a StringReader. find picks the first
 * event of a type, so checks don't depend on where other events fall.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.alrarix.tools.ide.mat.core.collection.IMemoryBandsEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryBinsEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryErrorEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryTraceEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryUsageEvent;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FileEventParser12Test {

	private List<IMemoryEvent> read(String resource) throws Exception {
		List<IMemoryEvent> events = new ArrayList<IMemoryEvent>();
		FileEventParser12 parser = new FileEventParser12();
		parser.addEventListener(events::add);
		// The leading slash makes the name resolve from the classpath root. The reader is closed
		// even when processReader throws, and parser exceptions reach the caller.
		try (Reader in = new InputStreamReader(getClass().getResourceAsStream(resource))) {
			parser.processReader(in);
		}
		return events;
	}

	@Test
	public void readsStreamStartAndTraceEvents() throws Exception {
		List<IMemoryEvent> events = read("/traces.rmat");
		// stream start (pid 0x1f4), then each trace once the next one begins
		assertEquals(500, events.get(0).getPID());
		IMemoryTraceEvent alloc = (IMemoryTraceEvent) events.get(1);
		// The first trace is expected as kind 1 with 16 bytes requested but 24 allocated, and the
		// next one as kind 3.
		assertEquals(1, alloc.getTraceKind());
		assertEquals(16, alloc.getRequestedSize());
		assertEquals(24, alloc.getAllocatedSize());
		assertEquals(99, alloc.getTimeStamp());
		IMemoryTraceEvent free = (IMemoryTraceEvent) events.get(2);
		assertEquals(3, free.getTraceKind());
		assertEquals(1, free.getTID());
	}

	@Test
	public void readsHeapSnapshotsUsageAndErrors() throws Exception {
		List<IMemoryEvent> events = read("/memtrace.rmat");
		// find returns only the first event of each type, so only the first bins, bands, usage and
		// error events in the file are checked.
		IMemoryBinsEvent bins = find(events, IMemoryBinsEvent.class);
		assertEquals(2, bins.getBins().length);
		assertEquals(32, bins.getBins()[1].size);
		assertEquals(1, bins.getBins()[1].nAllocate);
		assertEquals(130, bins.getTimeStamp());
		IMemoryBandsEvent bands = find(events, IMemoryBandsEvent.class);
		assertEquals(10, bands.getBands()[0].totalBlocks);
		assertEquals(4, bands.getBands()[0].freesBlocks);
		IMemoryUsageEvent usage = find(events, IMemoryUsageEvent.class);
		assertEquals(100, usage.getOverheadMemory());
		assertEquals(36, usage.getFreeMemory());
		assertEquals(140, usage.getTimeStamp());
		IMemoryErrorEvent leak = find(events, IMemoryErrorEvent.class);
		assertEquals(3, leak.getSeverity());
		assertEquals(500, leak.getPID());
		assertEquals(150, leak.getTimeStamp());
		assertEquals("memory leak", leak.getMessage());
	}

	/**
	 * Returns the first event that is an instance of type. fail throws AssertionError, so the null
	 * return after it is never reached.
	 */
	private static <T> T find(List<IMemoryEvent> events, Class<T> type) {
		for (IMemoryEvent event : events)
			if (type.isInstance(event))
				return type.cast(event);
		fail("no " + type.getSimpleName());
		return null;
	}

	@Test
	public void corruptTraceFailsWithParserException() throws Exception {
		try {
			// Only EventParserException passes this test. Any other exception, or a clean parse,
			// fails it.
			read("/corrupt.rmat");
			fail("a trace line missing its fields must be rejected");
		} catch (EventParserException e) {
			// expected
		}
	}

	@Test
	public void errorDescriptionKeepsItsColons() throws Exception {
		List<IMemoryEvent> events = new ArrayList<IMemoryEvent>();
		FileEventParser12 parser = new FileEventParser12();
		parser.addEventListener(events::add);
		// The description follows the thirteenth colon, and "bad pointer: 0x9000" must come back
		// whole despite its own colon.
		parser.processReader(new StringReader("ERROR:free:0:0x9000:M:32:0:0:500:1:150:[0x8100]:A:bad pointer: 0x9000\nFINI\n"));
		assertEquals("bad pointer: 0x9000", find(events, IMemoryErrorEvent.class).getMessage());
	}

	@Test
	public void qconn11ErrorDescriptionKeepsItsColons() throws Exception {
		List<IMemoryEvent> events = new ArrayList<IMemoryEvent>();
		QConnEventParser11 parser = new QConnEventParser11();
		parser.addEventListener(events::add);
		parser.processCurrentLine("ERROR:free:0:0x9000:M:32:0:0:500:1:150:[0x8100]:A:bad pointer: 0x9000", 0);
		// The check runs after flush, so it also sees any event the parser was still holding.
		parser.flush();
		assertEquals("bad pointer: 0x9000", find(events, IMemoryErrorEvent.class).getMessage());
	}

	@Test
	public void qconn11TraceLineReadsItsOwnTid() throws Exception {
		List<IMemoryEvent> events = new ArrayList<IMemoryEvent>();
		QConnEventParser11 parser = new QConnEventParser11();
		parser.addEventListener(events::add);
		// The @ line has 1 after 500, while the + line ends in 7. Expecting 7 shows that the trace
		// takes its thread id from its own line.
		parser.processCurrentLine("@:[0x8100]:500:1:0:100", 0);
		parser.processCurrentLine("+:0x9000:32:40:500:7", 0);
		assertEquals(7, find(events, IMemoryTraceEvent.class).getTID());
	}

	@Test
	public void qconn12FourFieldTraceReadsPidTidAndTime() throws Exception {
		List<IMemoryEvent> events = new ArrayList<IMemoryEvent>();
		QConnEventParser12 parser = new QConnEventParser12();
		parser.addEventListener(events::add);
		// Per the assertions, the four fields after "+" give pid 500, tid 2, then 0, then time
		// stamp 100.
		parser.processCurrentLine("+:500:2:0:100", 0);
		IMemoryTraceEvent trace = find(events, IMemoryTraceEvent.class);
		assertEquals(500, trace.getPID());
		assertEquals(2, trace.getTID());
		assertEquals(100, trace.getTimeStamp());
	}

	@Test
	public void parser13KeepsTheRecordBeforeEndOfStream() throws Exception {
		List<IMemoryEvent> events = new ArrayList<IMemoryEvent>();
		EventParser13 parser = new EventParser13();
		parser.addEventListener(events::add);
		// The expected 16 is the usz value, not sz=32, and the event must still be delivered
		// before the end-of-stream record that follows.
		parser.processReader(new StringReader("EV={0,1,0,100,ALLOC,500,ptr={0x1000,sz=32,usz=16,id=1},loc={fn=malloc}}\n"
				+ "ENDAPPSTREAM={pid=500}\n"));
		assertEquals(16, find(events, IMemoryTraceEvent.class).getRequestedSize());
	}
}
