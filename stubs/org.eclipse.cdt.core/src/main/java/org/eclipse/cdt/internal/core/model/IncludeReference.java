/*
 * Part of the stand-in for CDT's C model (CDT is not served): an include folder of a project (from
 * its path entries), possibly outside the workspace.
 */
package org.eclipse.cdt.internal.core.model;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.IIncludeReference;
import org.eclipse.core.runtime.IPath;

public class IncludeReference extends CElement implements IIncludeReference {
	private final IPath path;

	IncludeReference(ICElement parent, IPath path) {
		super(parent, path.toString(), null);
		this.path = path;
	}

	@Override
	public int getElementType() {
		return C_VCONTAINER;
	}

	@Override
	public IPath getPath() {
		return path;
	}

	@Override
	public ICElement[] getChildren() {
		return new ICElement[0];
	}
}
