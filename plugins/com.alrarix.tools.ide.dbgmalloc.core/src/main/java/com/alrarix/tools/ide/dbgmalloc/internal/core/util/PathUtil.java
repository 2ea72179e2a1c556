package com.alrarix.tools.ide.dbgmalloc.internal.core.util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

/**
 * Maps file system paths to workspace resources.
 */
public class PathUtil {

	/**
	 * Returns the workspace file at the given path: a path relative to the project, or an absolute
	 * location inside the workspace (the given project's files first). Null when none.
	 */
	public static IResource getWorkspaceFile(IProject project, IPath path) {
		if (path == null) {
			return null;
		}
		if (!path.isAbsolute() && project != null) {
			IFile file = project.getFile(path);
			return file.exists() ? file : null;
		}
		IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(path.toFile().toURI());
		for (int i = 0; i < files.length; i++) {
			if (project == null || project.equals(files[i].getProject())) {
				return files[i];
			}
		}
		return files.length > 0 ? files[0] : null;
	}
}
