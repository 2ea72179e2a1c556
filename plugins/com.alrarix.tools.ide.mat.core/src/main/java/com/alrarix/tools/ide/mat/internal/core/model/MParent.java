package com.alrarix.tools.ide.mat.internal.core.model;

import com.alrarix.tools.ide.mat.core.model.IMElement;
import com.alrarix.tools.ide.mat.core.model.IMSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Element in the logical model which can hold children and where information can be derived from trace events.
 * 
 * The inner cache should be garbage collected for the most used element.
 * 
 */
public abstract class MParent extends MElement {
	
    /**
     * One zero-length array shared by every element of a disconnected session.
     */
    static final IMElement[] NO_CHILDREN = new IMElement[0];

    public MParent(String name, int type, IMElement parent) {
		super(name, type, parent);
	}

    /**
     * Returns the direct children of this element that have the given type.
     */
    public List getChildrenOfType(int type) {
        // Built on getChildren, so an element of a disconnected session yields an empty list.
        IMElement[] children= getChildren();
        int size= children.length;
        ArrayList list= new ArrayList(size);
        for (int i= 0; i < size; ++i) {
            IMElement elt= children[i];
            if (elt.getElementType() == type) {
                list.add(elt);
            }
        }
        return list;
    }

	/**
	 * Returns whether this element has children.
	 */
	public boolean hasChildren() {
		IMSession session = getSession();
		// Elements of a disconnected session report no children and the element info is not
		// consulted; with no session at all, the info decides.
		if(session != null && !session.isConnected()) {
			return false;
		}
		return getElementInfo().hasChildren();
	}

	/**
     * Adds the child of the appropriate type to the cache of this element info.
     */
    public void addChild(IMElement child) {
        getElementInfo().addChild(child);
    }

    /**
     * Get the child elements of this element.
     */
    public IMElement[] getChildren() {
    	IMSession session = getSession();
    	if(session != null && !session.isConnected()) {
    		return NO_CHILDREN;
    	}
    	return getElementInfo().getChildren();
    }

    /**
     * Removes the child from the cache of this element info.
     */
    public void removeChild(IMElement child) {
        getElementInfo().removeChild(child);
    }
}
