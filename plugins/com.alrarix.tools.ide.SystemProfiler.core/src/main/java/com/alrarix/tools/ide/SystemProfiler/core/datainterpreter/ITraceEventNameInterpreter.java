package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

/**
 * A trace event name interpreter exists on a per platform basis and knows how 
 * to convert class and event ids into string values.
 */
public interface ITraceEventNameInterpreter {
	/**
	 * Class name for the class field packed into a raw trace event header.
	 */
	public String getClassStringFromHeader (int eventTraceHeader);
	
	public String getClassString (TraceEvent event); 
	
	/**
	 * Class name for a numeric class id.
	 */
	public String getClassString (int classId);
	
	/**
	 * Get the event name given an event's trace header
	 * @param eventTraceHeader
	 * @return
	 */
	public String getEventStringFromHeader (int eventTraceHeader);
	
	/**
	 * Get the event name given a trace event
	 * @param event
	 * @return
	 */
	public String getEventString (TraceEvent event);
	
	/**
	 * Get the event name given a class/event
	 * @param classId
	 * @param eventId
	 * @return
	 */
	public String getEventString (int classId, int eventId);

	/**
	 * Get the class ID given the class Name
	 * 
	 * @param className
	 * @return -1 on failure; classId on success
	 */
	public int getClassId (String className);

	/**
	 * @param className
	 * @param eventName
	 * @return -1 on failure; eventId on success
	 */
	public int getEventId (String className, String eventName);
}
