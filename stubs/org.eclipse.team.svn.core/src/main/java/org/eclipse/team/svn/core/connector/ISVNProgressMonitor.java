/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.connector.ISVNProgressMonitor.
 */
package org.eclipse.team.svn.core.connector;

public interface ISVNProgressMonitor {

	boolean isActivityCancelled();
}
