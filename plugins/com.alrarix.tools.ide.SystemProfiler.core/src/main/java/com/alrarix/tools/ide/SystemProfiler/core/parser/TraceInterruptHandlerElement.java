/*
 * Models an interrupt handler tied to a process: getID reports the interrupt number, while the ID
 * string is the pid in hex after the " pid-" separator.
 */
package com.alrarix.tools.ide.SystemProfiler.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.AbstractTraceElement;
import com.alrarix.tools.utils.Fmt;

public class TraceInterruptHandlerElement extends AbstractTraceElement 
{
    static final String ID_SEPARATOR = " pid-"; 
    static final String DEFAULT_HANDLER_PREFIX = "Handler from pid ";
	private int interrupt;
	private int pid;
	
	public TraceInterruptHandlerElement(int interrupt, int pid, String name) 
	{
		this.interrupt = interrupt;
		this.pid = pid;
		this.name = name != null ? name : DEFAULT_HANDLER_PREFIX + pid;
	}

	public TraceInterruptHandlerElement(int interrupt, int pid) 
	{				
		this(interrupt, pid, null);			
	}
	
	public boolean isNameSet() 
	{
		// A name counts as set only when it is non-null and does not start with the default
		// prefix, so a handler built without a name reports false.
		if (this.name != null && ! this.name.startsWith(DEFAULT_HANDLER_PREFIX)) 
		{
			return true;
		}
		return false;
	}

	public void setName(String name) 
	{
		clearFullNameCache();
		super.setName(name);
	}
	
    public int getID () { return interrupt; }
    public int getInterrupt () { return interrupt; }
    public int getPid () { return pid; }
	
    protected String getIDSeparator () { return ID_SEPARATOR; }
    
    protected String getIDInStringFormat () { return Fmt.toHex(1, getPid()); }
}
