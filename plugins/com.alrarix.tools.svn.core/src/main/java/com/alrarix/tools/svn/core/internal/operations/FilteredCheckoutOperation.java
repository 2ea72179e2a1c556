/*
 * Builds a fixed sequence of SVN operations in the constructor that checks out only the parts of a
 * cached repository tree selected for checkout, then runs them in order. A checkout of the root
 * comes first. When the root is not fully selected, addChildOperations walks the tree and adds
 * updates and switches, then a refresh is added last. The scheduling rule joins the checkout and
 * update rules, and runImpl executes the list until the monitor is cancelled.
 */
package com.alrarix.tools.svn.core.internal.operations;

import com.google.common.collect.Lists;
import com.alrarix.tools.svn.core.internal.parsing.EnhancedRepositoryContainer;
import com.alrarix.tools.svn.core.internal.parsing.EnhancedRepositoryContainer.CheckoutState;
import com.alrarix.tools.svn.core.internal.parsing.ICachedTree;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.eclipse.team.svn.core.SVNMessages;
import org.eclipse.team.svn.core.operation.AbstractActionOperation;
import org.eclipse.team.svn.core.operation.IActionOperation;
import org.eclipse.team.svn.core.operation.local.RefreshResourcesOperation;
import org.eclipse.team.svn.core.operation.local.SwitchOperation;
import org.eclipse.team.svn.core.operation.local.UpdateOperation;
import org.eclipse.team.svn.core.operation.remote.CheckoutAsOperation;
import org.eclipse.team.svn.core.resource.IRepositoryContainer;
import org.eclipse.team.svn.core.resource.IRepositoryResource;
import org.eclipse.team.svn.core.resource.IResourceProvider;
import org.eclipse.team.svn.core.utility.ProgressMonitorUtility;

/**
 * An operation to perform a filtered/hierarchical checkout. It will consider the selected parts in the EnhancedRepositoryContainer tree.
 *
 */
public class FilteredCheckoutOperation extends AbstractActionOperation implements IResourceProvider {

	protected IProject project;
	protected IActionOperation[] operations;
	/**
	 * Combines the checkout and update rules only; switch and refresh operations add nothing to
	 * it.
	 */
	protected ISchedulingRule rule;
	protected IRepositoryContainer rootContainer;
	protected String destinationProjectName;

	public FilteredCheckoutOperation(IRepositoryContainer rootContainer, ICachedTree tree, String destinationProjectName) {
		super("Filtered Checkout", SVNMessages.class); //$NON-NLS-1$
		this.rootContainer = rootContainer;
		this.destinationProjectName = destinationProjectName;
		ArrayList<IActionOperation> operations = Lists.newArrayList();
		ArrayList<ISchedulingRule> rules = Lists.newArrayList();
		// Depth 3 is a full recursive checkout, depth 1 takes the files only
		CheckoutAsOperation coOp = new CheckoutAsOperation(destinationProjectName, rootContainer, false, null, tree.getRoot().getState() == CheckoutState.ALL ? 3 : 1, true);
		operations.add(coOp);
		// Folder handles built later come from this project, the one the checkout targets.
		project = coOp.getProject();
		rules.add(coOp.getSchedulingRule());
		final List<IResource> resourcesToRefresh = new ArrayList<IResource>();
		// The provider reads resourcesToRefresh only when the refresh runs, so folders that
		// addChildOperations adds after this point are still refreshed.
		RefreshResourcesOperation refreshResources = new RefreshResourcesOperation(new IResourceProvider() {
			@Override
			public IResource[] getResources() {
				return resourcesToRefresh.toArray(new IResource[0]);
			}
		});
		// A fully selected root is already covered by the depth-3 checkout, so no per-child
		// operations are built.
		if (tree.getRoot().getState() != CheckoutState.ALL) {
			List<SwitchOperation> switchOperations = Lists.newArrayList();
			addChildOperations(tree, tree.getRoot(), operations, switchOperations, resourcesToRefresh, rules);
			// Switches are held in their own list and appended after every update; the refresh
			// goes last, after both.
			operations.addAll(switchOperations);
			operations.add(refreshResources);
		}
		rule = new MultiRule(rules.toArray(new ISchedulingRule[rules.size()]));
		this.operations = operations.toArray(new IActionOperation[operations.size()]);
	}

