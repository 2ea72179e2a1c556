/*
 * Brings an existing local folder in line with the selection in a cached repository tree, building
 * every sub-operation in the constructor and running them in order. addChildOperations maps each
 * selected tree node to a folder under localContainer and compares the remote that folder is
 * linked to with the node's container: a match gives an update, anything else a switch. Updates
 * run first, then switches, then a refresh of every visited folder; the scheduling rule joins only
 * the update rules.
 */
package com.alrarix.tools.svn.core.internal.operations;

import com.google.common.collect.Lists;
import com.alrarix.tools.svn.core.internal.parsing.EnhancedRepositoryContainer;
import com.alrarix.tools.svn.core.internal.parsing.EnhancedRepositoryContainer.CheckoutState;
import com.alrarix.tools.svn.core.internal.parsing.ICachedTree;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.eclipse.team.svn.core.SVNMessages;
import org.eclipse.team.svn.core.operation.AbstractActionOperation;
import org.eclipse.team.svn.core.operation.IActionOperation;
import org.eclipse.team.svn.core.operation.local.RefreshResourcesOperation;
import org.eclipse.team.svn.core.operation.local.SwitchOperation;
import org.eclipse.team.svn.core.operation.local.UpdateOperation;
import org.eclipse.team.svn.core.resource.IRepositoryContainer;
import org.eclipse.team.svn.core.resource.IRepositoryResource;
import org.eclipse.team.svn.core.resource.IResourceProvider;
import org.eclipse.team.svn.core.svnstorage.SVNRemoteStorage;
import org.eclipse.team.svn.core.utility.ProgressMonitorUtility;

public class FilteredUpdateOperation extends AbstractActionOperation implements IResourceProvider {

	protected IActionOperation[] operations;
	protected ISchedulingRule rule;
	protected IRepositoryContainer rootContainer;
	protected IContainer localContainer;

	public FilteredUpdateOperation(IRepositoryContainer rootContainer, IContainer localContainer, ICachedTree tree) {
		super("Filtered Update", SVNMessages.class);
		this.rootContainer = rootContainer;
		this.localContainer = localContainer;
		ArrayList<IActionOperation> operations = Lists.newArrayList();
		ArrayList<ISchedulingRule> rules = Lists.newArrayList();
		final List<IResource> resourcesToRefresh = new ArrayList<IResource>();
		// The provider reads the list lazily, so folders collected by the walk below are still
		// refreshed.
		RefreshResourcesOperation refreshResources = new RefreshResourcesOperation(new IResourceProvider() {
			@Override
			public IResource[] getResources() {
				return resourcesToRefresh.toArray(new IResource[0]);
			}
		});
		List<SwitchOperation> switchOperations = Lists.newArrayList();
		// Only the root's descendants get operations; the root node itself is neither updated nor
		// switched here.
		addChildOperations(tree, tree.getRoot(), operations, switchOperations, resourcesToRefresh, rules);
		operations.addAll(switchOperations);
		operations.add(refreshResources);
		rule = new MultiRule(rules.toArray(new ISchedulingRule[rules.size()]));
		this.operations = operations.toArray(new IActionOperation[operations.size()]);
	}

	private void addChildOperations(ICachedTree tree, EnhancedRepositoryContainer root, ArrayList<IActionOperation> operations, List<SwitchOperation> switchOperations, List<IResource> resourcesToRefresh, ArrayList<ISchedulingRule> rules) {
		Object[] children = tree.getChildren(root);
		if (children != null) {
			for (Object child : children) {
				EnhancedRepositoryContainer container = (EnhancedRepositoryContainer) child;
				// A NONE node is skipped together with its whole subtree.
				if (container.getState() == CheckoutState.NONE) {
					continue;
				}
				IContainer localResource = getLocalContainer(container);
				if (localResource != null) {
					resourcesToRefresh.add(localResource);
					IRepositoryResource linkedRepositoryResource = SVNRemoteStorage.instance().asRepositoryResource(localResource);
					// A match means the folder already points at the node's container, so only its
					// content needs updating.
					if (linkedRepositoryResource.equals(container.getContainer())) {
						// This folder was checked out (or has already been switched) so just update it
						UpdateOperation op = new UpdateOperation(new IResource[] {
							localResource }, false);
						// Depth 3 is a full recursive update, depth 1 takes the files only
						op.setDepth(container.getState() == CheckoutState.ALL ? 3 : 1);
						operations.add(op);
						rules.add(op.getSchedulingRule());
						// Only FILES nodes need their children visited; an ALL node is taken in
						// full by its depth-3 operation.
						if (container.getState() == CheckoutState.FILES) {
							addChildOperations(tree, container, operations, switchOperations, resourcesToRefresh, rules);
						}
					} else {
						// Repository container at the node's path that the folder is switched to;
						// switch operations add no scheduling rule.
						IRepositoryContainer asRepositoryContainer = container.getContainer().asRepositoryContainer(container.getPath(), false);
						SwitchOperation switchOp = new SwitchOperation(new IResource[] {
							localResource }, new IRepositoryResource[] {
							asRepositoryContainer }, container.getState() == CheckoutState.ALL ? 3 : 1, false);
						switchOperations.add(switchOp);
						if (container.getState() == CheckoutState.FILES) {
							addChildOperations(tree, container, operations, switchOperations, resourcesToRefresh, rules);
						}
					}
				}
			}
		}
	}

	/**
	 * Resolves a node by its repository-relative path below localContainer, e.g. "src/lib" gives
	 * folder src/lib; a null or empty path gives localContainer itself.
	 */
	private IContainer getLocalContainer(EnhancedRepositoryContainer container) {
		String containerPath = container.getRepositoryRelativePath();
		if (containerPath == null || containerPath.length() == 0) {
			return localContainer;
		}
		return localContainer.getFolder(new Path(containerPath));
	}

	@Override
	public int getOperationWeight() {
		// Constant weight, however many sub-operations were built.
		return 19;
	}

	@Override
	public IResource[] getResources() {
		return new IResource[] {
			localContainer
		};
	}

	@Override
	public ISchedulingRule getSchedulingRule() {
		return rule;
	}

	protected void runImpl(IProgressMonitor monitor) throws Exception {
		// Sub-operations run one after another with this console stream, each counted as one of
		// operations.length units, each status reported; a cancel stops the loop before the next
		// one.
		for (int i = 0; i < operations.length && !monitor.isCanceled(); i++) {
			operations[i].setConsoleStream(getConsoleStream());
			ProgressMonitorUtility.doTask(operations[i], monitor, operations.length, 1);
			reportStatus(operations[i].getStatus());
		}
	}
}
