/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.connector.SVNEntryRevisionReference: a
 * working copy path or URL at its working revision.
 */
package org.eclipse.team.svn.core.connector;

public class SVNEntryRevisionReference {

	public final String path;

	public SVNEntryRevisionReference(String path) {
		this.path = path;
	}
}
