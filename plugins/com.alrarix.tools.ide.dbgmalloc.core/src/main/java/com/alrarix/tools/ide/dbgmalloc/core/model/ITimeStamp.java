package com.alrarix.tools.ide.dbgmalloc.core.model;

/**
 * Represents an absolute time stamp for an event.
 * Time stamps are used in generating deltas and for sorting
 * memory event information.
 */
public interface ITimeStamp {
	/**
	 * Returns the integer representation of this timestamp.
	 * @return long time stamp
	 */
	public long getValue();
	/**
	 * Returns whether the timestamp is zero.
	 * Seconds and nanoseconds == 0.
	 * @return <code>true</code> if timestamp is zero
	 */
	public boolean isZero();
	/*
	 * Returns a UI friendly Hex String with well formed time.
	 */
	public String toHexString();
}
