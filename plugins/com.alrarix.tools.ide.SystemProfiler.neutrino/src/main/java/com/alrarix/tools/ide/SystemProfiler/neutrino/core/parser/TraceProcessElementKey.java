/*
 * Identifies a trace element by a process id alone, as a TraceElementManager element key. Equality
 * and hash come only from the pid.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceElementManager;

public class TraceProcessElementKey implements TraceElementManager.ITraceElementKey
{
	public int pid;

	public TraceProcessElementKey( int pid2 )
	{
		this.pid = pid2;
	}

	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Example: pid 7 gives 31 * 1 + 7 = 38.
		result = prime * result + pid;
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
		TraceProcessElementKey other = (TraceProcessElementKey) obj;
		if ( pid != other.pid )
			return false;
		return true;
	}
}
