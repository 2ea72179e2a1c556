/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.connector.ISVNConnector: the members the
 * project calls, served by SVNCommandLine.
 */
package org.eclipse.team.svn.core.connector;

public interface ISVNConnector {

	/**
	 * Depths as Subversive numbers them.
	 */
	public static final class Depth {
		public static final int EMPTY = 0;
		public static final int FILES = 1;
		public static final int IMMEDIATES = 2;
		public static final int INFINITY = 3;
	}

	/**
	 * The property of the working copy item, or null when it has none.
	 */
	SVNProperty getProperty(SVNEntryRevisionReference reference, String name, ISVNProgressMonitor monitor) throws SVNConnectorException;
}
