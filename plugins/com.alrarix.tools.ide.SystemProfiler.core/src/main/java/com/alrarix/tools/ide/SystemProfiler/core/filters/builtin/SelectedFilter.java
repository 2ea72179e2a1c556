/*
 * Turns a non-empty selection of trace elements into a filter that accepts any element equal to
 * one of them, so the selected items act as OR terms; isValid applies the same empty check that
 * run does.
 */
package com.alrarix.tools.ide.SystemProfiler.core.filters.builtin;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.SystemProfilerFilterAdapter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.TraceFilter;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Generate a filter based on stringing together the selected elements as OR terms
 */
public class SelectedFilter extends SystemProfilerFilterAdapter {
	public boolean isValid(AbstractEventAccessor accessor, IStructuredSelection selection) {
		if(selection == null || selection.isEmpty())
			return false;
		return true;
	}
	public ITraceFilter run(AbstractEventAccessor accessor, IStructuredSelection selection) {
		if(selection == null || selection.isEmpty())
			return null;
		final ITraceElement selectedElements[];
		try {
			// If any selected item is not an ITraceElement the array store fails and run returns
			// null instead of a filter.
			selectedElements = (ITraceElement[]) selection.toList().toArray(new ITraceElement[0]);
		} catch (Exception e) {
			return null;
		}	
		ITraceFilter traceFilter = new TraceFilter() {
			public boolean select(ITraceElement element) {
				// Linear scan, so each check costs one equals call per selected element.
				for(int i = 0; i < selectedElements.length; i++) {
					if(selectedElements[i].equals(element))
						return true;
				}
				return false;
			}
		};
		return traceFilter;
	}
}
