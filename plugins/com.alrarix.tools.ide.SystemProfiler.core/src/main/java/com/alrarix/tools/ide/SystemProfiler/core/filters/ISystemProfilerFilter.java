package com.alrarix.tools.ide.SystemProfiler.core.filters;

import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * @noimplement This interface is not intended to be implemented by clients. 
 * Clients should instead subclass the abstract class SystemProfilerFilterAdapter
 */
public interface ISystemProfilerFilter {

	String getName();
	String getID();
	boolean isValid(AbstractEventAccessor eventAccessor, IStructuredSelection modelSelection);
	ITraceFilter run(AbstractEventAccessor eventAccessor, IStructuredSelection modelSelection);

}
