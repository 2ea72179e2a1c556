/*
 * Reports a change in a coverage collection session. The session is the event source, an int code
 * says whether its state, its session or its comment changed, and an optional Throwable carries a
 * failure.
 */
package com.alrarix.tools.ide.coverage.core;

import java.util.EventObject;

public class CoverageCollectionEvent extends EventObject {
	private int type;
	private Throwable exception;

	public static final int STATE_CHANGED 	 = 1;
	public static final int SESSION_CHANGED  = 2;
	public static final int COMMENT_CHANGED  = 3;
  	
	public CoverageCollectionEvent(ICoverageCollectionSession source, int type) {
		super(source);
		this.type=type;
	}
	/**
	 * Chains to the two-argument form, so the exception is set after source and type; events built
	 * without it report a null exception.
	 */
	public CoverageCollectionEvent(ICoverageCollectionSession source, int type, Throwable e) {
		this(source,type);
		this.exception=e;
	}

	/**
	 * Returns the type.
	 * @return int
	 */
	public int getType() {
		return type;
	}

	/**
	 * Returns the exception.
	 * @return Throwable
	 */
	public Throwable getException() {
		return exception;
	}
	public String toString(){
		StringBuffer str = new StringBuffer();
		// A type outside the three codes adds no banner, so the text then starts with the newline.
		switch(type){
			case STATE_CHANGED:
				str.append("---STATE_CHANGED---");
				break;
			case SESSION_CHANGED:
				str.append("---SESSION_CHANGED---");
				break;
			case COMMENT_CHANGED:
				str.append("---COMMENT_CHANGED---");
				break;
		}
		str.append("\n");
		str.append(source.toString());
		return str.toString();
	}
}
