/*
 * Represents a workspace project as the top resource node under an analysis session; every
 * behaviour is inherited from AnalysisResource.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.core.model;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisProject;

import org.eclipse.core.resources.IProject;

/**
 * A project of an analysis session.
 */
public class AnalysisProject extends AnalysisResource implements IAnalysisProject {

	/**
	 * The superclass reads the resource type and gives this element the ANALYSIS_PROJECT kind.
	 */
	public AnalysisProject(IAnalysisElement parent, IProject project) {
		super(parent, project);
	}
}
