/*
 * Stand-in for CDT's SourceManipulation (CDT is not served): a model element with a place in a
 * source file.
 */
package org.eclipse.cdt.internal.core.model;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.IParent;

public abstract class SourceManipulation extends CElement implements IParent {
	private final int startPos;

	protected SourceManipulation(ICElement parent, String name, int startPos) {
		super(parent, name, null);
		this.startPos = startPos;
	}

	public int getStartPos() {
		return startPos;
	}

	@Override
	public ICElement[] getChildren() {
		return new ICElement[0];
	}
}
