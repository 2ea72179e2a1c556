/*
 * Stand-in for CDT's IncludeRefContainer (CDT is not served): the "Includes" node of a C/C++ project in
 * the Project Explorer, whose children stand for the project's include folders.
 */
package org.eclipse.cdt.internal.ui.cview;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.IIncludeReference;

public class IncludeRefContainer {
	private final ICProject cproject;

	public IncludeRefContainer(ICProject cproject) {
		this.cproject = cproject;
	}

	public ICProject getCProject() {
		return cproject;
	}

	public IncludeReferenceProxy[] getIncludeReferences() throws CModelException {
		IIncludeReference[] references = cproject.getIncludeReferences();
		IncludeReferenceProxy[] proxies = new IncludeReferenceProxy[references.length];
		for (int i = 0; i < references.length; i++)
			proxies[i] = new IncludeReferenceProxy(references[i]);
		return proxies;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IncludeRefContainer && ((IncludeRefContainer) o).cproject.getProject().equals(cproject.getProject());
	}

	@Override
	public int hashCode() {
		return cproject.getProject().hashCode();
	}
}
