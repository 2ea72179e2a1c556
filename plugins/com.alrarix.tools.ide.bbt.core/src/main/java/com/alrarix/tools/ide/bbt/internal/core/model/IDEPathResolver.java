package com.alrarix.tools.ide.bbt.internal.core.model;

import com.alrarix.tools.bbt.xml.core.model.IPathResolver;

import com.google.common.base.Supplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.VariablesPlugin;

/**
 * Resolves descriptor paths in the workspace: string variables (e.g. ${workspace_loc}) are
 * substituted, and a relative path is taken relative to the project's folder.
 */
public class IDEPathResolver implements IPathResolver {

	private final Supplier<IProject> project;

	public IDEPathResolver(Supplier<IProject> project) {
		this.project = project;
	}

	public IPath resolve(String path) {
		if (path == null) {
			return null;
		}
		String expanded = path;
		try {
			expanded = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(path, false);
		} catch (CoreException e) {
			// an unknown variable: the path is taken as it is
		}
		IPath result = new Path(expanded);
		IProject proj = project.get();
		if (!result.isAbsolute() && proj != null && proj.getLocation() != null) {
			result = proj.getLocation().append(result);
		}
		return result;
	}
}
