package com.alrarix.tools.ide.dbgmalloc.internal.core.model;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElementChangeEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElementDelta;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElementDeltaVisitor;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisProject;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryEventDelta;
import com.alrarix.tools.ide.dbgmalloc.internal.core.util.Util;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * The event source is the delta tree, and findEventDeltas() flattens that tree into a list of
 * memory event deltas.
 */
public class AnalysisElementChangeEvent extends EventObject implements IAnalysisElementChangeEvent {
	private int fType;

	/**
	 * Constructs a new event.
	 * 
	 * @param delta the delta, a tree of changed elements
	 * @param type the type of the event
     */
    public AnalysisElementChangeEvent(IAnalysisElementDelta delta, int type) {
		super(delta);
		fType= type;
	}
	
    /**
     * Returns the delta to which this event pertains.
     * @return the delta (a tree of changes).
     */
    public IAnalysisElementDelta getDelta() {
        // The constructor passes the delta as the source, so this cast holds for every instance.
        return (IAnalysisElementDelta)source;
    }
    
	/**
	 * Returns the type of this event.
	 * @return the event type
	 */
	public int getType() {
		return fType;
	}
	
	/**
     * Visitor that collects the event deltas of changed elements.
     */
    private final class EventDeltaVisitor implements IAnalysisElementDeltaVisitor {
    	private List fDeltas;

    	public EventDeltaVisitor(List deltas) {
			fDeltas= deltas;
		}
		
    	public boolean visit(IAnalysisElementDelta delta) throws CoreException {
    		IAnalysisElement elem= delta.getElement();

            // A changed project is only descended into if its resource is accessible
    		if (elem instanceof IAnalysisProject && delta.getKind() == 4) {
    			IAnalysisProject project = (IAnalysisProject) elem;
    			IResource res = project.getResource();
                // Returning false prunes the whole project subtree, so none of its event deltas
                // are collected.
                if (res == null || !res.isAccessible()) {
                    return false;
                }
            }
            
			// Collect this element's event deltas and continue into children.
			checkInvalidate(delta, elem);
			return true;
		} 
		private void checkInvalidate(IAnalysisElementDelta delta, IAnalysisElement elem) {
			int kind= delta.getKind();
			int flags= delta.getFlags();
		
			// changed element whose events changed
			if (kind == 4 && ((flags & 0x800) != 0)) {
				IMemoryEventDelta[] eventDeltas = delta.getEventDeltas();
				for (int i = 0; i < eventDeltas.length; i++) {
					// Deltas are added in visit order, and deltas from different elements are all
					// kept, including repeats.
					fDeltas.add(eventDeltas[i]);
				}
				return;
			}
		}
    }

    private static final IMemoryEventDelta[] EMPTY_DELTAS= new IMemoryEventDelta[0];

    /*
     * @see IAnalysisElementChangeEvent#findEventDeltas(String, boolean)
     */
   public IMemoryEventDelta[] findEventDeltas(String type, boolean includeSubtypes) {
    	IAnalysisElementDelta delta= getDelta();
    	if (delta != null) {
			ArrayList eventDeltas= new ArrayList();
			try {
				if (delta != null) {
					delta.accept(new EventDeltaVisitor(eventDeltas));
				}
			} catch (CoreException e) {
				// A visitor failure is logged, and deltas collected before the failure are still
				// returned.
				Util.log(e);
			}
	    	if (!eventDeltas.isEmpty()) {
	    		return (IMemoryEventDelta[]) eventDeltas.toArray(new IMemoryEventDelta[eventDeltas.size()]);
	    	}
        }
    	// Returned both when there is no delta and when nothing matched, so the result is never
    	// null.
    	return EMPTY_DELTAS;
    }

}
