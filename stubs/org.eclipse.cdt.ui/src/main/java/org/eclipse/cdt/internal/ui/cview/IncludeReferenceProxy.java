/*
 * Stand-in for CDT's IncludeReferenceProxy (CDT is not served): a navigator element standing for an include folder of a project.
 */
package org.eclipse.cdt.internal.ui.cview;

import org.eclipse.cdt.core.model.IIncludeReference;

public class IncludeReferenceProxy {
	private final IIncludeReference reference;

	public IncludeReferenceProxy(IIncludeReference reference) {
		this.reference = reference;
	}

	public IIncludeReference getReference() {
		return reference;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IncludeReferenceProxy && ((IncludeReferenceProxy) o).reference.equals(reference);
	}

	@Override
	public int hashCode() {
		return reference.hashCode();
	}
}
