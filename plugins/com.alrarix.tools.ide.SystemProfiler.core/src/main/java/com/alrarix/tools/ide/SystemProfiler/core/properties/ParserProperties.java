package com.alrarix.tools.ide.SystemProfiler.core.properties;

public class ParserProperties extends SystemProfilerProperties
{
    static public final String PROPERTIES_ID =  "com.alrarix.tools.ide.SystemProfiler.core.properties.parser";
    // TODO: move to NLS messages
	static public final String CACHE_LINE_SIZE = "Cache line size";
	static public final String CACHE_LINE_MAX = "Total cache line";
	
	
	public ParserProperties()
	{
		super();
	}
	
	/**
	 * Initialize all the properties
	 */
	public void initialize()
	{
		// The literal keys match CACHE_LINE_SIZE and CACHE_LINE_MAX. The values must equal those
		// in loadDefaults, or a reset would give different settings from a fresh start.
		addProperty( "Cache line size", new QInteger(40000, 1000, 100000), true);
		addProperty( "Total cache line", new QInteger(200, 5, 5000), true);
	}
	
	/**
	 * load the default properties for the application
	 * TODO: FIGURE OUT WHAT SHOULD ACTUALLY GO INTO HERE
	 */
	public void loadDefaults( )
	{
		// The same keys and values as initialize. Keep the two in step.
		setPropertyData( "Cache line size", new QInteger(40000, 1000, 100000));
		setPropertyData( "Total cache line", new QInteger(200, 5, 5000));
	}
	
}
