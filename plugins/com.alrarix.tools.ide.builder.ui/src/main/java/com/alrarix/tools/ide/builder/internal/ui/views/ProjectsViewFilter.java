package com.alrarix.tools.ide.builder.internal.ui.views;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * A filter used in the ProjectsView that ensures only projects with
 * the QNX nature are shown, also hide the default .xxxx files that eclipse
 * adds in to try to tell other IDE's to play nice :)
 */

public class ProjectsViewFilter extends ViewerFilter {

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// ensure that only QNX projects are shown
		if(element instanceof IProject) {
			IProject project = (IProject) element;
			try {
				// Same nature ID the decorator checks, so shown projects and decorated projects
				// coincide.
				if(!project.hasNature("com.alrarix.tools.ide.builder.ui.QNXSystemBuilderNature")) {
					return false;
				}
			}
			catch(CoreException e) {
				// give up and decline to show a project on any error
				return false;
			}
		}
		// filter dot files from the tree
		else if(parentElement instanceof IProject && element instanceof IFile) {
			// Only files directly under a project are tested; dot files inside folders stay
			// visible.
			IFile file = (IFile) element;
			if(file.getName().startsWith(".")) {
				return false;
			}
		}
		
		// Everything else passes, including elements that are not resources.
		return true;
	}

}
