package com.alrarix.tools.ide.SystemProfiler.core.parser;

/**
 * This interface exposes all of the event types recognized and provides methods for getting names of event components.
 */
public interface ITraceEventRegistry {
	/**
	 * Returns the type object for all of the recognized event types.
	 */
	public Iterable<? extends ITraceEventType> getEventTypes();
	/**
	 * Get the name of the event class with the specified id.
	 * @param classId
	 * @return name of the event class or null if the class is unrecognized
	 */
	public String getEventClassName(int classId);
	
	/**
	 * Get the name of the event type with the given ids. 
	 * @param classId
	 * @param eventId
	 * @return name of the event type or null if class or eventId are unrecognized.
	 */
	public String getEventTypeName(int classId, int eventId);
	
	/**
	 * Get the id of the event class with the given name
	 * @param className
	 * @return the id of the class or -1 if the name is invalid
	 */
	public int getClassId(String className);
	
	/**
	 * Get the id of the event type within a class with the given name. className and eventName are both required
	 * because it's possible for two events in different classes to have the same name. 
	 * @param className
	 * @param eventName
	 * @return the id of the event type or -1 if className or eventName are invalid.
	 */
	public int getEventId(String className, String eventName);
}
