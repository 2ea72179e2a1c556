/*
 * Stand-in for Subversive's org.eclipse.team.svn.ui.SVNUIMessages.
 */
package org.eclipse.team.svn.ui;

import java.text.MessageFormat;

import org.eclipse.osgi.util.NLS;

public class SVNUIMessages extends NLS {

	private SVNUIMessages() {
	}

	public static String format(String pattern, String[] arguments) {
		return MessageFormat.format(pattern, (Object[]) arguments);
	}
}
