/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.SVNMessages: operations name it as their
 * message class; the stand-in's operations take their names as given.
 */
package org.eclipse.team.svn.core;

import org.eclipse.osgi.util.NLS;

public class SVNMessages extends NLS {

	private SVNMessages() {
	}
}
