/*
 * Lazily builds a cached tree of remote folders, each wrapped with a checkout state, for a tree
 * viewer in which folders are chosen for full, files-only or no checkout. Each folder's subfolders
 * are fetched once into childCache, parentCache links back up, and allContainers indexes every
 * known node by repository relative path. setChecked pushes ALL or NONE down the loaded subtree
 * and recomputes ancestors, returning the nodes that changed. updateContent and addContent graft
 * changed or new paths into the cache; inputChanged must run first to set the root and viewer.
 */
package com.alrarix.tools.svn.ui.internal.content;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alrarix.tools.svn.core.internal.parsing.EnhancedRepositoryContainer;
import com.alrarix.tools.svn.core.internal.parsing.EnhancedRepositoryContainer.CheckoutState;
import com.alrarix.tools.svn.core.internal.parsing.ICachedTree;
import com.alrarix.tools.svn.ui.internal.QNXToolsSvnUIPlugin;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.team.svn.core.connector.SVNConnectorException;
import org.eclipse.team.svn.core.resource.IRepositoryContainer;
import org.eclipse.team.svn.core.resource.IRepositoryResource;

public class FilteredCheckoutSelectionTreeContentProvider implements ITreeContentProvider, ICachedTree {

	EnhancedRepositoryContainer rootContainer = null;
	Map<EnhancedRepositoryContainer, EnhancedRepositoryContainer> parentCache = Maps.newHashMap();
	Map<EnhancedRepositoryContainer, List<EnhancedRepositoryContainer>> childCache = Maps.newHashMap();
	/**
	 * Keyed by relative path, "" for the root and "a/b" for a nested folder; used only for lookups
	 * by path.
	 */
	Map<String, EnhancedRepositoryContainer> allContainers = Maps.newHashMap();
	
	AbstractTreeViewer viewer;
	
	public FilteredCheckoutSelectionTreeContentProvider() {
	}

	public EnhancedRepositoryContainer getRoot(){
		return rootContainer;
	}
	
	/**
	 * An uncached element gets a new parent with state NONE built from its container's parent,
	 * with the last path segment dropped ("a/b/c" gives "a/b", "c" gives ""); a top-level element
	 * whose repository path differs from the root URL gets the root URL instead. Both are then
	 * cached and indexed so later calls return the same object.
	 */
	public Object getParent(Object element) {
		Object parent = parentCache.get(element);
		if (parent == null && element instanceof EnhancedRepositoryContainer) {
			EnhancedRepositoryContainer enhElement = (EnhancedRepositoryContainer) element;
			parent = enhElement.getContainer().getParent();
			String parentRelPath = enhElement.getRepositoryRelativePath().lastIndexOf("/") == -1 ? "" : enhElement.getRepositoryRelativePath().substring(0, enhElement.getRepositoryRelativePath().lastIndexOf("/"));
			String repositoryPath = enhElement.getRepositoryPath();
			if(parentRelPath.length() == 0 && !enhElement.getRepositoryPath().equals(rootContainer.getContainer().getUrl())){
				repositoryPath = rootContainer.getContainer().getUrl();
			}
			parent = new EnhancedRepositoryContainer((IRepositoryContainer) parent, repositoryPath, parentRelPath, CheckoutState.NONE);
			parentCache.put(enhElement, (EnhancedRepositoryContainer) parent);
			
			allContainers.put(enhElement.getRepositoryRelativePath(), enhElement);
			allContainers.put(((EnhancedRepositoryContainer)parent).getRepositoryRelativePath(), (EnhancedRepositoryContainer) parent);
		}
		return parent;
	}

	public boolean hasChildren(Object element) {
		return true; // we dont know. you have to refresh an element to find out. even then we dont know if there are folders or files in there and we are filtering files
	}

