/*
 * Launch shortcut that starts a kernel event trace for a selected target. It takes the first
 * ITargetDataElement in the selection and reads all configurations of the delegate's launch type.
 * If there are none, it creates a minimal one and opens the launch dialog on it. Otherwise it
 * lists the configurations whose stored target name matches, launching the one chosen in "log"
 * mode or opening the log launch group dialog. Launching from an editor does nothing.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.ui.logger.launch;

import com.alrarix.tools.ide.SystemProfiler.ui.logging.CommonLoggingMainTab;
import com.alrarix.tools.ide.target.core.ITargetConfiguration;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.qconn.core.IQconnTargetConfigurationConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;

public class KernelEventTraceLaunchShortcut implements ILaunchShortcut {

    /**
     * List dialog with an extra button that closes it with return code OPEN_LAUNCH_ID, so the
     * caller can open the launch configuration dialog instead.
     */
    class ConfigListDialog extends ListDialog {
        
        /**
         * Chosen apart from Window.OK (0) and Window.CANCEL (1), so the caller's switch can tell
         * the extra button from OK and Cancel.
         */
        public static final int OPEN_LAUNCH_ID = 2;

        public ConfigListDialog(Shell s) {
            super(s);
        }
        
        protected void createButtonsForButtonBar(Composite contain) {
            super.createButtonsForButtonBar(contain);
            createButton(contain, OPEN_LAUNCH_ID, "Open Launch Config ...", false);
        }
        
        /**
         * The base class only acts on the OK and Cancel ids, so after the dialog closes here,
         * passing the extra id on to super changes nothing.
         */
        protected void buttonPressed(int buttonId) {
            if (buttonId == OPEN_LAUNCH_ID) {
                setReturnCode(OPEN_LAUNCH_ID);
                close();
            }
            super.buttonPressed(buttonId);
        }
    }

    public KernelEventTraceLaunchShortcut() {
    }

    public void launch(final ISelection selection, final String mode) {
        final Shell s = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        ITargetDataElement e = null;

        // The selection is cast to a structured selection, and only the first target data element
        // is used; any others are ignored.
        IStructuredSelection ss = (IStructuredSelection) selection;
        for (Iterator it = ss.iterator(); it.hasNext();) {
            Object obj = it.next();
            if (obj instanceof ITargetDataElement) {
                e = (ITargetDataElement) obj;
                break;
            }
        }

        if (e == null) {
            MessageDialog.openError(s, "No Target", "No target has been selected.");
            return;
        }
        // The connection name is used both to match existing configurations and to name a new one.
        String targetName = e.getTargetModel().getConnection().getName();

        ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
        ILaunchConfigurationType launchConfigType = launchManager
                .getLaunchConfigurationType(KernelEventTraceLaunchDelegate.KERNEL_EVENT_LAUNCH_TYPE_ID);
        ILaunchConfiguration[] launchList;
        // A failure to read configurations is treated as having none, which leads to creating a
        // new one.
        try {
            launchList = launchManager.getLaunchConfigurations(launchConfigType);
        } catch (Exception ex) {
            launchList = new ILaunchConfiguration[0];
        }

        // A configuration is created only when none of this type exist at all. If creation fails,
        // the log launch group dialog opens on the selection instead.
        if (launchList == null || launchList.length == 0) {
            // We have no default available so we will create it ..
            // if it can be created.
            ILaunchConfiguration kernelTraceLaunch = createTinyLaunch(launchManager, launchConfigType, targetName);
            if (kernelTraceLaunch != null) {
                DebugUITools.openLaunchConfigurationDialog(s, kernelTraceLaunch,
                        "com.alrarix.tools.ide.target.ui.launchGroup.log", Status.OK_STATUS);
            } else {
                DebugUITools.openLaunchConfigurationDialogOnGroup(s, ss,
                        "com.alrarix.tools.ide.target.ui.launchGroup.log");
            }
            return;
        }

        // We have launches so we will list those that apply to our kernel
        // trace
        // and point the user in the correct direction.
        List list = new ArrayList();
        // Collects names, not configurations, of those whose stored target name equals targetName;
        // a configuration whose attribute cannot be read is skipped.
        for (int j = 0; j < launchList.length; j++) {
            String name;
            try {
                name = launchList[j].getAttribute(CommonLoggingMainTab.ATTR_TARGET_NAME, (String) null);
            } catch (Exception ex) {
                name = null;
            }
            if (name != null && name.equals(targetName)) {
                list.add(launchList[j].getName());
            }
        }

        // Configurations exist but none is for this target, so the group dialog opens and no new
        // configuration is created.
        if (list.size() == 0) {
            DebugUITools.openLaunchConfigurationDialogOnGroup(s, ss, "com.alrarix.tools.ide.target.ui.launchGroup.log");
        } else {
            ConfigListDialog dialog = new ConfigListDialog(s);
            dialog.setTitle("Kernel Event Trace");
            dialog.setMessage("Select an existing configuration:");
            dialog.setBlockOnOpen(true);
            dialog.setLabelProvider(new LabelProvider());
            dialog.setContentProvider(new ArrayContentProvider());
            dialog.setInput(list);
            // With a single match it is preselected, so OK launches it directly.
            if (list.size() == 1) {
                dialog.setInitialElementSelections(list);
            }
            // Cancel returns, the extra button opens the group dialog, and any other code, OK
            // included, launches the first selected name.
            switch (dialog.open()) {
            case Window.CANCEL:
                return;
            case ConfigListDialog.OPEN_LAUNCH_ID:
                DebugUITools.openLaunchConfigurationDialogOnGroup(s, ss,
                        "com.alrarix.tools.ide.target.ui.launchGroup.log");
                return;
            default:
                Object obj[] = dialog.getResult();
                if (obj != null && obj.length != 0) {
                    String key = (String) obj[0];
                    // The chosen name is mapped back to the first configuration with that name.
                    for (int j = 0; j < launchList.length; j++) {
                        if (launchList[j].getName().equals(key)) {
                            // Always launches in "log" mode, whatever mode was passed to this
                            // method.
                            DebugUITools.launch(launchList[j], "log");
                            return;
                        }
                    }
                }
                return;
            }
        }

    }

    public void launch(final IEditorPart editor, final String mode) {
    }

    /**
     * Creates and saves a configuration named from "Kernel Log of " plus the target name, made
     * unique by the launch manager, with the target name set. If the target's connection has a
     * project name, the log file path is set to that project. Returns the saved configuration, or
     * null on any exception or when no saved one matches.
     */
    private ILaunchConfiguration createTinyLaunch(ILaunchManager launchManager,
            ILaunchConfigurationType launchConfigType, String targetName) {
        try {
            // A null container keeps the configuration in local metadata instead of a workspace
            // file.
            ILaunchConfigurationWorkingCopy config = launchConfigType.newInstance(null, launchManager
                    .generateUniqueLaunchConfigurationNameFrom("Kernel Log of " + targetName));
            config.setAttribute(CommonLoggingMainTab.ATTR_TARGET_NAME, targetName);

            ITargetConnection conn = TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(targetName);
            if (conn != null) {
                ITargetConfiguration targetConfig = conn.getTargetConfiguration();
                String projectName = targetConfig != null ? targetConfig.getAttribute(
                        IQconnTargetConfigurationConstants.PROJECT_NAME, (String) null) : null;

                if (projectName != null) {
                    IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();
                    // For project "proj" this yields "${workspace_loc:proj}", which is resolved to
                    // the project's location when the launch runs.
                    String defaultDir = manager.generateVariableExpression(
                            "workspace_loc", projectName); //$NON-NLS-1$
                    config.setAttribute(CommonLoggingMainTab.ATTR_FILE_PATH, defaultDir);
                }
            }

            config.doSave();

            // The saved configuration is found by comparing each stored one with the working
            // copy's contents.
            ILaunchConfiguration[] configs = launchManager.getLaunchConfigurations(launchConfigType);
            for (int i = 0; i < configs.length; i++) {
                if (configs[i].contentsEqual(config)) {
                    return configs[i];
                }
            }

        } catch (Exception e) {
        }
        // A null return makes the caller fall back to the log launch group dialog.
        return null;
    }
}
