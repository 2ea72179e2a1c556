/*
 * Turns arbitrary UI objects such as selections, markers and resources into analysis model
 * elements. getAnalysisResource(Object) resolves a single object by trying, in turn, a direct
 * element, a ConcreteMarker, an event marker and IAdaptable. The array form falls back, for plain
 * workspace resources, to asking the core model manager for one element per analysis session.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui;

import com.alrarix.tools.ide.dbgmalloc.core.MemoryAnalysisCorePlugin;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.events.ConcreteMarker;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.events.IEventMarker;

import java.util.ArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;

public class AnalysisResourceAdapter {

	/**
	 * Shared empty result returned when the input array itself is null.
	 */
	public static final IAnalysisElement[] NO_RESOURCES= new IAnalysisElement[0];
	
    public static IAnalysisElement getAnalysisResource(IAnalysisSession modelProject, IResource resource) {
        // Pairs a workspace resource with the given session through the core model manager.
        return MemoryAnalysisCorePlugin.getModelManager().createAnalysisResource(modelProject, resource);
    }
    
    /**
	 * This is a convenience method that may be called with a mixed set of
	 * objects, some of which may be null or not be adaptable to IResource.
	 */	
    public static IAnalysisElement[] getAnalysisResources(Object o) {
    	// Wraps the object in a one-element array, so a null argument resolves to nothing and
    	// yields a new empty array rather than NO_RESOURCES.
    	return getAnalysisResources(new Object[] { o });
    }

	/**
	 * This is a convenience method that may be called with a mixed set of
	 * objects, some of which may be null or not be adaptable to IResource.
	 */	
    public static IAnalysisElement[] getAnalysisResources(Object[] elements) {
		if (elements == null)
			return NO_RESOURCES;
    	IAnalysisSession[] sessions= MemoryAnalysisCorePlugin.getModelManager().getAnalysisModel().getAnalysisSessions();
    	// The session count is only an initial capacity; the list grows past it as needed.
    	ArrayList list= new ArrayList(sessions.length);
			for (int idx = 0; idx < elements.length; idx++) {
				Object adaptable = elements[idx];
				// An object that resolves directly contributes exactly one element; only when that
				// fails is it treated as a workspace resource.
				IAnalysisElement elem= getAnalysisResource(adaptable);
				if (elem != null)
					list.add(elem);
				else {
					IResource resource= null;
					if (adaptable instanceof IResource)
						resource= (IResource) adaptable;
					else if (adaptable instanceof IAdaptable)
						resource= ((IAdaptable) adaptable).getAdapter(IResource.class);
					if (resource != null) {
						// A resource that does not resolve directly gets one element per session:
						// one file with three sessions adds three entries, and with no sessions it
						// adds nothing.
						for (int i = 0; i < sessions.length; i++) {
							elem= getAnalysisResource(sessions[i],resource);
							list.add(elem);
						}
					}
				}
			}
			return (IAnalysisElement[]) list.toArray(new IAnalysisElement[list.size()]);
    	
    }


	/**
	 * Checks run in order, so an object that is both an IAnalysisElement and IAdaptable returns
	 * itself; markers without a resource fall through to the later checks, and null or an
	 * unmatched object yields null.
	 */
	public static IAnalysisElement getAnalysisResource(Object adaptable) {
		if (adaptable instanceof IAnalysisElement) {
			return (IAnalysisElement) adaptable;
		}
		if (adaptable instanceof ConcreteMarker) {
			IResource resource= ((ConcreteMarker) adaptable).getResource();
			if (resource != null)
				return AnalysisResourceAdapter.getAnalysisResource(((ConcreteMarker) adaptable).getMarker().getSession(), resource);
		}
		if (adaptable instanceof IEventMarker) {
			IResource resource= ((IEventMarker) adaptable).getResource();
			if (resource != null)
				return AnalysisResourceAdapter.getAnalysisResource(((IEventMarker) adaptable).getSession(), resource);
		}
		if (adaptable instanceof IAdaptable) {
			IAnalysisElement elem= ((IAdaptable) adaptable).getAdapter(IAnalysisElement.class);
			if (elem != null)
				return elem;
		}
		return null;
	}
    


    
}
