/*
 * Checks a workspace path chosen for a new file. The result is OK when nothing is there, a warning
 * when a file exists and would be overwritten, and an error when a folder or project already has
 * that name. Subclasses can override how the warning and error statuses are built.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.wizards;

import com.google.common.base.Function;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class BasicFilePathValidator implements Function<IPath, IStatus> {
	
	public IStatus apply(IPath from) {
		IStatus result = Status.OK_STATUS;
		
		// The path is resolved against the workspace root; null means nothing exists there yet.
		IResource res = ResourcesPlugin.getWorkspace().getRoot().findMember(
				from);
		
		if (res != null) {
			if (res.getType() == IResource.FILE) {
				result = warning("File already exists and will be overwritten."); //$NON-NLS-1$
			} else {
				result = error("A container already exists with the specified name."); //$NON-NLS-1$
			}
		}
		
		return result;
	}
	
	protected IStatus warning(String message) {
		return new Status(IStatus.WARNING, "com.alrarix.tools.ide.systembuilder.ui", message); //$NON-NLS-1$
	}
	
	protected IStatus error(String message) {
		return new Status(IStatus.ERROR, "com.alrarix.tools.ide.systembuilder.ui", message); //$NON-NLS-1$
	}
}
