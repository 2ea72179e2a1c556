package com.alrarix.tools.ide.qde.internal.ui.launch;

import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;

import java.util.List;

import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;

/**
 * Launch shortcut used for a PMD (core file). It picks the core launch configuration type
 * when the launch shortcut is called and stores the core file path in the found configuration.
 */
public class QConnShortcutPMD extends QConnShortcut {

	/**
	 * The shortcut searches and creates configurations of the core launch type.
	 */
	@Override
	protected ILaunchConfigurationType getLaunchConfigurationType() {
    	ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
    	return manager.getLaunchConfigurationType("com.alrarix.tools.ide.qde.ui.QDECoreLaunch"); //$NON-NLS-1$
	}
	
	@Override
	public ILaunchConfiguration searchLaunch(Object[] elements, String mode) {
		ILaunchConfiguration lc = super.searchLaunch(elements, mode);
		// Only the first selected element is used to set the core file path.
		if (elements[0] instanceof IAdaptable) {
			IResource r = ((IAdaptable)elements[0]).getAdapter(IResource.class);
			if(r instanceof IFile) {
				try {
					ILaunchConfigurationWorkingCopy wc = lc.getWorkingCopy();
				    // Stores the file's absolute file-system location and saves it, so the
				    // returned configuration holds it.
				    wc.setAttribute("org.eclipse.cdt.launch.COREFILE_PATH", r.getLocation().toOSString()); //$NON-NLS-1$
					wc.doSave();
				} catch (CoreException e) {
					// If saving fails, the configuration is still returned, without the new path.
					QdeUiPlugin.log(e);
				}
			}
		}
		return lc;
	}

	@Override
	protected List<IBinary> extractBinaries(Object[] elements) {
		// A single selected file is the core, not a binary, so its project's binaries are used for
		// the search.
		if (elements.length == 1) {
			if (elements[0] instanceof IFile) {
				// Only grab the project
				return super.extractBinaries(new Object[] {((IFile) elements[0]).getProject() });
			}
		}
		return super.extractBinaries(elements);
	}
}
