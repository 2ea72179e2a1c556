/*
 * Base for contributed filters storing a display name and ID; subclasses supply isValid and run,
 * and the manager calls initialize after creating them.
 */
package com.alrarix.tools.ide.SystemProfiler.core.filters;

import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;

import org.eclipse.jface.viewers.IStructuredSelection;

public abstract class SystemProfilerFilterAdapter implements ISystemProfilerFilter {

	protected String fName;
	protected String fID;
	
	public SystemProfilerFilterAdapter() {
		// Sets placeholder values so both getters return non-null strings before initialize runs.
		SystemProfilerAdapter();
	}
	
	public void SystemProfilerAdapter() {
		fName = "Undefined";
		fID = "undefined";
	}
	
	public void initialize(String name, String id){
		fName = name;
		fID = id;
	}
	
	
	public String getName() {
		return fName;
	}


	public String getID() {
		return fID;
	}


	public abstract ITraceFilter run(AbstractEventAccessor eventAccessor, IStructuredSelection modelSelection);
	

	public abstract boolean isValid(AbstractEventAccessor eventAccessor, IStructuredSelection modelSelection);
	

}
