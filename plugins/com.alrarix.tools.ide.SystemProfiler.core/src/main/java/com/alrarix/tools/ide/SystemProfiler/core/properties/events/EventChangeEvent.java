/*
 * Wraps a QPropertiesChangeEvent with the name and id of the event whose properties changed; the
 * copy constructor passes the source to the base constructor and copies both fields.
 */
package com.alrarix.tools.ide.SystemProfiler.core.properties.events;

import com.alrarix.tools.ide.SystemProfiler.core.properties.QPropertiesChangeEvent;

/**
 * EventChangeEvent
 */
public class EventChangeEvent extends QPropertiesChangeEvent 
{
	/**
	 * EventName
	 */
	public String EventName;
	/**
	 * EventId
	 */
	public int EventId;
	/**
	 * Constructor
	 */
	public EventChangeEvent(String eventName, int eventId, QPropertiesChangeEvent event)
	{
		super(event);
		EventName = eventName;
		EventId = eventId;
	}
	/**
	 * Constructor
	 */
	public EventChangeEvent(EventChangeEvent event)
	{
		super(event);
		EventName = event.EventName;
		EventId = event.EventId;
	}
}
