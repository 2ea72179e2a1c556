/*
 * Checked exception recording the process id, thread id and raw event text of an event that failed
 * to parse.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino;

public class EventParserException extends Exception {

	private static final long serialVersionUID = 1L;

	protected long fPid;

	protected int fTid;	

	protected String fEventData;

	/**
	 * The event text itself becomes the exception message.
	 */
	EventParserException(long pid, int tid, String eventData, Throwable cause) {
		super(eventData, cause);
		fPid = pid;
		fTid = tid;
		fEventData = eventData;
	}

	/**
	 * Message and event text are joined with a colon, so "bad" and "x" give "bad:x".
	 */
	EventParserException(long pid, int tid, String eventData, String message) {
		super(message + ":" + eventData);
		fPid = pid;
		fTid = tid;
		fEventData = eventData;
	}

	public long getPid() {
		return fPid;
	}
	
	public int getTid() {
		return fTid;
	}
	
	public String getEventData() {
		return fEventData;
	}
}
