/*
 * Registers two bounded integer parser settings, the cache line size and the total cache line
 * count, and resets both to the same starting values.
 */
package com.alrarix.tools.ide.SystemProfiler.core.properties;

public class ParserProperties extends SystemProfilerProperties {
	
	public static final String PROPERTIES_ID = "com.alrarix.tools.ide.SystemProfiler.core.properties.parser";	//$NON-NLS-1$
	
	public static final String CACHE_LINE_SIZE = "Cache line size";	//$NON-NLS-1$
	public static final String CACHE_LINE_MAX = "Total cache line";	//$NON-NLS-1$
		
	public void initialize() {
		addProperty(CACHE_LINE_SIZE,new QInteger(40000,1000,100000),true);
		addProperty(CACHE_LINE_MAX,new QInteger(100,5,5000),true);
	}

	public void loadDefaults() {
		// Uses the same numbers as initialize, so a reset restores each setting's starting value
		// and its limits.
		setPropertyData(CACHE_LINE_SIZE,new QInteger(40000,1000,100000));
		setPropertyData(CACHE_LINE_MAX,new QInteger(100,5,5000));
	}
}
