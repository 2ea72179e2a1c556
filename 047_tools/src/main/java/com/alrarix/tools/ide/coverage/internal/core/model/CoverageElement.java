/*
 * Base for the nodes of the coverage tree, each holding a fixed parent and name. A node with a
 * parent is identified by its parent and name, while a node without one is the root and compares
 * by object identity.
 */
package com.alrarix.tools.ide.coverage.internal.core.model;

import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;

import org.eclipse.core.runtime.PlatformObject;

public abstract class CoverageElement extends PlatformObject implements ICoverageElement {

	private final ICoverageElement fParent;
	private final String fName;
	/**
	 * Constructor CoverageElement.
	 */
	protected CoverageElement(ICoverageElement parent, String name) {
		fParent = parent;
		fName = name;
	}

	public boolean equals(Object obj) {
		if (obj == this) return true;
		
		if (obj instanceof CoverageElement) {
			CoverageElement other = (CoverageElement)obj;
			// A root falls back to inherited equality, so two distinct roots never match. Only the
			// parent and name are compared, not the subclass.
			if (fParent == null) return super.equals(obj);
			if (other.getParent()==null) return false;
			else if (other.getParent().equals(fParent) && other.getName().equals(fName)) {
				return true;
			}
		}
		return false;
	}

	public int hashCode() {
		if (fParent == null) return super.hashCode();
		// Agrees with equals, since the same parent and name give the same hash. For example,
		// parent hash 3 and name hash 5 give 3*17+5 = 56.
		return fParent.hashCode()*17 + fName.hashCode();
	}	
	
	/**
	 * @see com.alrarix.tools.ide.coverage.core.model.ICoverageElement#getName()
	 */
	public String getName() {
		return fName;
	}

	/**
	 * @see com.alrarix.tools.ide.coverage.core.model.ICoverageElement#getParent()
	 */
	public ICoverageElement getParent() {
		return fParent;
	}

	/**
	 * @see com.alrarix.tools.ide.coverage.core.model.ICoverageElement#getSession()
	 */
	public ICoverageSession getSession() {
		// The root has no session. Other nodes ask their parent, so the answer comes from the
		// nearest ancestor that overrides this method.
		if (fParent == null) return null;
		return fParent.getSession();
	}

}
