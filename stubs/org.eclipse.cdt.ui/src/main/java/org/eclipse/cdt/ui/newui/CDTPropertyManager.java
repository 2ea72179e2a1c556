/*
 * Stand-in for CDT's CDTPropertyManager (CDT is not served): the project description edited by C/C++ property pages, saved when a page is applied.
 */
package org.eclipse.cdt.ui.newui;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class CDTPropertyManager {
	private static ICProjectDescription description;

	/** A fresh writable copy of the project's current description, for the page being opened. */
	public static synchronized ICProjectDescription getProjectDescription(IProject project) {
		description = CCorePlugin.getDefault().getProjectDescription(project, true);
		return description;
	}

	/**
	 * Saves the edited description (if any). It stays the one saved by the page's later calls, as
	 * the page keeps editing it; the next page opened takes a fresh one.
	 */
	public static synchronized void performOk(Object page) {
		if (description == null)
			return;
		try {
			CCorePlugin.getDefault().setProjectDescription(description.getProject(), description);
		} catch (CoreException e) {
			CCorePlugin.log(e);
		}
	}
}
