package com.alrarix.tools.ide.SystemProfiler.core.properties.events;

import com.alrarix.tools.ide.SystemProfiler.core.properties.QPropertiesChangeEvent;

/**
 * EventsChangeEvent
 */
public class EventsChangeEvent extends ClassChangeEvent 
{
	/**
	 * EventsName
	 */
	public String EventsName;

	/**
	 * Constructor for a change of the container's own properties: no class, so ClassId is -1.
	 */
	public EventsChangeEvent(String eventsName, QPropertiesChangeEvent event)
	{
		super(null, -1, event);
		EventsName = eventsName;
	}
	/**
	 * Constructor for a change of one of the container's classes.
	 */
	public EventsChangeEvent(String eventsName, ClassChangeEvent event)
	{
		super(event);
		EventsName = eventsName;
	}
}
