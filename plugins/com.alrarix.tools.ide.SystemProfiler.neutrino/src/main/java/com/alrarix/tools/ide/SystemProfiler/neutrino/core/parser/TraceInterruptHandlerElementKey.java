/*
 * Identifies a trace element by an interrupt number together with a process id, as a
 * TraceElementManager element key. The same interrupt under different pids gives distinct keys,
 * and both fields must match for equality.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceElementManager;

public class TraceInterruptHandlerElementKey implements TraceElementManager.ITraceElementKey
{
	public int interrupt;
	public int pid;

	public TraceInterruptHandlerElementKey( int interruptNum, int pid )
	{
		this.interrupt = interruptNum;
		this.pid = pid;
	}

	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + interrupt;
		// Example: interrupt 5 and pid 100 give (31 + 5) * 31 + 100 = 1216.
		result = prime * result + pid;
		return result;
	}

	public boolean equals( Object obj )
	{
		if ( this == obj )
			return true;
		if ( obj == null )
			return false;
		// Comparing getClass rather than using instanceof means an instance of a subclass never
		// equals a plain key.
		if ( getClass() != obj.getClass() )
			return false;
		TraceInterruptHandlerElementKey other = (TraceInterruptHandlerElementKey) obj;
		if ( interrupt != other.interrupt )
			return false;
		if ( pid != other.pid )
			return false;
		return true;
	}
}