	/**
	 * Depth-first walk below root that fills the passed lists; a child in state NONE is skipped
	 * together with its whole subtree.
	 */
	private void addChildOperations(ICachedTree tree, EnhancedRepositoryContainer root, ArrayList<IActionOperation> operations, List<SwitchOperation> switchOperations, List<IResource> resourcesToRefresh, ArrayList<ISchedulingRule> rules) {
		Object[] children = tree.getChildren(root);
		if (children != null) {
			for (Object child : children) {
				EnhancedRepositoryContainer container = (EnhancedRepositoryContainer) child;
				if (container.getState() == CheckoutState.NONE) {
					continue;
				}
				// A child whose repository path equals the root URL is handled by updating its
				// local folder; every other child has its folder switched.
				if (container.getRepositoryPath().equals(rootContainer.getUrl())) {
					IContainer resourceToUpdate = getLocalContainer(container);
					if (resourceToUpdate != null) {
						resourcesToRefresh.add(resourceToUpdate);
						UpdateOperation op = new UpdateOperation(new IResource[] {
							resourceToUpdate }, false);
						op.setDepth(container.getState() == CheckoutState.ALL ? 3 : 1);
						operations.add(op);
						rules.add(op.getSchedulingRule());
						// Only a FILES child needs its children visited, because an ALL child is
						// taken in full by its depth-3 operation.
						if (container.getState() == CheckoutState.FILES) {
							addChildOperations(tree, container, operations, switchOperations, resourcesToRefresh, rules);
						}
					}
				} else {
					IFolder folder = project.getFolder(container.getRepositoryRelativePath());
					if (!container.getRepositoryPath().equals(rootContainer.getUrl())) {
						// This is not the root
						IRepositoryContainer asRepositoryContainer = container.getContainer().asRepositoryContainer(container.getPath(), false);
						SwitchOperation switchOp = new SwitchOperation(new IResource[] {
							folder }, new IRepositoryResource[] {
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
	 * Strips the root URL from the container URL: returns null if the URL does not start with it,
	 * the project if nothing remains, else the project folder at the remainder, e.g. root
	 * .../trunk and child .../trunk/src give "/src".
	 */
	private IContainer getLocalContainer(EnhancedRepositoryContainer container) {
		IContainer result = null;
		String rootLocation = rootContainer.getUrl();
		String thisLocation = container.getContainer().getUrl();
		if (thisLocation.indexOf(rootLocation) != 0) {
			return null;
		}
		String containerPath = thisLocation.substring(rootLocation.length());
		Object folder;
		if (containerPath == null || containerPath.length() == 0) {
			folder = project;
		} else {
			folder = project.getFolder(containerPath);
		}
		return (IContainer) folder;
	}

	/**
	 * 19 per sub-operation, e.g. four sub-operations give 76.
	 */
	public int getOperationWeight() {
		return operations == null ? 19 : 19 * operations.length;
	}

	@Override
	public IResource[] getResources() {
		return new IResource[] {
			project
		};
	}

	@Override
	public ISchedulingRule getSchedulingRule() {
		return rule;
	}

	protected void runImpl(IProgressMonitor monitor) throws Exception {
		// Each sub-operation shares this console stream, counts as one of operations.length units
		// and has its status reported before the next starts.
		for (int i = 0; i < operations.length && !monitor.isCanceled(); i++) {
			operations[i].setConsoleStream(getConsoleStream());
			ProgressMonitorUtility.doTask(operations[i], monitor, 1 * operations.length, 1);
			reportStatus(operations[i].getStatus());
		}
	}
}
