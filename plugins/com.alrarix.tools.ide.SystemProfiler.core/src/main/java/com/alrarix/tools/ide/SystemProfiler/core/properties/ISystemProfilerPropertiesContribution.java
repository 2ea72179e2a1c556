package com.alrarix.tools.ide.SystemProfiler.core.properties;

/**
 * Interface implemented by any class that wants to contribute any properties
 * to the System Profiler
 */
public interface ISystemProfilerPropertiesContribution {
	
	/**
	 * Load the contributed properties for one of the executions
	 * @param a SystemProfilerProperties object in which to add the contributions
	 */
	public void contribute( SystemProfilerProperties profProps);
	
	/**
	 * Load the contributed defaults properties for one of the execution instances
	 * @param a SystemProfilerProperties object in which to add the contributions
	 */
	public void loadDefaults( SystemProfilerProperties properties );
	
}
