/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.operation.file.CheckoutAsOperation: svn
 * checkout of a repository item into a folder on disk.
 */
package org.eclipse.team.svn.core.operation.file;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.team.svn.core.SVNMessages;
import org.eclipse.team.svn.core.connector.SVNCommandLine;
import org.eclipse.team.svn.core.operation.AbstractActionOperation;
import org.eclipse.team.svn.core.resource.IRepositoryResource;

public class CheckoutAsOperation extends AbstractActionOperation {

	private final File to;
	private final IRepositoryResource resource;
	private final int depth;
	private final boolean ignoreExternals;

	/**
	 * The override flag is ignored in this stub, unlike Subversive, which acts on it; svn checks
	 * out into the folder as it stands.
	 */
	public CheckoutAsOperation(File to, IRepositoryResource resource, int depth, boolean ignoreExternals, boolean override) {
		super("Check Out " + resource.getUrl(), SVNMessages.class); //$NON-NLS-1$
		this.to = to;
		this.resource = resource;
		this.depth = depth;
		this.ignoreExternals = ignoreExternals;
	}

	@Override
	protected void runImpl(IProgressMonitor monitor) throws Exception {
		List<String> args = new ArrayList<String>(List.of("checkout", "--depth", SVNCommandLine.depth(depth))); //$NON-NLS-1$ //$NON-NLS-2$
		if (ignoreExternals) {
			args.add("--ignore-externals"); //$NON-NLS-1$
		}
		args.add(resource.getUrl());
		args.add(to.getPath());
		svn(args.toArray(new String[args.size()]));
	}
}
