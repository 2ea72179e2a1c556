/*
 * Tags a change with the name and id of the event class it came from, on top of the event fields
 * inherited from EventChangeEvent.
 */
package com.alrarix.tools.ide.SystemProfiler.core.properties.events;

import com.alrarix.tools.ide.SystemProfiler.core.properties.QPropertiesChangeEvent;

/**
 * ClassChangeEvent
 */
public class ClassChangeEvent extends EventChangeEvent 
{
	/**
	 * ClassName
	 */
	public String ClassName;
	/**
	 * ClassId
	 */
	public int ClassId;

	/**
	 * Constructor
	 */
	public ClassChangeEvent(String className, int classId, QPropertiesChangeEvent event)
	{
		// A change to the class's own properties has no event behind it, so the event name is null
		// and the event id is -1.
		super(null, -1, event);
		ClassName = className;
		ClassId = classId;
	}
	/**
	 * Constructor
	 */
	public ClassChangeEvent(String className, int classId, EventChangeEvent event)
	{
		super(event);
		ClassName = className;
		ClassId = classId;
	}
	/**
	 * Constructor
	 */
	public ClassChangeEvent(ClassChangeEvent event)
	{
		super(event);
		ClassName = event.ClassName;
		ClassId = event.ClassId;
	}
}
