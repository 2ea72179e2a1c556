/*
 * File resource info: adds a sync check and lists the file's functions, all of them or those from
 * one source file, attached to a given parent.
 */
package com.alrarix.tools.ide.coverage.core.model;

import org.eclipse.core.runtime.CoreException;

public interface ICoverageFileInfo extends ICoverageResourceInfo, ICoverageData {
	
	public boolean isInSync();
	
	public ICoverageFunction[] getFunctions( ICoverageParent parent ) throws CoreException;
	
	public ICoverageFunction[] getFunctionsFromSourceFile( ICoverageParent parent, String sourceFile ) throws CoreException;
}
