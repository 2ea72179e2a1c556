/*
 * Holds one trace event type's class id, event id and name, set in the constructor and returned
 * unchanged by the three ITraceEventType getters.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.parser.ITraceEventType;

public class TraceloggerEventType implements ITraceEventType {

	private int classId;
	private int eventId;
	private String name;
	
	/**
	 * Stores the arguments without checks, so a null name or any int id, negative included, is
	 * kept and handed back as is.
	 */
	public TraceloggerEventType(int classId, int eventId, String name) {
		this.classId = classId;
		this.eventId = eventId;
		this.name = name;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.parser.ITraceEventType#getClassId()
	 */
	public int getClassId() {
		return classId;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.parser.ITraceEventType#getEventId()
	 */
	public int getEventId() {
		return eventId;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.parser.ITraceEventType#getName()
	 */
	public String getName() {
		return name;
	}

}
