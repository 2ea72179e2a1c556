package com.alrarix.tools.ide.SystemProfiler.core;

/**
 * Takes part in loading a trace: notified before the load, for each
 * event, and after the load.
 */
public interface ITraceLoadParticipant {
	void beginLoad(ITraceEventProvider traceEventProvider);
	
	/**
	 * Called once for each event, after beginLoad and before finishLoad.
	 */
	void nextEvent(TraceEvent traceEvent);
	
	void finishLoad(ITraceEventProvider traceEventProvider);
}
