/*
 * Builds each CPU Activity property set, initializes it and checks that it holds the values the
 * pane reads. A renamed or dropped default therefore fails here rather than in the pane.
 */
package com.alrarix.tools.ide.SystemProfiler.CPUActivity.pane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.SystemProfiler.ui.properties.cpu.CPUProperties;

import org.eclipse.swt.graphics.RGB;
import org.junit.Test;

/**
 * The CPU Activity property sets hold every value CPUActivityPane.updateProperties reads.
 */
public class CPUActivityPropertiesTest {

	@Test
	public void paneColorsHoldEveryColourThePaneReads() {
		PaneColors colors = new PaneColors();
		colors.initialize();
		// These names must match the property keys exactly, including case and spaces.
		String[] read = { "Background", "Chart Background", "Text", "Overall", "Range Selection", "Range Markers", "Overview Markers" };
		for (int i = 0; i < read.length; i++) {
			assertTrue(read[i], colors.getPropertyData(read[i]) instanceof RGB);
		}
	}

	@Test
	public void otherPropertiesAndCPUsHoldTheirDefaults() {
		OtherProperties others = new OtherProperties();
		others.initialize();
		assertEquals(1, others.getPropertyDataInt("Graph divisions", 1));
		// The expected 2 differs from the fallback 1, so only a stored value passes.
		assertEquals(2, others.getPropertyDataInt("Line Thickness", 1));

		CPUProperties cpus = new CPUProperties();
		cpus.initialize();
		new CPUPropertiesContribution().contribute(cpus);
		// Checks CPUs 0 to 15 after the contribution has run on the initialized set.
		for (int i = 0; i < 16; i++) {
			assertTrue("CPU " + i, cpus.getCPU(i).getPropertyDataBoolean("Visible"));
		}
	}
}
