/*
 * Models one interrupt as a trace element keyed by its interrupt number, whose ID string is that
 * number in hex after the "int-" separator.
 */
package com.alrarix.tools.ide.SystemProfiler.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.AbstractTraceElement;
import com.alrarix.tools.utils.Fmt;

public class TraceInterruptElement extends AbstractTraceElement 
{
    static final String ID_SEPARATOR = "int-"; 
	private int interupt;
	
	public TraceInterruptElement(int interupt, String name) 
	{
		this.interupt = interupt;
		// A null name falls back to a label built from the interrupt number in hex.
		this.name = name != null ? name : "Interrupt " + Fmt.toHex(1, interupt);
	}

	public TraceInterruptElement(int interupt) 
	{				
		this(interupt, null);			
	}

	public String getFullName() { return getName(); }
	
    public int getID () { return interupt; }
	
    protected String getIDSeparator () { return ID_SEPARATOR; }
    
    protected String getIDInStringFormat () { return Fmt.toHex(1, getID()); }
}
