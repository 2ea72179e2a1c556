/*
 * Keeps the registry of trace elements as a list of all of them and a list of those with no
 * parent, and attaches or detaches the event provider as elements are added and removed.
 */
package com.alrarix.tools.ide.SystemProfiler.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceElementManager;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;

import java.util.ArrayList;

public class TraceElementManager implements ITraceElementManager {
	
	public static interface ITraceElementKey
	{
	};
	
	ITraceEventProvider fEventProvider;
	ArrayList topElements = new ArrayList();	
	ArrayList allElements = new ArrayList();

	public TraceElementManager(ITraceEventProvider provider) {
		fEventProvider = provider;
	}
	
	@Override
	public ITraceElement[] getTopLevelElements() {
		return (ITraceElement[]) topElements.toArray(new ITraceElement[topElements.size()]);
	}

	@Override
	public ITraceElement[] getAllElements() {
		return (ITraceElement[]) allElements.toArray(new ITraceElement[allElements.size()]);
	}

	@Override
	public void addTraceElement(ITraceElement element) {
		// Removing first lets a re-added element move to the end of allElements without
		// duplicates, and drops it from the top level if it now has a parent.
		topElements.remove(element);
		allElements.remove(element);
		allElements.add(element);
		if(element.getParent() == null) {
			topElements.add(element);
		}
		element.setTraceEventProvider(fEventProvider);
	}

	@Override
	public void removeTraceElement(ITraceElement element) {
		topElements.remove(element);
		allElements.remove(element);		
		element.setTraceEventProvider(null);
	}

}
