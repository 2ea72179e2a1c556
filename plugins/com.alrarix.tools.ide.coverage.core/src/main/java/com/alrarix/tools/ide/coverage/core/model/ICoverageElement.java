/*
 * Base of the coverage model: every element is adaptable and reports its name, parent and session.
 */
package com.alrarix.tools.ide.coverage.core.model;

import org.eclipse.core.runtime.IAdaptable;

public interface ICoverageElement extends IAdaptable {
	public String getName();
	public ICoverageParent getParent();
	public ICoverageSession getSession();
}
