/*
 * A property set for one event, whose "Id" property holds the code given to the int constructor;
 * EventClassProperties finds its events by this Id or by "Name".
 */
package com.alrarix.tools.ide.SystemProfiler.core.properties.events;

import com.alrarix.tools.ide.SystemProfiler.core.properties.QProperties;

/**
 * EventProperties
 */
public class EventProperties extends QProperties
{
/* Defined Property Names */
	public final static String PROP_NAME = "Name";
	public final static String PROP_ID = "Id";

	/**
	 * Constructor
	 */
	public EventProperties(int event_code)
	{
		this();
		addProperty(PROP_ID, event_code, false);
	}
	/**
	 * Default constructor
	 */
	public EventProperties()
	{
		super();
	}

}
