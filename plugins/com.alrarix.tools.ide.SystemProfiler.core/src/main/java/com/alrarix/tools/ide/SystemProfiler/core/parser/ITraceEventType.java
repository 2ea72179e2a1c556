package com.alrarix.tools.ide.SystemProfiler.core.parser;

/**
 * Provides meta data about an event type. 
 */
public interface ITraceEventType {
	/**
	 * 
	 * @return the id of this event type
	 */
	public int getEventId();
	
	/**
	 * 
	 * @return the class id of this event
	 */
	public int getClassId();
	
	/**
	 * 
	 * @return a human readable name of the event type
	 */
	public String getName();
}
