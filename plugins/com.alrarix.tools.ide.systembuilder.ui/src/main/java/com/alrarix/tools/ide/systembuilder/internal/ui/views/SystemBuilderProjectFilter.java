/*
 * Hides projects that lack the System Builder nature and lets every other element through. An
 * element that doesn't adapt to a project is always shown.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.views;

import com.alrarix.tools.ide.systembuilder.core.SystemBuilderNature;
import com.alrarix.tools.utils.Adaptables;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Filters out non System-Builder Projects
 */
public class SystemBuilderProjectFilter extends ViewerFilter {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		IProject project = Adaptables.adapt(element, IProject.class);
		// Non-project elements pass, so files and folders under a shown project stay visible.
		if (project == null) {
			return true;
		} else if (!SystemBuilderNature.hasNature(project)) {
			return false;
		} else {
			return true;
		}
	}
}
