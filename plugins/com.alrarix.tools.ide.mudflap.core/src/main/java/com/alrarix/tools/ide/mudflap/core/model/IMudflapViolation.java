/*
 * A single mudflap report entry: a type code, number, time, pointer, size, location, nearby
 * objects, backtrace and thread.
 */
package com.alrarix.tools.ide.mudflap.core.model;

public interface IMudflapViolation extends ISourceLocation {
	static final int TYPE_WRITE = 1;
	static final int TYPE_READ = 2;
	static final int TYPE_FREE = 3;
	static final int TYPE_LEAK = 4;
	static final int TYPE_ALLOC = 5;
	static final int TYPE_WATCH = 6;
	/**
	 * The only negative type code; MudflapParser maps the text "unknown" to it.
	 */
	static final int TYPE_UNKNOWN = -1;
	static final int TYPE_UNACCESSED = 7;
	
	public int getNumber();
	
	public int getType();
	
	double getTimestamp();
	long getPointer();

	public int getSize();
	
	String getLocation();	
	
	IMudflapObject[] getNearByObjects();

	IBacktrace getBacktrace();
	
	String getThreadName();

}
