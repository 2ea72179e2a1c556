package com.alrarix.tools.ide.SystemProfiler.core;

/*
 * Provides notification of trace changes.
 * 
 * @see ITraceEventProvider#addTraceNotifyListener(ITraceNotifyListener)
 */
public interface ITraceNotifyListener {
    	
	/**
	 * element has been renamed
	 */
	public static final int UPDATE_ELEMENT_RENAMED				= 1;
	/**
	 * attributes field change has occurred
	 */
	public static final int UPDATE_ATTRIBUTES_MODIFIED			= 2;
		
	/**
	 * Signals start or end of trace processing.
	 * @param provider the trace event provider.
	 * @param stopped true if tracing stopped; false otherwise.
	 */
	public void change(ITraceEventProvider provider, boolean stopped);
	
	/**
	 * Signals an update of the trace data.
	 * @param provider the trace event provider.
	 * @param what the element that was updated.
	 * @param mask kind of update
	 */
	public void update(ITraceEventProvider provider, Object what, int mask);	

    /**
     * Signals before the instance of the trace data is disposed.
     * @param provider the trace event provider.
     */
    public void dispose(ITraceEventProvider provider);
}
