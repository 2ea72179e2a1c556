/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.operation.local.UpdateOperation: svn update
 * of working copy items; a depth given with setDepth is made the items' sticky depth, fetching
 * missing parents.
 */
package org.eclipse.team.svn.core.operation.local;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.team.svn.core.SVNMessages;
import org.eclipse.team.svn.core.connector.SVNCommandLine;
import org.eclipse.team.svn.core.operation.AbstractActionOperation;

public class UpdateOperation extends AbstractActionOperation {

	private final IResource[] resources;
	private final boolean ignoreExternals;
	private int depth = -1;

	public UpdateOperation(IResource[] resources, boolean ignoreExternals) {
		super("Update", SVNMessages.class); //$NON-NLS-1$
		this.resources = resources;
		this.ignoreExternals = ignoreExternals;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	@Override
	protected void runImpl(IProgressMonitor monitor) throws Exception {
		for (IResource resource : resources) {
			List<String> args = new ArrayList<String>(List.of("update")); //$NON-NLS-1$
			if (depth >= 0) {
				args.addAll(List.of("--parents", "--set-depth", SVNCommandLine.depth(depth))); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (ignoreExternals) {
				args.add("--ignore-externals"); //$NON-NLS-1$
			}
			args.add(resource.getLocation().toOSString());
			svn(args.toArray(new String[args.size()]));
		}
	}
}
