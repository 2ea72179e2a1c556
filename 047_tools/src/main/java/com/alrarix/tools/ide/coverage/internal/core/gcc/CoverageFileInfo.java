/*
 * Exposes coverage for one source file by delegating to the BBInfo that the session's locator
 * supplies for it. A file element's children are its functions, which are parsed afresh on each
 * request. The line counts and the total come from BBInfo's caches.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFile;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFileInfo;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFunction;
import com.alrarix.tools.ide.coverage.core.model.ICoverageResource;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class CoverageFileInfo implements ICoverageFileInfo {

	private final BBInfo bb;
	
	public CoverageFileInfo(CoverageSession sess, IFile cfile) throws CoreException {
		// The locator may return null. getFunctions then returns an empty array and dataAvailable
		// returns false, while the other methods call bb directly.
		bb = SessionManager.getDefault().getLocator(sess).getBBInfo(cfile);
	}

	/**
	 * Children are the functions, so the element passed must be an ICoverageFile.
	 */
	public ICoverageElement[] getChildren(ICoverageResource fileElement) throws CoreException {
		return getFunctions((ICoverageFile)fileElement);
	}

	public ICoverageFunction[] getFunctions(ICoverageFile fileElement) throws CoreException {
		if (bb == null)
			return new ICoverageFunction[]{};
		return bb.getFunctions(fileElement);
	}

	public boolean isInSync() {
		return bb.isInSync();
	}

	public void dispose() {
		bb.dispose();
	}

	/**
	 * Type 1 marks file info; CoverageFolderInfo returns 0.
	 */
	public int getType() {
		return 1;
	}

	public boolean dataAvailable() {
		return bb != null && bb.dataAvailable();
	}

	public int getSourceLines(IProgressMonitor monitor) throws CoreException {
		return bb.getSourceLines(monitor);
	}

	public int getSourceLinesExecuted(IProgressMonitor monitor) throws CoreException {
		return bb.getSourceLinesExecuted(monitor);
	}

	public int getSourceLinesPartial(IProgressMonitor monitor) throws CoreException {
		return bb.getSourceLinesPartial(monitor);
	}

	public float getCoverageTotal(IProgressMonitor monitor) throws CoreException {
		return bb.getCoverageTotal(monitor);
	}
	
}
