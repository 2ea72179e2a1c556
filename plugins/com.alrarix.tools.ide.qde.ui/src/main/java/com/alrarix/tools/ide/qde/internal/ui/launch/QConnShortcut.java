package com.alrarix.tools.ide.qde.internal.ui.launch;

import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.ILaunchGroup;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Launch shortcut for a binary of a C/C++ project run on a target: finds the launch
 * configuration of the binary (creating one when there is none) and launches it.
 */
public class QConnShortcut implements ILaunchShortcut {

	public void launch(IEditorPart editor, String mode) {
		ILaunchConfiguration config = searchLaunch(new Object[] { editor.getEditorInput() }, mode);
		if (config != null) {
			DebugUITools.launch(config, mode);
		}
	}

	public void launch(ISelection selection, String mode) {
		if (selection instanceof IStructuredSelection) {
			ILaunchConfiguration config = searchLaunch(((IStructuredSelection) selection).toArray(), mode);
			if (config != null) {
				DebugUITools.launch(config, mode);
			}
		}
	}

	/**
	 * Launches the binary with a configuration made from the given one when it has none.
	 */
	public void launch(IBinary bin, String mode, ILaunchConfigurationWorkingCopy wc) {
		ILaunchConfiguration config = findLaunchConfiguration(bin.getResource(), mode, wc);
		if (config != null) {
			DebugUITools.launch(config, mode);
		}
	}

	/**
	 * @return the configuration of the first binary among the elements, or null
	 */
	public ILaunchConfiguration searchLaunch(Object[] elements, String mode) {
		List<IBinary> bins = extractBinaries(elements);
		if (bins.isEmpty()) {
			org.eclipse.jface.dialogs.MessageDialog.openError(getShell(), Messages.getString("QConnShortcut.Application_Launcher"), //$NON-NLS-1$
					Messages.getString("QConnShortcut.Launch_failed_no_binaries")); //$NON-NLS-1$
			return null;
		}
		return findLaunchConfiguration(bins.get(0).getResource(), mode, null);
	}

	/**
	 * The binaries among the elements: binaries themselves, the binaries of projects, and the
	 * binaries that files and editor inputs stand for.
	 */
	protected List<IBinary> extractBinaries(Object[] elements) {
		List<IBinary> bins = new ArrayList<IBinary>();
		for (Object element : elements) {
			if (element instanceof IAdaptable && !(element instanceof ICElement)) {
				Object adapted = ((IAdaptable) element).getAdapter(ICElement.class);
				if (adapted == null) {
					IResource resource = ((IAdaptable) element).getAdapter(IResource.class);
					adapted = resource == null ? null : CoreModel.getDefault().create(resource);
				}
				if (adapted != null) {
					element = adapted;
				}
			}
			try {
				if (element instanceof IBinary) {
					bins.add((IBinary) element);
				} else if (element instanceof ICProject) {
					for (IBinary bin : ((ICProject) element).getBinaryContainer().getBinaries()) {
						bins.add(bin);
					}
				}
			} catch (CModelException e) {
				QdeUiPlugin.log(e);
			}
		}
		return bins;
	}

	/**
	 * @return the configuration of the binary: the only one there is, one the user picks, or a
	 *         new one (made from the given working copy when there is one)
	 */
	protected ILaunchConfiguration findLaunchConfiguration(IResource bin, String mode, ILaunchConfigurationWorkingCopy wc) {
		List<ILaunchConfiguration> candidates = new ArrayList<ILaunchConfiguration>();
		try {
			String program = bin.getProjectRelativePath().toString();
			String project = bin.getProject().getName();
			for (ILaunchConfiguration config : DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations(getLaunchConfigurationType())) {
				if (program.equals(config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, "")) //$NON-NLS-1$
						&& project.equals(config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, ""))) { //$NON-NLS-1$
					candidates.add(config);
				}
			}
		} catch (CoreException e) {
			QdeUiPlugin.log(e);
		}
		if (candidates.isEmpty()) {
			if (wc == null) {
				wc = createInitialConfiguration(mode);
				if (wc == null) {
					return null;
				}
				wc.rename(DebugPlugin.getDefault().getLaunchManager().generateLaunchConfigurationName(bin.getName()));
			}
			return createConfiguration(bin, mode, wc);
		}
		return candidates.size() == 1 ? candidates.get(0) : chooseConfiguration(candidates, mode);
	}

	/**
	 * @return a new working copy of this shortcut's launch configuration type
	 */
	protected ILaunchConfigurationWorkingCopy createInitialConfiguration(String mode) {
		try {
			return getLaunchConfigurationType().newInstance(null, DebugPlugin.getDefault().getLaunchManager().generateLaunchConfigurationName("launch")); //$NON-NLS-1$
		} catch (CoreException e) {
			QdeUiPlugin.log(e);
			return null;
		}
	}

	/**
	 * Points the working copy at the binary, lets the tabs of the type add their defaults and
	 * saves it.
	 */
	protected ILaunchConfiguration createConfiguration(IResource bin, String mode, ILaunchConfigurationWorkingCopy wc) {
		IProject project = bin.getProject();
		wc.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, project.getName());
		wc.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, bin.getProjectRelativePath().toString());
		wc.setMappedResources(new IResource[] { bin });
		try {
			return wc.doSave();
		} catch (CoreException e) {
			QdeUiPlugin.log(e);
			return null;
		}
	}

	/**
	 * @return the configuration the user picks among several, or null
	 */
	protected ILaunchConfiguration chooseConfiguration(List<ILaunchConfiguration> configs, String mode) {
		IDebugModelPresentation labelProvider = DebugUITools.newDebugModelPresentation();
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(), labelProvider);
		dialog.setElements(configs.toArray());
		dialog.setTitle(Messages.getString("QConnShortcut.Application_Launcher")); //$NON-NLS-1$
		dialog.setMultipleSelection(false);
		int result = dialog.open();
		labelProvider.dispose();
		return result == Window.OK ? (ILaunchConfiguration) dialog.getFirstResult() : null;
	}

	/**
	 * Opens the launch dialog of the mode on the configuration.
	 */
	protected void openConfig(ILaunchConfiguration config, String mode) {
		ILaunchGroup group = DebugUITools.getLaunchGroup(config, mode);
		if (group != null) {
			DebugUITools.openLaunchConfigurationDialogOnGroup(getShell(), new StructuredSelection(config), group.getIdentifier());
		}
	}

	protected ILaunchConfigurationType getLaunchConfigurationType() {
		return DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType("com.alrarix.tools.ide.qde.ui.QDELaunch"); //$NON-NLS-1$
	}

	protected Shell getShell() {
		return QdeUiPlugin.getActiveWorkbenchShell();
	}
}
