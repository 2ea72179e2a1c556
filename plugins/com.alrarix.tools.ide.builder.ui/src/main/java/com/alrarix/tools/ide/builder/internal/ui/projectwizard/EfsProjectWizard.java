/*
 * A project wizard variant that hides the import option on the target page and always builds the
 * model with createEfsModel for the chosen target CPU.
 */
package com.alrarix.tools.ide.builder.internal.ui.projectwizard;

import com.alrarix.tools.ide.builder.core.utils.ProjectCreator;

import org.eclipse.core.runtime.IProgressMonitor;

public class EfsProjectWizard extends ProjectWizard {
	protected boolean createModel(ProjectCreator creator, IProgressMonitor monitor) {
		return creator.createEfsModel(targetPage.getTargetCpu(),monitor);
	}
	protected boolean getAllowImport() {
		return false;
	};
}
