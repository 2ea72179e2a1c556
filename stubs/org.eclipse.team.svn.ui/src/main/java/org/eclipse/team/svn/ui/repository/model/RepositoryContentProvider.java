/*
 * Stand-in for the repository tree content of Subversive's UI: root items, then their children as
 * svn list gives them.
 */
package org.eclipse.team.svn.ui.repository.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.team.svn.core.connector.SVNConnectorException;
import org.eclipse.team.svn.core.resource.IRepositoryContainer;
import org.eclipse.team.svn.core.resource.IRepositoryResource;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class RepositoryContentProvider implements ITreeContentProvider {

	private final boolean showFiles;

	public RepositoryContentProvider(boolean showFiles) {
		this.showFiles = showFiles;
	}

	public static IResourceTreeNode node(IRepositoryResource resource) {
		return resource instanceof IRepositoryContainer ? new RepositoryFolder((IRepositoryContainer) resource) : new RepositoryFile(resource);
	}

	/**
	 * The input is an array of root items.
	 */
	@Override
	public Object[] getElements(Object input) {
		List<Object> result = new ArrayList<Object>();
		for (IRepositoryResource resource : (IRepositoryResource[]) input) {
			result.add(node(resource));
		}
		return result.toArray();
	}

	@Override
	public Object[] getChildren(Object parent) {
		List<Object> result = new ArrayList<Object>();
		if (parent instanceof RepositoryFolder) {
			try {
				// Children are listed synchronously on the UI thread here, while Subversive's
				// browser fetches them in the background behind a pending node.
				for (IRepositoryResource child : ((IRepositoryContainer) ((RepositoryFolder) parent).getRepositoryResource()).getChildren()) {
					if (showFiles || child instanceof IRepositoryContainer) {
						result.add(node(child));
					}
				}
			} catch (SVNConnectorException e) {
				result.add(e.getMessage());
			}
		}
		return result.toArray();
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return element instanceof RepositoryFolder;
	}

	/**
	 * Shows roots by URL and other items by name.
	 */
	public static class Labels extends LabelProvider {
		private final Object[] roots;

		public Labels(IRepositoryResource[] roots) {
			this.roots = roots;
		}

		@Override
		public String getText(Object element) {
			if (element instanceof IResourceTreeNode) {
				IRepositoryResource resource = ((IResourceTreeNode) element).getRepositoryResource();
				for (Object root : roots) {
					if (root.equals(resource)) {
						return resource.getUrl();
					}
				}
				return resource.getName();
			}
			return String.valueOf(element);
		}

		@Override
		public Image getImage(Object element) {
			String image = element instanceof RepositoryFolder ? ISharedImages.IMG_OBJ_FOLDER
					: element instanceof RepositoryFile ? ISharedImages.IMG_OBJ_FILE : ISharedImages.IMG_OBJS_ERROR_TSK;
			return PlatformUI.getWorkbench().getSharedImages().getImage(image);
		}
	}
}
