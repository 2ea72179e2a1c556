/*
 * Base for coverage model nodes that hold a fixed parent and name. Two nodes with a parent are
 * equal when their parents are equal and their names match, so separately created instances for
 * the same place compare equal. A node with no parent keeps the inherited identity. The session is
 * found by walking up the parent chain.
 */
package com.alrarix.tools.ide.coverage.internal.core.model;

import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageParent;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;

import org.eclipse.core.runtime.PlatformObject;

public abstract class CoverageElement  extends PlatformObject implements ICoverageElement {
	private final ICoverageParent fParent;
	private final String fName;
	
	protected CoverageElement (ICoverageParent parent, String name)  {
		fParent = parent;
		fName = name;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		
		if (obj instanceof CoverageElement) {
			CoverageElement other = (CoverageElement) obj;
			// A root element has no parent to compare, so it falls back to the inherited equality.
			if (fParent == null)
				return super.equals(obj);
			if (other.getParent() == null)
				return false;
			// Compares parents with equals, which recurses up the chain until it reaches a root.
			if (!other.getParent().equals(fParent))
				return false;
			if (!other.getName().equals(fName))
				return false;
			
			return true;
		}
		
		return false;
	}

	@Override
	public int hashCode() {
		if (fParent == null)
			return super.hashCode();
		// Uses the same two parts as equals, so equal elements hash alike. For example, parent
		// hash 2 and name "a" (hash 97) give 2*17+97 = 131.
		return fParent.hashCode()*17 + fName.hashCode();
	}

	
	//
	// ICoverageElement
	//
	
	public String getName() {
		return fName;	
	}
	
	public ICoverageParent getParent() {
		return fParent;
	}
	
	public ICoverageSession getSession() {
		// A root element has no session to return.
		if (fParent == null)
			return null;
		return fParent.getSession();
	}		

}
