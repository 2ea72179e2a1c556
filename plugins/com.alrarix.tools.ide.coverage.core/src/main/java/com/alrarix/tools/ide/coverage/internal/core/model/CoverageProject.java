/*
 * Represents a project node: a CoverageFolder built with type code 1 that is its own project and
 * is named by the OS form of its project root path, as resolved by the session's locator, instead
 * of the path's last segment.
 */
package com.alrarix.tools.ide.coverage.internal.core.model;

import com.alrarix.tools.ide.coverage.core.model.ICoverageProject;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;

import org.eclipse.core.runtime.IPath;

public class CoverageProject extends CoverageFolder implements ICoverageProject {


	public CoverageProject(ICoverageSession session, IPath pathInSessionArea) {
		super(session, pathInSessionArea, 1);
	}

	/**
	 * @return this
	 */
	public ICoverageProject getProject() {
		return this;
	}

	/**
	 * @return the project root path as an OS string
	 */
	public String getName() {
		return this.getProjectRootPath().toOSString();
	}
	

}
