/*
 * A source file in the coverage tree that can also be read as storage, listing its functions and
 * finding one by name.
 */
package com.alrarix.tools.ide.coverage.core.model;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;

public interface ICoverageFile extends ICoverageResource,IStorage{
	boolean isInSync() throws CoreException;
	ICoverageFunction[] getFunctions() throws CoreException;
	ICoverageFunction findFunction(String name) throws CoreException ;
}
