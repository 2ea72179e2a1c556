/*
 * Adds a per-CPU visibility setting: contribute treats the given properties object as
 * CPUProperties and gives each CPU entry a Visible flag, while loadDefaults does nothing.
 */
package com.alrarix.tools.ide.SystemProfiler.CPUActivity.pane;

import com.alrarix.tools.ide.SystemProfiler.core.properties.ISystemProfilerPropertiesContribution;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.ui.properties.cpu.CPUProperties;

public class CPUPropertiesContribution implements
		ISystemProfilerPropertiesContribution
{
	public static final String VISIBLE = "Visible";
	
	public void loadDefaults(SystemProfilerProperties properties) {
	}

	public void contribute(SystemProfilerProperties properties)
	{
		// contribute requires its argument to actually be a CPUProperties; any other object makes
		// this cast throw ClassCastException.
		CPUProperties p = (CPUProperties)(Object)properties;
		// Every CPU, 0 through CPUProperties.MAX_CPU - 1, gets a Visible flag, shown by default.
		for (int i = 0; i < CPUProperties.MAX_CPU; i++) {
			p.getCPU(i).addProperty(VISIBLE, true, true);
		}
	}
}
