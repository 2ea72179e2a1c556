/*
 * Stand-in for Subversive's org.eclipse.team.svn.ui.panel.common.RepositoryTreePanel: lets the
 * user pick a repository folder under the given roots.
 */
package org.eclipse.team.svn.ui.panel.common;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.team.svn.core.resource.IRepositoryResource;
import org.eclipse.team.svn.ui.composite.RepositoryTreeComposite;
import org.eclipse.team.svn.ui.panel.AbstractDialogPanel;
import org.eclipse.team.svn.ui.repository.model.IResourceTreeNode;

public class RepositoryTreePanel extends AbstractDialogPanel {

	protected RepositoryTreeComposite repositoryTree;
	protected IRepositoryResource[] roots;
	protected IRepositoryResource selectedResource;

	/**
	 * allowSourcesInTree and autoExpand are ignored in this stub, while Subversive's panel passes
	 * them on to its tree.
	 */
	public RepositoryTreePanel(String title, String description, String message, IRepositoryResource[] roots,
			boolean allowSourcesInTree, boolean autoExpand) {
		super(title, description, message);
		this.roots = roots;
	}

	@Override
	protected void createControlsImpl(Composite parent) {
		repositoryTree = new RepositoryTreeComposite(parent, roots);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 300;
		repositoryTree.setLayoutData(data);
	}

	@Override
	protected void saveChangesImpl() {
		Object selected = ((IStructuredSelection) repositoryTree.getRepositoryTreeViewer().getSelection()).getFirstElement();
		selectedResource = selected instanceof IResourceTreeNode ? ((IResourceTreeNode) selected).getRepositoryResource() : null;
	}

	/**
	 * The folder selected when OK was pressed.
	 */
	public IRepositoryResource getSelectedResource() {
		return selectedResource;
	}
}
