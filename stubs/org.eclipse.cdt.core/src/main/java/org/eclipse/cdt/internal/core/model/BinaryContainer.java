/*
 * Part of the stand-in for CDT's C model (CDT is not served): the binaries and archives found
 * anywhere in a project.
 */
package org.eclipse.cdt.internal.core.model;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.IArchive;
import org.eclipse.cdt.core.model.IArchiveContainer;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.IBinaryContainer;
import org.eclipse.cdt.core.model.ICElement;

public class BinaryContainer extends CElement implements IBinaryContainer, IArchiveContainer {
	private final CProject project;

	BinaryContainer(CProject project) {
		super(project, "Binaries", null); //$NON-NLS-1$
		this.project = project;
	}

	@Override
	public int getElementType() {
		return C_VCONTAINER;
	}

	@Override
	public IBinary[] getBinaries() throws CModelException {
		return project.allBinaries();
	}

	@Override
	public IArchive[] getArchives() throws CModelException {
		return project.allArchives();
	}

	@Override
	public ICElement[] getChildren() throws CModelException {
		return getBinaries();
	}
}
