/*
 * Holds the fixed type, parent and name shared by model elements. Equality and hashing use parent
 * and name for child elements and identity for roots, and session and model lookups are handed up
 * the parent chain.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.core.model;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisModel;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;

import org.eclipse.core.runtime.PlatformObject;

/**
 * Common behaviour for Analysis model elements.
 * 
 */
public abstract class AnalysisElement extends PlatformObject implements IAnalysisElement {

    private final int fType;
    private final IAnalysisElement fParent;
    private final String fName;

	protected AnalysisElement(int type, IAnalysisElement parent, String name) {
		super();
        fType= type;
        fParent= parent;
        fName= name;
	}

    /*
     * @see IAnalysisElement#getElementType()
     */
	public int getElementType() {
		return fType;
	}

    /**
     * Both name and parent are the same.
     * 
     * @see Object#equals(Object)
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof AnalysisElement) {
            AnalysisElement other= (AnalysisElement) o;
            // A root element (no parent) falls back to identity equality, so two distinct roots
            // with the same name are never equal.
            if (fParent == null) {
                return super.equals(o);
            } 
            
            if (other.getParent() == null) {
            	return false;
            } else {
                // The element type is not compared, so two elements named "foo" under equal
                // parents are equal whatever their types.
                return other.getParent().equals(fParent) && other.getName().equals(fName);
            }
        }
        return false;
    }

    /**
     * @see Object#hashCode()
     */
    public int hashCode() {
        if (fParent == null) {
            return super.hashCode();
        } 
        // Kept consistent with equals. For example, a parent hash of 3 and the name "a" (hash 97)
        // give 3*17+97 = 148.
        return fParent.hashCode() * 17 + fName.hashCode();
    }

    /*
     * @see IAnalysisElement#getName()
     */
    public String getName() {
        return fName;
    }

    /*
     * @see IAnalysisElement#getParent()
     */
    public IAnalysisElement getParent() {
        return fParent;
    }

    public IAnalysisSession getSession() {
    	if (fParent == null) { 
    		return null;
    	}
    	// Asks the parent recursively, so the answer comes from an ancestor; a root returns null
    	// unless a subclass overrides this.
    	return fParent.getSession();
	}

    public IAnalysisModel getModel() {
    	if (fParent == null) { 
    		return null;
    	}
    	return fParent.getModel();
	}

    /*
     * @see IAnalysisElement#exists()
     */
	public boolean exists() {
        return true;
	}

	/**
	 * Default behaviour - the element is accessible.
	 */
    public boolean isAccessible() {
        return true;
    }
}
