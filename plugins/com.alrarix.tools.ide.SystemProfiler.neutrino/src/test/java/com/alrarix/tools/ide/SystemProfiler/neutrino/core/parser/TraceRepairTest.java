/*
 * Checks trace repair on .kev files. A sample trace with its last two blocks swapped is repaired
 * into a second file, and its event header times must come out ascending and equal to the
 * original's. Two more cases hand repair a file with no trace header and one that ends inside the
 * header; both must report a failed load. times() reads the header times from the fixed 16-byte
 * blocks after the header.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.SystemProfiler.core.parser.AbstractKevTraceEventProvider;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.IntStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A kernel trace whose events are out of time order is repaired into time order.
 */
public class TraceRepairTest {

	/** sample.kev: 188 header bytes, then 20 blocks of 16 bytes. */
	static final int HEADER = 188;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Times of the event headers; follow-up blocks of multi-block events are matched by time, not place. */
	static int[] times(byte[] trace) {
		ByteBuffer b = ByteBuffer.wrap(trace).order(ByteOrder.LITTLE_ENDIAN);
		// Steps over every 16-byte block after the header, e.g. 188 + 20 * 16 bytes gives 20
		// blocks. Blocks whose first little-endian int is negative are skipped, and the int at
		// offset 4 is taken as the time.
		return IntStream.iterate(HEADER, i -> i + 16).limit((trace.length - HEADER) / 16)
				.filter(i -> b.getInt(i) >= 0).map(i -> b.getInt(i + 4)).toArray();
	}

	@Test
	public void outOfOrderEventsAreSorted() throws Exception {
		// The path is relative, so the test must run with the plug-in directory as the working
		// directory.
		byte[] trace = Files.readAllBytes(new File("src/test/resources/sample.kev").toPath());
		byte[] broken = trace.clone();
		// the two last blocks (100/2 ready, then 100/1 running) change places
		int last = trace.length - 16, before = last - 16;
		// Both copies read from the untouched trace, so the swap needs no temporary buffer.
		System.arraycopy(trace, last, broken, before, 16);
		System.arraycopy(trace, before, broken, last, 16);
		File in = tmp.newFile("broken.kev"), out = new File(tmp.getRoot(), "repaired.kev");
		Files.write(in.toPath(), broken);

		assertEquals(AbstractKevTraceEventProvider.STATUS_LOAD_OK,
				new TraceloggerTraceEventProvider().repairFile(in.getPath(), out.getPath(), null));
		int[] repaired = times(Files.readAllBytes(out.toPath()));
		int[] sorted = repaired.clone();
		Arrays.sort(sorted);
		assertArrayEquals(sorted, repaired);
		// Equal to the original's times, so repair restores the order without losing or adding
		// events.
		assertArrayEquals(times(trace), repaired);
		// The repair writes only to the output file and leaves the input as it was.
		assertArrayEquals(broken, Files.readAllBytes(in.toPath()));
	}

	@Test
	public void fileWithoutTraceHeaderFailsRepair() throws Exception {
		File in = tmp.newFile("notes.kev");
		Files.write(in.toPath(), "just some text, no trace header".getBytes());
		assertEquals(AbstractKevTraceEventProvider.STATUS_LOAD_FAILED,
				new TraceloggerTraceEventProvider().repairFile(in.getPath(), new File(tmp.getRoot(), "out.kev").getPath(), null));
	}

	/**
	 * The timeout makes a repair that never returns fail the test rather than stall it.
	 */
	@Test(timeout = 20000)
	public void fileEndingInsideTheHeaderFailsRepair() throws Exception {
		File in = tmp.newFile("cut.kev");
		// Header fields with no end of header and no event blocks after them.
		Files.write(in.toPath(), "TRACE_HEADER_BEGIN::TRACE_CPU_NUM::1TRACE_LITTLE_ENDIAN::TRUE".getBytes());
		assertEquals(AbstractKevTraceEventProvider.STATUS_LOAD_FAILED,
				new TraceloggerTraceEventProvider().repairFile(in.getPath(), new File(tmp.getRoot(), "out.kev").getPath(), null));
	}
}
