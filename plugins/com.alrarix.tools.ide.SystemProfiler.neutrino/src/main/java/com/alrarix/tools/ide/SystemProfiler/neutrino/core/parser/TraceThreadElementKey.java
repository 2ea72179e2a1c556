/*
 * Identifies a trace element by a process id and thread id pair, as a TraceElementManager element
 * key. Both ids must match for equality, and the field order matters to the hash.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceElementManager;

public class TraceThreadElementKey implements TraceElementManager.ITraceElementKey
{
	public int pid;
	public int tid;

	public TraceThreadElementKey( int pid, int tid )
	{
		this.pid = pid;
		this.tid = tid;
	}

	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + pid;
		// Order matters here: pid 1 and tid 2 give 32 * 31 + 2 = 994, while pid 2 and tid 1 give
		// 1024.
		result = prime * result + tid;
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
		TraceThreadElementKey other = (TraceThreadElementKey) obj;
		if ( pid != other.pid )
			return false;
		if ( tid != other.tid )
			return false;
		return true;
	}
}
