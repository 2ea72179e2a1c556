/*
 * Stand-in for CDT's ICProjectConverter (CDT is not served): converts an older project to a
 * description of the current kind.
 */
package org.eclipse.cdt.core.settings.model.extension;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;

public interface ICProjectConverter {
	ICProjectDescription convertProject(IProject project, IProjectDescription eclipseProjDes, String oldOwnerId, ICProjectDescription des) throws CoreException;

	boolean canConvertProject(IProject project, String oldOwnerId, ICProjectDescription des);
}
