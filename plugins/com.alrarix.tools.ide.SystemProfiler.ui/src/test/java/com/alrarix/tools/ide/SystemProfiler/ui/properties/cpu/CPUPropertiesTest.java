package com.alrarix.tools.ide.SystemProfiler.ui.properties.cpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.eclipse.swt.graphics.RGB;
import org.junit.Test;

/**
 * The CPU property set holds every CPU that the panes and the colour contribution address
 * (ids 0 to 15), each with its own colour, and keeps them through clone and defaults.
 */
public class CPUPropertiesTest {

	static CPUProperties contributed() {
		CPUProperties properties = new CPUProperties();
		properties.initialize();
		new CPUColorsContribution().contribute(properties);
		return properties;
	}

	@Test
	public void everyCPUGetsAColour() {
		CPUProperties properties = contributed();
		for (int i = 0; i < 16; i++) {
			assertNotNull("CPU " + i, properties.getCPU(i).getPropertyData(CPUColorsContribution.CPU_COLOR));
			assertEquals("CPU " + (i + 1), properties.getCPU(i).getPropertyData(CPUProperties.CPU_NAME));
		}
	}

	@Test
	public void defaultsRestoreAnEditedColourOnTheClone() {
		CPUProperties properties = contributed();
		RGB original = (RGB) properties.getCPU(15).getPropertyData(CPUColorsContribution.CPU_COLOR);
		CPUProperties clone = (CPUProperties) properties.clone();
		clone.getCPU(15).setPropertyData(CPUColorsContribution.CPU_COLOR, new RGB(1, 2, 3));

		assertEquals(original, properties.getCPU(15).getPropertyData(CPUColorsContribution.CPU_COLOR));
		new CPUColorsContribution().loadDefaults(clone);
		assertEquals(original, clone.getCPU(15).getPropertyData(CPUColorsContribution.CPU_COLOR));
	}
}
