/*
 * Stand-in for Subversive's org.eclipse.team.svn.ui.composite.RepositoryTreeComposite: a tree of
 * repository folders under the given roots.
 */
package org.eclipse.team.svn.ui.composite;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.team.svn.core.resource.IRepositoryResource;
import org.eclipse.team.svn.ui.repository.model.RepositoryContentProvider;

public class RepositoryTreeComposite extends Composite {

	private final TreeViewer viewer;

	public RepositoryTreeComposite(Composite parent, IRepositoryResource[] roots) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		viewer = new TreeViewer(this, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new RepositoryContentProvider(false));
		viewer.setLabelProvider(new RepositoryContentProvider.Labels(roots));
		viewer.setInput(roots);
		viewer.expandToLevel(2);
	}

	public TreeViewer getRepositoryTreeViewer() {
		return viewer;
	}
}
