/*
 * Any node with children in the coverage tree; fetching them may throw CoreException.
 */
package com.alrarix.tools.ide.coverage.core.model;

import org.eclipse.core.runtime.CoreException;

public interface ICoverageParent {
	ICoverageElement[] getChildren() throws CoreException;
}
