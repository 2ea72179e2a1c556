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
		// The cast throws ClassCastException unless the properties passed in are CPUProperties.
		CPUProperties p = (CPUProperties)(Object)properties;
		// Only CPUs 0 through 7 get a Visible flag, shown by default.
		for (int i = 0; i < 8; i++) {
			p.getCPU(i).addProperty(VISIBLE, true, true);
		}
	}
}
