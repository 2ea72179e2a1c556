/*
 * Wraps a workspace container. findMember resolves a path relative to it and wraps the resource it
 * finds through ModelManager.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.core.model;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisFolder;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * A folder of an analysis session's project.
 */
public class AnalysisFolder extends AnalysisResource implements IAnalysisFolder {

	public AnalysisFolder(IAnalysisElement parent, IContainer folder) {
		super(parent, folder);
	}

	public IAnalysisElement findMember(IPath path) {
		IResource member = ((IContainer) getResource()).findMember(path);
		// Returns null when the container has no member at that path.
		return member != null ? ModelManager.getDefault().createAnalysisResource(this, member) : null;
	}

	public IPath getPath() {
		// The full path is relative to the workspace root.
		return getResource().getFullPath();
	}
}
