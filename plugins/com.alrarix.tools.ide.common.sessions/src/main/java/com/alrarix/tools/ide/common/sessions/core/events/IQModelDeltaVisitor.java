/*
 * Contract for delta visitors: visit returns a boolean and may throw CoreException.
 */
package com.alrarix.tools.ide.common.sessions.core.events;

import org.eclipse.core.runtime.CoreException;

public interface IQModelDeltaVisitor {

	public boolean visit(IQModelDelta delta) throws CoreException;
}
