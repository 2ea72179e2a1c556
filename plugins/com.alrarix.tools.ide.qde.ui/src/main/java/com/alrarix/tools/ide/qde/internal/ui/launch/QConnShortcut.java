package com.alrarix.tools.ide.qde.internal.ui.launch;

import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.debug.internal.core.IQDECDIDebugger;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.ITargetModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.ui.CElementLabelProvider;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationPresentationManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.ILaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchGroup;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.TwoPaneElementSelector;

/**
 * Launch shortcut for an executable of a C/C++ project run on a target: finds the launch
 * configuration of the executable (creating one when there is none) and launches it.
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
	 * @return the configuration of the executable among the elements (the one there is, or the one
	 *         the user picks among several), or null
	 */
	public ILaunchConfiguration searchLaunch(Object[] elements, String mode) {
		List<IBinary> bins = extractBinaries(elements);
		if (bins.isEmpty()) {
			org.eclipse.jface.dialogs.MessageDialog.openError(getShell(), Messages.getString("QConnShortcut.Application_Launcher"), //$NON-NLS-1$
					Messages.getString("QConnShortcut.Launch_failed_no_binaries")); //$NON-NLS-1$
			return null;
		}
		IBinary bin = bins.size() == 1 ? bins.get(0) : chooseBinary(bins);
		return bin == null ? null : findLaunchConfiguration(bin.getResource(), mode, null);
	}

	/**
	 * The executables among the elements: executables themselves, the executables of projects, and
	 * the executables that files and editor inputs stand for.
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
				if (element instanceof IBinary && ((IBinary) element).isExecutable()) {
					bins.add((IBinary) element);
				} else if (element instanceof ICProject) {
					for (IBinary bin : ((ICProject) element).getBinaryContainer().getBinaries()) {
						if (bin.isExecutable())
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
	 * Lets the tabs of the type add their defaults, points the working copy at the binary and
	 * saves it.
	 */
	protected ILaunchConfiguration createConfiguration(IResource bin, String mode, ILaunchConfigurationWorkingCopy wc) {
		IProject project = bin.getProject();
		setDefaults(bin, mode, wc);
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
	 * Gives the working copy what the tabs of its type give a configuration in the launch dialog:
	 * their defaults (set as the dialog sets them on a new configuration), the debugger that the
	 * Debugger tab picks and the target that the Main tab picks when the dialog shows it (the first
	 * connected target whose CPU the binary's matches).
	 */
	protected void setDefaults(IResource bin, String mode, ILaunchConfigurationWorkingCopy wc) {
		try {
			ILaunchConfigurationTabGroup group = LaunchConfigurationPresentationManager.getDefault().getTabGroup(wc, mode);
			group.createTabs(null, mode);
			group.setDefaults(wc);
			boolean debuggerTab = false;
			boolean mainTab = false;
			for (ILaunchConfigurationTab tab : group.getTabs()) {
				debuggerTab |= tab instanceof QNXDebuggerTab;
				mainTab |= tab instanceof QNXMainTab;
			}
			group.dispose();
			if (debuggerTab && wc.getAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_ID, "").length() == 0) { //$NON-NLS-1$
				wc.setAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_ID, IQDECDIDebugger.DEBUGGER_ID);
			}
			if (mainTab && wc.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, "").length() == 0) { //$NON-NLS-1$
				ICElement binary = CoreModel.getDefault().create(bin);
				HostViewerFilter filter = new HostViewerFilter(binary instanceof IBinary ? (IBinary) binary : null);
				for (ITargetModel model : TargetCorePlugin.getDefault().getTargetRegistry().getTargetModels()) {
					if (model.isConnected() && filter.select(null, null, model.getSystem())) {
						wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, model.getName());
						break;
					}
				}
			}
		} catch (CoreException e) {
			QdeUiPlugin.log(e);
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
	 * @return the executable the user picks among several (by its name, then by its CPU and path),
	 *         or null
	 */
	protected IBinary chooseBinary(List<IBinary> bins) {
		ILabelProvider programLabelProvider = new CElementLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((IBinary) element).getElementName();
			}
		};
		ILabelProvider qualifierLabelProvider = new CElementLabelProvider() {
			@Override
			public String getText(Object element) {
				IBinary bin = (IBinary) element;
				return bin.getCPU() + (bin.isLittleEndian() ? "le" : "be") + " - " + bin.getPath(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		};
		TwoPaneElementSelector dialog = new TwoPaneElementSelector(getShell(), programLabelProvider, qualifierLabelProvider);
		dialog.setElements(bins.toArray());
		dialog.setTitle(Messages.getString("QConnShortcut.Application_Launcher")); //$NON-NLS-1$
		dialog.setMessage(Messages.getString("QConnShortcut.Choose_binary")); //$NON-NLS-1$
		dialog.setUpperListLabel(Messages.getString("QConnShortcut.Binaries")); //$NON-NLS-1$
		dialog.setLowerListLabel(Messages.getString("QConnShortcut.Qualifier")); //$NON-NLS-1$
		dialog.setMultipleSelection(false);
		int result = dialog.open();
		programLabelProvider.dispose();
		qualifierLabelProvider.dispose();
		return result == Window.OK ? (IBinary) dialog.getFirstResult() : null;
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