	/**
	 * A failed fetch is not cached, so the next call retries; a failed fetch and a non-container
	 * element both give an empty array.
	 */
	public Object[] getChildren(Object element) {
		List<EnhancedRepositoryContainer> results = null;
		if(element instanceof EnhancedRepositoryContainer){
			EnhancedRepositoryContainer parent = (EnhancedRepositoryContainer) element;
			results = childCache.get(parent);
			if(results == null){
				results = internalGetChildren(parent);
				if(results != null){
					childCache.put(parent, results);
					for (EnhancedRepositoryContainer child : results) {
						parentCache.put(child, parent);
					}
				}
			}
		}
		return results == null ? new Object[0] : results.toArray();
	}

	/**
	 * Keeps only folder children, so files never appear in the tree. Each child's relative path is
	 * the parent's plus its name ("lib" under "" is "lib", under "src" is "src/lib"), and it
	 * starts ALL if the parent is ALL, otherwise NONE. Returns null after logging a failed fetch.
	 */
	private List<EnhancedRepositoryContainer> internalGetChildren(EnhancedRepositoryContainer parent){
		List<EnhancedRepositoryContainer> results = Lists.newArrayList();
		IRepositoryResource[] children = null;
		
		try {
			children = parent.getContainer().getChildren();
		} catch (SVNConnectorException e) {
			QNXToolsSvnUIPlugin.getDefault().logWarning(e);
			return null;
		}
		
		for (int i = 0; i < children.length; i++) {
			if(children[i] instanceof IRepositoryContainer){
				EnhancedRepositoryContainer child = new EnhancedRepositoryContainer(
						(IRepositoryContainer)children[i], parent.getRepositoryPath(), parent.getRepositoryRelativePath().length() == 0 ? children[i].getName() : parent.getRepositoryRelativePath() + "/" + children[i].getName(),
								parent.getState() == CheckoutState.ALL ? CheckoutState.ALL : CheckoutState.NONE);
				results.add(child);
				
				allContainers.put(child.getRepositoryRelativePath(), child);
			}
		}
		allContainers.put(parent.getRepositoryRelativePath(), parent);
		return results;
	}
	
	/**
	 * The root wrapper yields its container as the single top element; any other input is expanded
	 * as a node.
	 */
	public Object[] getElements(Object inputElement) {
		if(inputElement instanceof RepositoryContainerRootWrapper){
			return new Object[] {((RepositoryContainerRootWrapper)inputElement).container};
		}
		return getChildren(inputElement);
	}

	public void dispose() {}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.viewer = (AbstractTreeViewer) viewer;
		
