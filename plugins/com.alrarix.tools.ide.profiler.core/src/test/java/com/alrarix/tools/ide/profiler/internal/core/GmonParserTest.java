/*
 * Runs GmonParser over two test resources and checks what it reports through a recording
 * IProfilerInput: profiler parameters, sample records and arc records. The parse helper turns a
 * classpath resource into a file path and calls run() directly. It then asserts that finished()
 * was called before any test looks at the data. Each test reads the collected lists in the order
 * the parser delivered them.
 */
package com.alrarix.tools.ide.profiler.internal.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Reads small 32-bit little-endian gmon files in both layouts the parser knows.
 */
public class GmonParserTest {

	/**
	 * Parameters go into a map, so a repeated key keeps only its last value. Samples and arcs are
	 * appended in delivery order across all calls. update, sampleOverflow and reportException do
	 * nothing, so a test fails only on a missing finished flag or on wrong data.
	 */
	static class Input implements IProfilerInput {
		Map<String, String> params = new HashMap<String, String>();
		List<SampleRec> samples = new ArrayList<SampleRec>();
		List<ArcRec> arcs = new ArrayList<ArcRec>();
		boolean finished;

		public void addProfilerParams(String key, String value) { params.put(key, value); }
		public void addSamples(SampleRec[] s) { for (SampleRec r : s) samples.add(r); }
		public void addArcs(ArcRec[] a) { for (ArcRec r : a) arcs.add(r); }
		public void update() {}
		public void finished() { finished = true; }
		public void sampleOverflow() {}
		public void reportException(Exception e) {}
	}

	private static Input parse(String name) throws Exception {
		Input input = new Input();
		// A missing resource gives null from getResource, so the test fails here with a
		// NullPointerException before the parser runs.
		String file = new File(GmonParserTest.class.getResource("/" + name).toURI()).getPath();
		new GmonParser(new String[] { file }, true, input).run();
		// This is checked first, so a parse that stops early fails here rather than in a data
		// assertion.
		assertTrue(input.finished);
		return input;
	}

	@Test
	public void bsdLayoutGivesBinSamplesArcsAndRate() throws Exception {
		Input input = parse("gmon.out");
		assertEquals("100", input.params.get("sample_rate"));
		// four bins over 0x1000..0x1010: empty bins are skipped, the scale is 4 bytes a bin
		assertEquals(2, input.samples.size());
		// A worked example of the scale: 0x1004 is the second bin, 0x1000 + 1 * 4, and 0x100c is
		// the fourth, 0x1000 + 3 * 4.
		assertEquals(0x1004L, input.samples.get(0).getAddress().getValue().longValue());
		assertEquals(3, input.samples.get(0).getCount());
		assertEquals(0x100cL, input.samples.get(1).getAddress().getValue().longValue());
		assertEquals(5, input.samples.get(1).getCount());
		// the arcs run to the end of the file, each one from, self, count
		assertEquals(2, input.arcs.size());
		// This checks the second arc, so the test also depends on the parser reporting arcs in
		// file order.
		ArcRec arc = input.arcs.get(1);
		assertEquals(0x100cL, arc.getFrom().getValue().longValue());
		assertEquals(0x1004L, arc.getSelf().getValue().longValue());
		assertEquals(7, arc.getCount());
		// arcs and samples of the same thread carry the same tid
		assertEquals(input.samples.get(0).getTid(), arc.getTid());
	}

	@Test
	public void gnuV1LayoutReadsTaggedRecords() throws Exception {
		Input input = parse("gmon-v1.out");
		// The BSD file gave 100 and this layout gives 1000, so the rate is read from each file.
		assertEquals("1000", input.params.get("sample_rate"));
		assertEquals(2, input.samples.size());
		assertEquals(0x2000L, input.samples.get(0).getAddress().getValue().longValue());
		assertEquals(0x2018L, input.samples.get(1).getAddress().getValue().longValue());
		assertEquals(9, input.samples.get(1).getCount());
		assertEquals(1, input.arcs.size());
		assertEquals(0x2018L, input.arcs.get(0).getSelf().getValue().longValue());
		assertEquals(4, input.arcs.get(0).getCount());
	}
}
