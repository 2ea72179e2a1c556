/*
 * Creates the CDT project used for exporting an external header index through the inherited setup,
 * then adds one extra project nature, named by a fixed ID, to that project before returning it.
 */
package com.alrarix.tools.ide.sdk.indexer;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.cdt.core.index.export.ExternalExportProjectProvider;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.runtime.CoreException;

public class SdkIndexingProjectProvider extends ExternalExportProjectProvider {

	@Override
	public ICProject createProject() throws CoreException {
		ICProject project = super.createProject();
		CProjectNature.addNature(project.getProject(), "com.brarovia.tad.tools.qml.core.qmlNature", null);
		return project;
	}
}
