/*
 * Stand-in for CDT's IConfigManager (CDT is not served): manages the build configurations of projects (a dialog).
 */
package org.eclipse.cdt.ui.newui;

import org.eclipse.core.resources.IProject;

public interface IConfigManager {
	boolean canManage(IProject[] projects);

	boolean manage(IProject[] projects, boolean doOk);
}