		if(newInput instanceof RepositoryContainerRootWrapper){
			RepositoryContainerRootWrapper repositoryContainerRootWrapper = (RepositoryContainerRootWrapper) newInput;
			rootContainer = repositoryContainerRootWrapper.getContainer();
			allContainers.put("", rootContainer);
		}
	}
	
	public static class RepositoryContainerRootWrapper{
		
		private EnhancedRepositoryContainer container;
		
		public RepositoryContainerRootWrapper(EnhancedRepositoryContainer container){
			this.container = container;
		}

		public EnhancedRepositoryContainer getContainer() {
			return container;
		}
	}
	
	/**
	 * Returns the other nodes whose state changed; the element is changed in place but left out of
	 * the result, and an unchanged state returns an empty set. Only ALL and NONE are pushed down
	 * to children, while ancestors are recomputed for any change. The child count check may fetch
	 * from the repository.
	 */
	public Collection<EnhancedRepositoryContainer> setChecked(EnhancedRepositoryContainer element, CheckoutState state){
		Set<EnhancedRepositoryContainer> results = new HashSet<EnhancedRepositoryContainer>();
		if(state == CheckoutState.FILES && getChildren(element).length == 0){
//			all folders that have no visible children will default to all checked
			state = CheckoutState.ALL;
		}
		if(state != element.getState()){
			element.setState(state);
			if(state == CheckoutState.ALL || state == CheckoutState.NONE){
				updateCachedChildren(element, state, results);
			}
			updateCachedParent(element, results);
		}
		return results;
	}

	/**
	 * Only loaded children are touched, and recursion stops at a child already in the target
	 * state, skipping its subtree; folders loaded later take ALL or NONE from their parent at
	 * fetch time.
	 */
	private void updateCachedChildren(EnhancedRepositoryContainer element, CheckoutState state, Set<EnhancedRepositoryContainer> results) {
		List<EnhancedRepositoryContainer> childList = childCache.get(element);
		if(childList == null){
			return;
		}
		for (EnhancedRepositoryContainer childContainer : childList) {
			if(state != childContainer.getState()){
				childContainer.setState(state);
				results.add(childContainer);
				updateCachedChildren(childContainer, state, results);
			}
		}
	}

	/**
	 * Recursively update the cached parent container
	 * @param element
	 * @param results
	 */
	private void updateCachedParent(EnhancedRepositoryContainer element, Set<EnhancedRepositoryContainer> results) {
		EnhancedRepositoryContainer parent = parentCache.get(element);
		// Without this early return, a child set to NONE under a NONE parent would turn the parent
		// into FILES, since any child that is not ALL counts toward files.
		if(parent == null || (element.getState() == CheckoutState.NONE && parent.getState() != CheckoutState.ALL)){
			return;
		}
		Object[] children = getChildren(parent);
		if(children == null || children.length == 0){
			return;
		}
		boolean hasFiles = false;
		boolean hasAll = false;
		for (Object object : children) {
			EnhancedRepositoryContainer container = (EnhancedRepositoryContainer) object;
			hasFiles = hasFiles || container.getState() != CheckoutState.ALL;
			hasAll = hasAll || container.getState() == CheckoutState.ALL;
			if(hasFiles && hasAll){
				break;
			}
		}
		CheckoutState newState = parent.getState();
		// Any child not ALL gives FILES and all ALL gives ALL: children ALL, ALL, NONE give FILES,
		// while ALL, ALL give ALL.
		if((hasAll && hasFiles) || (hasFiles)){
			newState = CheckoutState.FILES;
		}else if(hasAll){
			newState = CheckoutState.ALL;
		}else{
			newState = CheckoutState.NONE;
		}
		// A change is recorded and carried one level further up; an unchanged parent ends the
		// walk.
		if(newState != parent.getState()){
			parent.setState(newState);
			results.add(parent);
			updateCachedParent(parent, results);
		}
	}

	/**
	 * For each changed path the matching node is found, loading folders below the nearest indexed
	 * ancestor if needed. If the path exists, the node's loaded subtree is dropped and it is
	 * repointed at the new repository and container, keeping its parent link; otherwise a new NONE
	 * node for the path is added under the deepest folder reached. updateViewer applies only to
	 * the add case.
	 */
	public void updateContent(List<ChangedRepositoryPath> newPaths, boolean updateViewer) {
		for (ChangedRepositoryPath changedPath : newPaths) {
			EnhancedRepositoryContainer existingCont = allContainers.get(changedPath.getPath());
			if(existingCont == null){
				EnhancedRepositoryContainer cachedParent = findClosestCachedParent(changedPath.getPath());
				// The remainder after the ancestor's path, e.g. "a/b/c" under "a" gives "/b/c",
				// which findChild splits into "b" and "c".
				existingCont = findChild(cachedParent, changedPath.getPath().substring(cachedParent.getRepositoryRelativePath().length()));
			}
			if(!existingCont.getRepositoryRelativePath().equals(changedPath.getPath())){
				addContent(existingCont, new EnhancedRepositoryContainer(changedPath.getNewContainer(), changedPath.getNewRepository(), changedPath.getPath(), CheckoutState.NONE), updateViewer);
			}else{
				removeChildrenFromCache(existingCont);
				EnhancedRepositoryContainer parent = parentCache.remove(existingCont);
				existingCont.setRepositoryPath(changedPath.getNewRepository());
				existingCont.setContainer(changedPath.getNewContainer());
				parentCache.put(existingCont, parent);
			}
		}
	}

	/**
	 * Descends one segment at a time into the child folder of that name, loading each level first.
	 * An unmatched segment leaves the walk on the same node and a failed load stops it, so the
	 * result may fall short of the full path.
	 */
	private EnhancedRepositoryContainer findChild(EnhancedRepositoryContainer container, String childPath){
		IPath iPath = Path.fromPortableString(childPath);

		for (String portalbleChild : iPath.segments()) {
			//			Load the uncached parent
			getChildren(container);
			//			Get up to date children
			List<EnhancedRepositoryContainer> children = childCache.get(container);
			if(children == null){
				break;
			}
			for (EnhancedRepositoryContainer enhancedRepositoryContainer : children) {
				if(enhancedRepositoryContainer.getContainer().getName().equals(portalbleChild)){
					container = enhancedRepositoryContainer;
					break;
				}
			}
		}
		return container;
	}
	
	/**
	 * A null container is found from the child's path: "a/b/c" named "c" with "a" cached gives
	 * "/b/", so the walk ends at "a/b".
	 */
	public void addContent(EnhancedRepositoryContainer container, EnhancedRepositoryContainer child, boolean updateViewer){
		if(container == null){
			container = findClosestCachedParent(child);
			String path = child.getRepositoryRelativePath().substring(container.getRepositoryRelativePath().length(), child.getRepositoryRelativePath().length() - child.getContainer().getName().length());
			container = findChild(container, path);
		}
		parentCache.put(child, container);

//		Load the uncached parent
		getChildren(container);

//		Get up to date children
		List<EnhancedRepositoryContainer> children = childCache.get(container);
		// If the parent's children could not be fetched, the child is linked to its parent but
		// sits in no child list, so getChildren does not return it.
		if(children != null){
			children.add(child);
			Collections.sort(children);
		}
		
		// The set of changed ancestors is discarded; only the viewer add below reaches the UI.
		updateCachedParent(child, new HashSet<EnhancedRepositoryContainer>());
		if(updateViewer){
			viewer.add(container, child);
		}
	}
	
	/**
	 * Finds the closest cached parent, stepping up until we find an element in the cache
	 * Goes up to the root element if nothing is found
	 * @param relativePath
	 * @return the closest cached ancestor, or the root container
	 */
	private EnhancedRepositoryContainer findClosestCachedParent(String relativePath){
		// For "a/b/c" this tries "a/b", then "a", then "", which holds the root once inputChanged
		// has run; the path itself is never checked.
		IPath iPath = Path.fromPortableString(relativePath);
		while (iPath.segmentCount() > 0) {
			iPath = iPath.removeLastSegments(1);
			EnhancedRepositoryContainer containerResult = allContainers.get(iPath.toPortableString());
			if(containerResult != null){
				return containerResult;
			}
		}
		return rootContainer;
	}
	
	private EnhancedRepositoryContainer findClosestCachedParent(EnhancedRepositoryContainer element){
		return findClosestCachedParent(element.getRepositoryRelativePath());
	}
	
	/**
	 * Drops the loaded subtree so it is fetched again on next access; the nodes stay in
	 * allContainers and the element keeps its own parent link.
	 */
	private void removeChildrenFromCache(EnhancedRepositoryContainer element){
		List<EnhancedRepositoryContainer> children = childCache.get(element);
		if(children != null){
			for (EnhancedRepositoryContainer child : children) {
				parentCache.remove(child);
				removeChildrenFromCache(child);
			}
		}
		childCache.remove(element);
	}
	
	/**
	 * Gives null when the walk stops short: "a/x" with no folder "x" under "a" ends at "a".
	 */
	public EnhancedRepositoryContainer findContainer(String relativeRepoPath){
		EnhancedRepositoryContainer result = findChild(rootContainer, relativeRepoPath);
		return relativeRepoPath.equals(result.getRepositoryRelativePath()) ? result : null;
	}
	
}
