package com.alrarix.tools.ide.SystemProfiler.ui;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class TraceEventViewerFilter extends ViewerFilter {
	ITraceFilter traceFilters;

	public TraceEventViewerFilter(ITraceFilter filters) {
		traceFilters = filters;
	}
	public void setFilter(ITraceFilter filters) {
		traceFilters = filters;
	}
	public ITraceFilter getFilter() {
		return traceFilters;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// With no filter, every element is shown.
		if (traceFilters==null) {
			return true;
		}
		try {
			TraceEvent event = (TraceEvent)element;
			//	Check the owner's filter outputs first if the owner is a valid entity (not orphaned)
			if (event.getOwner()!=null) {
				if (!traceFilters.select(event.getOwner())) {
					return false;
				}
			}
			//	Now check the individual event
			if (traceFilters.select(event)) {
				return true;
			} else {
				return false;
			}
		} catch(Exception x) {}
		return true;
	}

}
