/*
 * Stand-in for CDT's ManageConfigSelector (CDT is not served): the configuration manager for projects: a dialog listing their build configurations, where one can be made active.
 */
package org.eclipse.cdt.ui.newui;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class ManageConfigSelector {
	/**
	 * The projects argument is ignored and a manager is always returned, unlike CDT, which returns
	 * null when no registered manager can manage the projects.
	 */
	public static IConfigManager getManager(IProject[] projects) {
		return new IConfigManager() {
			@Override
			public boolean canManage(IProject[] projs) {
				for (IProject p : projs)
					if (CCorePlugin.getDefault().getProjectDescription(p, false) == null)
						return false;
				return projs.length > 0;
			}

			@Override
			public boolean manage(IProject[] projs, boolean doOk) {
				boolean changed = false;
				for (IProject p : projs) {
					ICProjectDescription des = CCorePlugin.getDefault().getProjectDescription(p, true);
					if (des == null)
						continue;
					ElementListSelectionDialog dialog = new ElementListSelectionDialog(Display.getDefault().getActiveShell(), new LabelProvider() {
						@Override
						public String getText(Object element) {
							return ((ICConfigurationDescription) element).getName();
						}
					});
					dialog.setTitle("Manage Configurations: " + p.getName()); //$NON-NLS-1$
					dialog.setMessage("Select the active configuration"); //$NON-NLS-1$
					dialog.setElements(des.getConfigurations());
					if (dialog.open() == ElementListSelectionDialog.OK && dialog.getFirstResult() != null) {
						((ICConfigurationDescription) dialog.getFirstResult()).setActive();
						if (doOk) {
							try {
								CCorePlugin.getDefault().setProjectDescription(p, des);
								changed = true;
							} catch (CoreException e) {
								org.eclipse.cdt.core.CCorePlugin.log(e);
							}
						}
					}
				}
				return changed;
			}
		};
	}
}
