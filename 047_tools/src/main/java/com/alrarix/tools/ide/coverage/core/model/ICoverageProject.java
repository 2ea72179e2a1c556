/*
 * A coverage folder that is a project and can list its sessions.
 */
package com.alrarix.tools.ide.coverage.core.model;

import org.eclipse.core.runtime.CoreException;

public interface ICoverageProject extends ICoverageFolder {
	ICoverageSession[] getSessions() throws CoreException;
}
