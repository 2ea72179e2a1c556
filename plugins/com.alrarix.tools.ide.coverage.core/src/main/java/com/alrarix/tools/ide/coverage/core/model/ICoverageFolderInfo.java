/*
 * Folder resource info that lists child names of a type and resolves one child by name and type.
 */
package com.alrarix.tools.ide.coverage.core.model;

import org.eclipse.core.runtime.CoreException;

public interface ICoverageFolderInfo extends ICoverageResourceInfo {
	
	public String[] getChildrenNamesOfType( int type ) throws CoreException;
	
	public ICoverageResource getChildResource( String name, int type ) throws CoreException;
}
