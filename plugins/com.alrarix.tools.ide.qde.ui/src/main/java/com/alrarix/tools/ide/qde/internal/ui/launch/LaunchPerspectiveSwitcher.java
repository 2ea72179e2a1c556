/*
 * Reacts to run and debug launches by reading a perspective id from the launch configuration under
 * an attribute chosen by mode, then showing that perspective in the active workbench window. The
 * switch is posted with asyncExec so the workbench call runs on the UI thread, and failures are
 * only logged.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch;

import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchListener;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

/**
 * Switches to the perspective a launch configuration names for its mode (set by the Tools tab)
 * when it is launched.
 */
public class LaunchPerspectiveSwitcher implements ILaunchListener {

	public void launchAdded(ILaunch launch) {
		ILaunchConfiguration config = launch.getLaunchConfiguration();
		String attr = null;
		// Any mode other than run or debug leaves attr null, so such launches never switch
		// perspective.
		if (ILaunchManager.RUN_MODE.equals(launch.getLaunchMode())) {
			attr = IQDELaunchConfigurationConstants.ATTR_TARGET_RUN_PERSPECTIVE;
		} else if (ILaunchManager.DEBUG_MODE.equals(launch.getLaunchMode())) {
			attr = IQDELaunchConfigurationConstants.ATTR_TARGET_DEBUG_PERSPECTIVE;
		}
		if (config == null || attr == null) {
			return;
		}
		try {
			final String perspective = config.getAttribute(attr, (String) null);
			// A missing attribute comes back as null, and an empty value is treated the same way.
			if (perspective != null && perspective.length() > 0) {
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					public void run() {
						// The window is looked up when the runnable runs, and it may be null by
						// then.
						IWorkbenchWindow window = QdeUiPlugin.getActiveWorkbenchWindow();
						if (window != null) {
							try {
								PlatformUI.getWorkbench().showPerspective(perspective, window);
							} catch (WorkbenchException e) {
								QdeUiPlugin.log(e);
							}
						}
					}
				});
			}
		} catch (CoreException e) {
			QdeUiPlugin.log(e);
		}
	}

	/**
	 * Only additions matter here, so changes and removals are ignored.
	 */
	public void launchChanged(ILaunch launch) {
	}

	public void launchRemoved(ILaunch launch) {
	}
}
