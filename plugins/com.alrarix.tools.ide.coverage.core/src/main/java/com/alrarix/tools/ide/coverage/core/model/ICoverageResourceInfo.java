/*
 * Data behind a coverage resource: its session, type and session-area path, children built for a
 * given resource, and dispose to release it.
 */
package com.alrarix.tools.ide.coverage.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public interface ICoverageResourceInfo {
	public IPath getPathInSessionArea();
	
	public ICoverageSession getSession();
	public int getType();
	
	public ICoverageElement[] getChildren( ICoverageResource resource ) throws CoreException;
	
	public ICoverageResource getCoverageResource();
	
	public void dispose();
}
