package com.alrarix.tools.ide.dbgmalloc.internal.core.neutrino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryActivity;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryErrorEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryTraceEvent;
import com.alrarix.tools.ide.dbgmalloc.internal.core.model.ModelManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.junit.Test;

/**
 * The event lines of the debug malloc library, as the target sends them and the events file holds
 * them, parsed into the events of a session.
 */
public class EventParserTest {

	private final List<IMemoryEvent> collected = new ArrayList<IMemoryEvent>();

	private EventParser parser(String id) {
		IAnalysisSession session = ModelManager.getDefault().createSession(id, id, 0L, 0L, null, new Path("/bin/prog"), null, null); //$NON-NLS-1$
		return new EventParser(session, 7, events -> collected.addAll(Arrays.asList(events)), e -> fail(e.toString()));
	}

	@Test
	public void traceAndErrorLines() throws Exception {
		EventParser parser = parser("qmaParse"); //$NON-NLS-1$
		for (String line : new String[] { "= Start:1.1", "@:[0x1000]", ">:0x2000:16", "<:0x2000:8", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"FATAL:strcpy:0x1010:0x2000:r:16:3:0:0:0::u:write past end: 4 bytes", "BT:@ [0x1100]", "BT:@ [0x1010]", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"LEAK:?:0x1020:0x3000:m:32:4:0:0:0:@ [0x1200:0x1210]:u:memory leak", "FINI:" }) //$NON-NLS-1$ //$NON-NLS-2$
			parser.processLine(1, 2, line);
		// events are held until flushed
		assertTrue(parser.needsFlush());
		assertTrue(collected.isEmpty());
		parser.flush();
		assertFalse(parser.needsFlush());
		assertEquals(4, collected.size());

		IMemoryTraceEvent realloc = (IMemoryTraceEvent) collected.get(0);
		assertEquals("realloc-alloc", realloc.getAllocationType()); //$NON-NLS-1$
		assertEquals(0x2000L, realloc.getPointer().getValue().longValue());
		assertEquals(16L, realloc.getActivity().getSize());
		assertEquals("prog", realloc.getEventLocation().getBinary().getName()); //$NON-NLS-1$
		assertEquals("realloc-free", collected.get(1).getAllocationType()); //$NON-NLS-1$

		// the message keeps its colons; the backtrace lines come innermost frame last
		IMemoryErrorEvent fatal = (IMemoryErrorEvent) collected.get(2);
		assertEquals("write past end: 4 bytes", fatal.getMessage()); //$NON-NLS-1$
		assertTrue(fatal.isFatal());
		assertEquals(1, fatal.getSeverity());
		assertEquals("strcpy", fatal.getTrapFunction()); //$NON-NLS-1$
		assertEquals(IMemoryActivity.OPERATION_REALLOC, fatal.getActivity().getOperation());
		assertEquals(0x1010L, fatal.getEventBacktrace()[0].getAddress().getValue().longValue());
		assertEquals(0x1100L, fatal.getEventBacktrace()[1].getAddress().getValue().longValue());
		assertEquals(0, fatal.getAllocationBacktrace().length);

		// an error ends the previous one; a trap of "?" is none
		IMemoryErrorEvent leak = (IMemoryErrorEvent) collected.get(3);
		assertEquals(2, leak.getSeverity());
		assertNull(leak.getTrapFunction());
		assertEquals(0, leak.getEventBacktrace().length);
		assertEquals(2, leak.getAllocationBacktrace().length);
		assertEquals(0x1210L, leak.getAllocationBacktrace()[1].getAddress().getValue().longValue());
	}

	@Test
	public void malformedLinesAreRefused() {
		EventParser parser = parser("qmaBad"); //$NON-NLS-1$
		for (String line : new String[] { "no event", "BT:@ [0x10]", "+:0xzz:4", "+:0x10", "@:(main+0x4)", "WARNING:free:0x1:0x2" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			try {
				parser.processLine(1, 2, line);
				fail(line);
			} catch (EventParser.EventParserException e) {
				// refused
			}
		}
		parser.flush();
		assertTrue(collected.isEmpty());
	}
}
