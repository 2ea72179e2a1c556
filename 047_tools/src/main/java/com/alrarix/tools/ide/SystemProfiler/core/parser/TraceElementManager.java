package com.alrarix.tools.ide.SystemProfiler.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceElementManager;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;

import java.util.ArrayList;

public class TraceElementManager implements ITraceElementManager {
	ITraceEventProvider fEventProvider;
	
	/**
	 * Plain lists, so add and remove search linearly.
	 */
	ArrayList topElements = new ArrayList();
	ArrayList allElements = new ArrayList();
	
	public TraceElementManager(ITraceEventProvider provider) {		
		fEventProvider = provider;		
	}
	
	/**
	 * Get the elements that have no parent.
	 * 
	 * @return the top level elements
	 */
	public ITraceElement[] getTopLevelElements() {
		return (ITraceElement[]) topElements.toArray(new ITraceElement[]{});
	}

	/**
	 * Get all the elements within the trace data.
	 * 
	 * @return every element that has been added
	 */
	public ITraceElement[] getAllElements() {
		return (ITraceElement[]) allElements.toArray(new ITraceElement[]{});
	}
	
	/**
	 * Attach the dynamic elements that will be built or updated from the ITraceEvent
	 * objects.
	 */
	public void addTraceElement(ITraceElement element) {
		// Removing first means re-adding an element never duplicates it. It also re-checks
		// top-level status against the element's current parent and moves the element to the end
		// of allElements.
		topElements.remove(element);
		allElements.remove(element);
		allElements.add(element);
		if (element.getParent() == null)
			topElements.add(element);
	}

	public void removeTraceElement(ITraceElement element) {
		// Children of a removed element stay registered.
		topElements.remove(element);
		allElements.remove(element);
		//TODO : should the hierarchy remain intact if a parent is deleted?
	}

}
