/*
 * Sets up the inherited workspace file selection dialog for picking folders. The constructor sets
 * the title and message and adds a viewer filter that hides files, so only accessible projects and
 * folders stay visible.
 */
package com.alrarix.tools.utils.ui.dialogs;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class WorkspaceFolderSelectionDialog extends WorkspaceFileSelectionDialog
{
	@Override
	protected Control createDialogArea(Composite parent) {
		return (Composite)super.createDialogArea(parent);
	}
	
	public WorkspaceFolderSelectionDialog(Shell parent) {
		super(parent,false);
		setTitle("Folder Selection");
				
		// This filter combines with the inherited extension filter. Only accessible projects and
		// folders show, and fileOnly=false lets the validator accept them.
		addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				// A closed or missing project fails isAccessible and falls through to the final
				// false, so it is hidden together with its children.
				if (element instanceof IProject)
					if (((IProject)element).isAccessible())
						return true;
				// Folders pass without a check of their own, since they only appear under a shown
				// project.
				if (element instanceof IFolder)
					return true;
					
				return false;
			}
		});
		setMessage("Select a Folder");
	}
	
	@Override
	protected void okPressed() {
		super.okPressed();
	}
}
