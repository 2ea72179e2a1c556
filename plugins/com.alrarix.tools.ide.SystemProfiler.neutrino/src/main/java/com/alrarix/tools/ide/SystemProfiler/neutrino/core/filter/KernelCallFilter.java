/*
 * Provides an event filter that keeps only trace events whose class id is 2, ignoring the accessor
 * and selection.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.filter;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.SystemProfilerFilterAdapter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.TraceFilter;

import org.eclipse.jface.viewers.IStructuredSelection;

public class KernelCallFilter extends SystemProfilerFilterAdapter {
	
	public boolean isValid(AbstractEventAccessor accessor, 
						   IStructuredSelection spart_selection){
		return true;
	}
	
	public ITraceFilter run(AbstractEventAccessor accessor, 
							IStructuredSelection spart_selection){
		ITraceFilter eventFilter = new TraceFilter() {
    	// Only the event overload of select is overridden, so element selection keeps whatever
    	// TraceFilter does by default.
    	public boolean select(TraceEvent event) {
    		// kernel call event class
    		return (event.getClassId() == 2);
        }
		  };
			
		return eventFilter;          
	}
	
}
