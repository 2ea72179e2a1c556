/*
 * Wraps a workspace file as an analysis element, and reads its contents, write state and sync
 * state from that resource.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.core.model;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisFile;

import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * A source file of an analysis session's project.
 */
public class AnalysisFile extends AnalysisResource implements IAnalysisFile {

	public AnalysisFile(IAnalysisElement parent, IFile file) {
		super(parent, file);
	}

	public InputStream getContents() throws CoreException {
		return ((IFile) getResource()).getContents();
	}

	public boolean isReadOnly() {
		// A resource with no attributes, for example one that does not exist, counts as read-only.
		return getResource().getResourceAttributes() == null || getResource().getResourceAttributes().isReadOnly();
	}

	public boolean isInSync() {
		// DEPTH_ZERO checks only this file against the file system.
		return getResource().isSynchronized(IResource.DEPTH_ZERO);
	}
}
