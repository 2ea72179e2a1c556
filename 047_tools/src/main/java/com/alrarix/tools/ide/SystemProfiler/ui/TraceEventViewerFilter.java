/*
 * Adapts an ITraceFilter to a JFace viewer filter. An element is shown only if its owner, when
 * present, passes the filter and the event itself passes too.
 */
package com.alrarix.tools.ide.SystemProfiler.ui;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class TraceEventViewerFilter extends ViewerFilter
{
	ITraceFilter traceFilters;
	
	
	public TraceEventViewerFilter( ITraceFilter filters )
	{
		traceFilters = filters;
	}
	
	public void setFilter( ITraceFilter filters )
	{
		traceFilters = filters;
	}
	
	public ITraceFilter getFilter()
	{
		return traceFilters;
	}

	/**
	 * With no filter set, every element is shown. Any exception, including a failed cast of a
	 * non-event element, is swallowed, and the element is then kept.
	 */
	public boolean select( Viewer viewer, Object parentElement, Object element )
	{
		if ( traceFilters == null )
			return true;
		try
		{
			TraceEvent event = (TraceEvent)element;
			if ( event.getOwner() != null )
			{
				if ( !traceFilters.select( event.getOwner() ))
					return false;
			}
			if ( !traceFilters.select( event ))
				return false;
			
		}
		catch ( Exception e )
		{
		}
		return true;
	}
}
