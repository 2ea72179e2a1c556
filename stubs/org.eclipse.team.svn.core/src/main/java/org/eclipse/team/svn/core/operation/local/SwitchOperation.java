/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.operation.local.SwitchOperation: svn switch
 * of working copy folders to other repository folders. A folder not yet in the working copy is
 * fetched first, or checked out when its parent's repository has no such folder.
 */
package org.eclipse.team.svn.core.operation.local;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.team.svn.core.IStateFilter;
import org.eclipse.team.svn.core.SVNMessages;
import org.eclipse.team.svn.core.connector.SVNCommandLine;
import org.eclipse.team.svn.core.operation.AbstractActionOperation;
import org.eclipse.team.svn.core.resource.IRepositoryResource;
import org.eclipse.team.svn.core.svnstorage.SVNRemoteStorage;

public class SwitchOperation extends AbstractActionOperation {

	private final IResource[] resources;
	private final IRepositoryResource[] destinations;
	private final int depth;
	private final boolean ignoreExternals;

	public SwitchOperation(IResource[] resources, IRepositoryResource[] destinations, int depth, boolean ignoreExternals) {
		super("Switch", SVNMessages.class); //$NON-NLS-1$
		this.resources = resources;
		this.destinations = destinations;
		this.depth = depth;
		this.ignoreExternals = ignoreExternals;
	}

	@Override
	protected void runImpl(IProgressMonitor monitor) throws Exception {
		for (int i = 0; i < resources.length; i++) {
			String path = resources[i].getLocation().toOSString();
			if (IStateFilter.SF_UNVERSIONED.accept(SVNRemoteStorage.instance().asLocalResourceAccessible(resources[i]))) {
				svn("update", "--parents", "--set-depth", "empty", path); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
			List<String> args = new ArrayList<String>();
			if (IStateFilter.SF_UNVERSIONED.accept(SVNRemoteStorage.instance().asLocalResourceAccessible(resources[i]))) {
				args.addAll(List.of("checkout", "--depth", SVNCommandLine.depth(depth))); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				args.addAll(List.of("switch", "--ignore-ancestry", "--set-depth", SVNCommandLine.depth(depth))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			if (ignoreExternals) {
				args.add("--ignore-externals"); //$NON-NLS-1$
			}
			args.add(destinations[i].getUrl());
			args.add(path);
			svn(args.toArray(new String[args.size()]));
		}
	}
}
