/*
 * Stand-in for Subversive's team provider (id org.eclipse.team.svn.core.svnnature): projects
 * checked out through the stand-in are mapped to it.
 */
package org.eclipse.team.svn.core;

import org.eclipse.team.core.RepositoryProvider;

public class SVNTeamProvider extends RepositoryProvider {

	public static final String ID = "org.eclipse.team.svn.core.svnnature"; //$NON-NLS-1$

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public void configureProject() {
	}

	@Override
	public void deconfigure() {
	}
}
