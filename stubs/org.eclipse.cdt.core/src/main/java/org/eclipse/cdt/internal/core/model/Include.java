/*
 * Part of the stand-in for CDT's C model (CDT is not served): an #include directive.
 */
package org.eclipse.cdt.internal.core.model;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.IInclude;

public class Include extends SourceManipulation implements IInclude {
	private final boolean local;

	Include(ICElement parent, String name, boolean local, int startPos) {
		super(parent, name, startPos);
		this.local = local;
	}

	@Override
	public int getElementType() {
		return C_INCLUDE;
	}

	@Override
	public String getIncludeName() {
		return getElementName();
	}

	@Override
	public boolean isLocal() {
		return local;
	}
}
