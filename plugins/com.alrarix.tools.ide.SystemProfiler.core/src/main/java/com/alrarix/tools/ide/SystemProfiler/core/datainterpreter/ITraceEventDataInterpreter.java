package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

import java.util.Properties;

/**
 * Turns the raw data of trace events into named key/value data, for the class and code pairs it
 * reports through canInterpret and getInterpretedEvents.
 */
public interface ITraceEventDataInterpreter {
	/**
	 * Can the indicated events be interpreted by this interpreter?
	 */
	public boolean canInterpret(int eventClass, int eventCode);
	
	/**
	 * Return a list of all interpretable event codes (class + code)
	 */
	public int[] getInterpretedEvents();
	
	/**
	 * Get a user understandable event name
	 * 
	 * @return String event name
	 */
	public String getEventString(int eventClass, int eventCode);

	/**
	 * Return the keys that the interpreter knows about
	 */
	public String[] getEventKeys(int eventClass, int eventCode);
	
	/**
	 * Return all interpreted key/values data in a Properties object
	 */
	public Properties getInterpretedValues(TraceEvent event);
	
	/**
	 * A user presentable string giving the interpreted event data.
	 */
	public String getInterpretedString(TraceEvent event);
}
