/*
 * Base of the coverage tree: each element has a name, a parent, a workspace resource and its
 * session, and it can be adapted.
 */
package com.alrarix.tools.ide.coverage.core.model;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;

public interface ICoverageElement extends IAdaptable {
	String getName();
	ICoverageElement getParent();
	IResource getResource();
	ICoverageSession getSession();
}
