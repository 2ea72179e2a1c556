/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.connector.SVNConnectorException: a failed
 * svn command, with the client's error text as message.
 */
package org.eclipse.team.svn.core.connector;

public class SVNConnectorException extends Exception {

	private static final long serialVersionUID = 1L;

	public SVNConnectorException(String message) {
		super(message);
	}

	public SVNConnectorException(String message, Throwable cause) {
		super(message, cause);
	}
}
