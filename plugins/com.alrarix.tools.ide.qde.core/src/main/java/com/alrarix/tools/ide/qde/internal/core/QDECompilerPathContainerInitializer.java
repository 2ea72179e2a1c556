package com.alrarix.tools.ide.qde.internal.core;

import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.utils.compilers.CompInfoException;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.PathEntryContainerInitializer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

/**
 * Sets the SDK compiler container of a project's container entry, when the C/C++ host first
 * resolves the entry (registered for the container id at the host's initializer point).
 */
public class QDECompilerPathContainerInitializer extends PathEntryContainerInitializer {

	public void initialize(IPath containerPath, ICProject project) throws CoreException {
		try {
			CoreModel.setPathEntryContainer(new ICProject[] { project },
					new QDECompilerPathContainer(project.getProject(), containerPath), null);
		} catch (CompInfoException e) {
			throw new CoreException(QdeCorePlugin.status(IStatus.ERROR, e.getLocalizedMessage(), e));
		}
	}
}
