/*
 * Launch shortcut that resolves an editor input, a selection or a binary to one launch
 * configuration and hands it to openConfig instead of launching it directly. Selections go through
 * searchLaunch, which shows an error dialog when no suitable binary is found and otherwise picks
 * one. findLaunchConfiguration then reuses a matching configuration of this shortcut's type,
 * creates one when none match, or defers to chooseConfiguration when several do.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch;

import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.launch.AbstractCLaunchDelegate;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;

public class QConnOpenDialogShortcut extends QConnShortcut implements ILaunchShortcut {

	@Override
	public void launch(final IEditorPart editor, final String mode) {
		// The editor input is treated as a one-element selection; a null result leaves nothing to
		// open.
		final ILaunchConfiguration wc = searchLaunch(new Object[]{editor.getEditorInput()}, mode);
		if (wc != null) {			
			openConfig(wc, mode);
		}		
	}

	@Override
	public void launch(final ISelection selection, final String mode) {		
		final ILaunchConfiguration wc = searchLaunch(((IStructuredSelection) selection).toArray(), mode);
		if (wc != null) {
			openConfig(wc, mode);
		}		
	}

	@Override
	public void launch(final IBinary bin, final String mode, ILaunchConfigurationWorkingCopy wc) {
		// Uses the inherited three-argument lookup with the supplied working copy, not the
		// two-argument one below.
		final ILaunchConfiguration config = findLaunchConfiguration(bin.getResource(), mode, wc);
		if (config != null) {
			openConfig(config, mode);
		}		
	}

	@Override
	public ILaunchConfiguration searchLaunch(Object[] elements, String mode) {
		List<IBinary> bins = extractBinaries(elements);

		if(bins.size()==0) {
			MessageDialog.openError(this.getShell(),Messages.getString("QConnShortcut.Application_Launcher"), Messages.getString("QConnShortcut.Launch_failed_no_binaries"));
			return null;
		}
		IBinary bin = bins.get(0);
		// In debug mode the first binary with debug information is chosen, and if none has it the
		// launch is refused with an error. Other modes take the first binary, so [a (no debug), b
		// (debug)] yields b for debug and a for run.
		if(mode.equals(ILaunchManager.DEBUG_MODE)) {
			boolean foundDebugBinary = false;
			for(Iterator<IBinary> iter = bins.listIterator(); iter.hasNext();) {
				bin = iter.next();
				if(bin.hasDebug()) {
					foundDebugBinary = true;
					break;
				}
			}
			if(!foundDebugBinary) {
				MessageDialog.openError(this.getShell(),Messages.getString("QConnShortcut.Application_Launcher"), Messages.getString("QConnShortcut.Launch_failed_no_debug_binaries"));
				return null;
			}
		}
		return findLaunchConfiguration(bin.getResource(), mode );
	}

	protected ILaunchConfiguration findLaunchConfiguration(IResource bin, String mode) {
		ILaunchConfiguration configuration = null;
		ILaunchConfigurationType configType = getLaunchConfigurationType();
		// The list starts empty so the count below is zero if the launch manager cannot be
		// queried.
		List candidateConfigs = Collections.EMPTY_LIST;

		IPath path = bin.getProjectRelativePath();
		String name = bin.getProject().getName();

		try {
			ILaunchConfiguration[] configs = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations(configType);
			candidateConfigs = new ArrayList(configs.length);
			for (int i = 0; i < configs.length; i++) {
				ILaunchConfiguration config = configs[i];
				IPath programPath = AbstractCLaunchDelegate.getProgramPath(config);
				String projectName = AbstractCLaunchDelegate.getProjectName(config);
				// A candidate must match both the project-relative program path and the project
				// name, because the same relative path can exist in several projects.
				if (programPath != null && programPath.equals(path) && projectName != null && projectName.equals(name)) {
					candidateConfigs.add(config);
				}
			}
		} catch (CoreException e) {
			// The failure is only logged. Configurations matched before the exception stay in the
			// list and are used below.
			QdeUiPlugin.log(e);
		}
		int candidateCount = candidateConfigs.size();
		if (candidateCount < 1) {
			// With no match, a new working copy named after the binary's file is filled in by
			// createConfiguration.
			ILaunchConfigurationWorkingCopy wc = createInitialConfiguration(mode);
			wc.rename(bin.getName());
			configuration = createConfiguration(bin, mode, wc);
		} else if (candidateCount == 1) {
			configuration = (ILaunchConfiguration) candidateConfigs.get(0);
		} else {
			configuration =  chooseConfiguration(candidateConfigs, mode);
		}

		return configuration;
	}	
}
