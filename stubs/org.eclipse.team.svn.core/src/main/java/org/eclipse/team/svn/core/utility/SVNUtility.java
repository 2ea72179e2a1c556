/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.utility.SVNUtility.
 */
package org.eclipse.team.svn.core.utility;

import org.eclipse.team.svn.core.resource.IRepositoryLocation;

public class SVNUtility {

	public static void initializeRepositoryLocation(IRepositoryLocation location, String url) {
		location.setUrl(url);
	}

	/**
	 * Escapes the characters svn:externals definitions cannot hold unescaped.
	 */
	public static String encodeURL(String url) {
		return url.replace("%", "%25").replace(" ", "%20"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
