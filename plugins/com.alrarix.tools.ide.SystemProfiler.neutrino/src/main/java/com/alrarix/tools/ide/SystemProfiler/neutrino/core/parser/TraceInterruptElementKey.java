/*
 * Identifies a trace element by one interrupt number, as a TraceElementManager element key.
 * Equality and hash depend only on that number, so two keys built from the same number match.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceElementManager;

public class TraceInterruptElementKey implements TraceElementManager.ITraceElementKey
{
	/**
	 * Public and mutable: changing it after the key is stored in a hashed collection changes its
	 * hash, so the stored key can no longer be found.
	 */
	public int interrupt;

	public TraceInterruptElementKey( int interruptNum )
	{
		this.interrupt = interruptNum;
	}

	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Example: interrupt 5 gives 31 * 1 + 5 = 36.
		result = prime * result + interrupt;
		return result;
	}

	public boolean equals( Object obj )
	{
		if ( this == obj )
			return true;
		if ( obj == null )
			return false;
		if ( getClass() != obj.getClass() )
			return false;
		TraceInterruptElementKey other = (TraceInterruptElementKey) obj;
		if ( interrupt != other.interrupt )
			return false;
		return true;
	}
}
