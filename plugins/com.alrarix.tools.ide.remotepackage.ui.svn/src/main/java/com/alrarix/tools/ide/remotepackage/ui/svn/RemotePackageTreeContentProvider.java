/*
 * Feeds a JFace tree viewer from the category tree: a category gives its children, anything else
 * gives none, and each node reports its own parent.
 */
package com.alrarix.tools.ide.remotepackage.ui.svn;

import com.alrarix.tools.ide.remotepackage.core.model.IRemotePackageModel;
import com.alrarix.tools.ide.remotepackage.core.model.RemoteCategory;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Categories and the packages in them, under the top category given as input; packages are leaves.
 */
public class RemotePackageTreeContentProvider implements ITreeContentProvider {

	public Object[] getElements(Object inputElement) {
		return inputElement instanceof RemoteCategory ? ((RemoteCategory) inputElement).getChildren() : new Object[0];
	}

	public Object[] getChildren(Object parentElement) {
		return getElements(parentElement);
	}

	public Object getParent(Object element) {
		// Casts without a check, so every element shown must implement IRemotePackageModel.
		return ((IRemotePackageModel) element).getParent();
	}

	public boolean hasChildren(Object element) {
		// Asks hasChild instead of building the array; a package is never expandable, even when it
		// has projects.
		return element instanceof RemoteCategory && ((RemoteCategory) element).hasChild();
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
