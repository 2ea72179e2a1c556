/*
 * A folder in the coverage tree that can look up a member element by path.
 */
package com.alrarix.tools.ide.coverage.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public interface ICoverageFolder extends ICoverageResource{
	ICoverageElement findMember(IPath path) throws CoreException;
}
