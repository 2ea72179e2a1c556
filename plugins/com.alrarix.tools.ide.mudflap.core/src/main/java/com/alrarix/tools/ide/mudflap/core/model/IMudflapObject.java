/*
 * Describes a memory object reported with a violation: its id, address bounds, size, allocation
 * and deallocation backtraces, name, memory area and checked range.
 */
package com.alrarix.tools.ide.mudflap.core.model;

public interface IMudflapObject extends ISourceLocation {
	public static final String AREA_STACK = "stack";
	public static final String AREA_HEAP = "heap";
	public static final String AREA_STATIC = "static";

	public long getId();
	public long getPointerStart();
	public long getPointerEnd();

	public long getSize();

	public IBacktrace getAllocBacktrace();
	public IBacktrace getDeallocBacktrace();

	public String getName();

	public String getArea();

	/**
	 * Offsets that MudflapParser derives from the nearby-object line: negative means before the
	 * object start.
	 */
	public int getRangeStart();
	public int getRangeEnd();

	public boolean isDead();
	

}
