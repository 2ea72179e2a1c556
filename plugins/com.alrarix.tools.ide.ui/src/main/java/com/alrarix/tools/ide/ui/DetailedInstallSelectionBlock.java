/*
 * Puts an InstallSelectionBlock combo into a two-column "SDK Selection" group, and shows the
 * chosen install's version, tools path, platform path and, when Linux targets are supported, Linux
 * target path in bordered labels. The labels start from the project's stored settings. After that,
 * each inner picker event that resolves to an install rewrites them, re-fires this block's own
 * listeners and re-evaluates the Delete button. Add and Delete buttons appear only when a
 * configure-platform wizard is contributed through the extension registry, and a Reload button
 * appears only in development mode. Enablement and apply calls pass through to the inner picker,
 * so setProject must come before createContents.
 */
package com.alrarix.tools.ide.ui;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.core.QnxConfig;
import com.alrarix.tools.ide.utils.target.TargetOS;
import com.alrarix.tools.utils.RegistryReader;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class DetailedInstallSelectionBlock {
    /**
     * Reads the configureSDKPlatformWizard extension point once, when INSTANCE is first touched,
     * and keeps a descriptor for the wizard element it finds.
     */
    private static class ConfigureSDKPlatformWizardRegistry extends RegistryReader {
        private static final String EXT_PT = "configureSDKPlatformWizard";

        private static final String E_WIZARD = "wizard";

        private static final String A_CLASS = "class";

        public class WizardDescriptor extends RegistryReader.ExtensionDescriptor<IWizard> {
            protected WizardDescriptor(IConfigurationElement e, String attributeName, Class<IWizard> type) {
                super(e, attributeName, type);
            }

            @Override
            protected IWizard extensionCreated(IWizard extensionObject, IConfigurationElement element) {
                return null;
            }
        }

        private WizardDescriptor wizardDescriptor = null;

        public static final ConfigureSDKPlatformWizardRegistry INSTANCE = new ConfigureSDKPlatformWizardRegistry();

        private ConfigureSDKPlatformWizardRegistry() {
            super("com.alrarix.tools.ide.ui", EXT_PT);
            readRegistry();
        }

        @Override
        protected boolean doAdd(IConfigurationElement config, String extensionID, String extensionName) {
            if (E_WIZARD.equals(config.getName())) {
                // A second contribution only logs a warning, and the descriptor below then
                // replaces the earlier one, so the last wizard read is the one offered.
                if (wizardDescriptor != null) {
                    QNXIdePlugin.warning("Multiple Configure SDK Platform wizards contributed", null);
                }
                wizardDescriptor = new WizardDescriptor(config, A_CLASS, IWizard.class);
                return true;
            }
            return false;
        }

        public IWizard getWizard() {
            // Null when nothing was contributed; createContents uses that null to decide whether
            // the Add and Delete buttons are built at all.
            return wizardDescriptor != null ? wizardDescriptor.get() : null;
        }
    }

    /**
     * Built with applyOnChange false, so picking an entry only marks the inner block dirty, and
     * the owner applies it later through performApply.
     */
    private final InstallSelectionBlock installPicker;
    private Label qnxHost;
    private Label qnxTarget;
    /**
     * Created only when Linux targets are supported; otherwise it stays null, and every use checks
     * for that.
     */
    private Label linuxTarget;
    private Label qnxVersion;

    private Button reload;
    private Button configureSDKPlatform;
    private Button deleteSDKPlatform;

    /**
     * enabled is the live UI state and enablementPersisted the state last saved, so performApply
     * can tell whether enablement changed since then.
     */
    private boolean enabled = true;
    private boolean enablementPersisted = true;

    /**
     * A copy-on-write list lets listeners add or remove themselves while notifyListeners is
     * looping, without disturbing the loop.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    public DetailedInstallSelectionBlock() {
        installPicker = new InstallSelectionBlock(false);
    }

    public Control createContents(Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        group.setText("SDK Selection");
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        group.setLayout(layout);
        ControlFactory.createLabel(group, "Select SDK:");
        // The inner combo takes the second column beside its label, and each label-and-value pair
        // below likewise fills one row of the two-column grid.
        installPicker.createContents(group);
        ControlFactory.createLabel(group, "Version:");
        qnxVersion = new Label(group, SWT.BORDER | SWT.SINGLE);
        qnxVersion.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        ControlFactory.createLabel(group, "SDK Tools Path:");
        qnxHost = new Label(group, SWT.BORDER | SWT.SINGLE);
        qnxHost.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        ControlFactory.createLabel(group, "SDK Platform Path:");
        qnxTarget = new Label(group, SWT.BORDER | SWT.SINGLE);
        qnxTarget.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        if (TargetOS.LINUX.isSupported()) {
            ControlFactory.createLabel(group, "LINUX_TARGET Path:");
            linuxTarget = new Label(group, SWT.BORDER | SWT.SINGLE);
            linuxTarget.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        }

        // Initial values come from the project's stored settings rather than from the picker's
        // selection; a null or empty version shows as <Unknown>.
        String version = QNXIdePlugin.getQnxVersion(getProject());
        qnxVersion.setText(version != null && !version.equals("") ? version : "<Unknown>");
        qnxHost.setText(QNXIdePlugin.getQnxHost(getProject()));
        qnxTarget.setText(QNXIdePlugin.getQnxTarget(getProject()));
        if (linuxTarget != null) {
            linuxTarget.setText(getLinuxTargetDisplayText(QNXIdePlugin.getLinuxTarget(getProject())));
        }

        // When no wizard is contributed these buttons are never built, deleteSDKPlatform stays
        // null, and updateDeleteSDKButton then returns at once.
        if (ConfigureSDKPlatformWizardRegistry.INSTANCE.getWizard() != null) {
            Composite configComp = new Composite(group, SWT.NONE);
            // Spans both grid columns and is end-aligned, so the two buttons sit at the right edge
            // of the group.
            configComp.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 2, 1));

            GridLayout configCompLayout = new GridLayout(2, false);
            configCompLayout.marginWidth = 0;
            configCompLayout.marginHeight = 0;
            configComp.setLayout(configCompLayout);

            deleteSDKPlatform = new Button(configComp, SWT.PUSH);
            deleteSDKPlatform.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
            deleteSDKPlatform.setText("Delete");
            // Sets the starting state from whatever install the picker selected while it was being
            // built.
            updateDeleteSDKButton();
            deleteSDKPlatform.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    doDeleteSDK(deleteSDKPlatform.getShell());
                }
            });

            configureSDKPlatform = new Button(configComp, SWT.PUSH);
            configureSDKPlatform.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
            configureSDKPlatform.setText("Add...");
            configureSDKPlatform.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent event) {
                    // The wizard is fetched from the registry descriptor again on each click
                    // instead of being kept from the check above.
                    IWizard wizard = ConfigureSDKPlatformWizardRegistry.INSTANCE.getWizard();
                    WizardDialog dlg = new WizardDialog(parent.getShell(), wizard);
                    dlg.open();
                }
            });
        }

        // Offered only in development mode, and only when a configuration exists, because
        // reloadInstalls calls reload on the configuration without a null check.
        if (Platform.inDevelopmentMode() && installPicker.getQnxConfig() != null) {
            reload = new Button(group, SWT.PUSH);
            reload.setLayoutData(new GridData(SWT.END, -1, false, false, 2, 1));
            reload.setText("Reload Installs");
            reload.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent event) {
                    installPicker.reloadInstalls();
                }
            });
        }

        // Applies any setEnabled call made before the widgets existed.
        updateEnablement();
        Dialog.applyDialogFont(group);

        // Added after the inner picker has been built, so the events from its first fill never
        // reach this handler.
        installPicker.addListener(new Listener() {
            public void handleEvent(Event event) {
                QnxConfig.InstallData install = installPicker.getSelectedInstall();
                // When nothing is selected or the text maps to no install, the labels keep their
                // old text. In that case nothing is forwarded either, including error-message
                // changes from validation.
                if (install == null) {
                    return;
                }

                qnxVersion.setText(install.getVersion());
                qnxHost.setText(install.getHostDir());
                qnxTarget.setText(install.getTargetDir());
                if (linuxTarget != null) {
                    linuxTarget.setText(getLinuxTargetDisplayText(install.getLinuxTargetDir()));
                }
                // Forwards the change to this block's own listeners, such as a page that copies
                // getErrorMessage into its error area.
                notifyListeners();
                updateDeleteSDKButton();
            }
        });

        return group;
    }

    /**
     * A null or empty Linux target path displays as <Not Installed>.
     */
    private String getLinuxTargetDisplayText(String value) {
        return value != null && value.length() != 0 ? value : "<Not Installed>";
    }

    private void updateDeleteSDKButton() {
        if (deleteSDKPlatform == null) {
            return;
        }
        QnxConfig.InstallData data = installPicker.getSelectedInstall();

        if (data != null) {
            Map<String, QnxConfig.AppInfo> appInfo = data.getAppInfos();
            // Delete is allowed only when the install has no "p2install" app info entry and more
            // than one install exists, so the last install can never be deleted. For example, two
            // installs without that entry enable the button, and a single install disables it.
            boolean enabled = appInfo.get("p2install") == null && installPicker.getQnxConfig().getInstalls().size() > 1;
            deleteSDKPlatform.setEnabled(enabled);
        } else {
            deleteSDKPlatform.setEnabled(false);
        }
    }

    /**
     * Asks for confirmation, then removes the install's XML file, reloads the configuration and
     * makes the first remaining install current.
     */
    private void doDeleteSDK(Shell parent) {
        QnxConfig.InstallData data = installPicker.getSelectedInstall();
        String name = data.getName();

        MessageBox mbox = new MessageBox(parent, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
        mbox.setText("Warning");
        mbox.setMessage("Do you really want to delete: " + name);
        // Cancel does nothing; any other result, which with OK and Cancel buttons means OK, goes
        // on to delete.
        switch (mbox.open()) {
            case SWT.CANCEL:
                break;

            default:
                // Only the first configuration directory is used; for example, an install named
                // sdk1 maps to that directory's qconfig/sdk1.xml.
                IPath configDir = (new Path(QNXIdePlugin.getQNXConfigDirs().get(0))).append("qconfig");
                File output = new File(configDir.append(name + ".xml").toOSString());
                output.delete();
                QnxConfig config = installPicker.getQnxConfig();
                // If the reload fails it is logged, and the code still picks a current install
                // from whatever the configuration now holds.
                try {
                    config.reload();
                } catch (IOException e) {
                    QNXIdeUIPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.alrarix.tools.ide.ui", "Unable to reload QNX configuration directory", e));
                }
                Iterator<QnxConfig.InstallData> installs = config.getInstalls().iterator();
                if (installs.hasNext()) {
                    // Passes a null project together with the first install the reloaded
                    // configuration lists; if none remain, nothing is set.
                    QNXIdePlugin.setCurrentInstall(null, installs.next());
                }
        }
    }

    private void updateEnablement() {
        // qnxHost doubles as the sign that createContents has run; before that, only the flag is
        // stored, and createContents applies it later.
        if (qnxHost != null) {
            installPicker.setEnabled(enabled);
            qnxHost.setEnabled(enabled);
            qnxTarget.setEnabled(enabled);
            if (linuxTarget != null) {
                linuxTarget.setEnabled(enabled);
            }
            qnxVersion.setEnabled(enabled);
        }
    }

    /**
     * Sets both the saved and the live state, so a following performApply sees no change in
     * enablement and does not force an apply.
     */
    public void setEnablementPersisted(boolean enabled) {
        enablementPersisted = enabled;
        setEnabled(enabled);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        updateEnablement();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void addListener(Listener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        Event event = new Event();
        for (Listener next : listeners) {
            next.handleEvent(event);
        }
    }

    public IProject getProject() {
        return installPicker.getProject();
    }

    /**
     * Stored in the inner picker, which reads it while building and applying, so it must be set
     * before createContents.
     */
    public void setProject(IProject project) {
        installPicker.setProject(project);
    }

    public String getErrorMessage() {
        return installPicker.getErrorMessage();
    }

    public QnxConfig.InstallData getSelectedInstall() {
        return installPicker.getSelectedInstall();
    }

    public void performApply() {
        // XOR is true only when enablement changed since the last save. For example, enabled true
        // with persisted false forces an apply even though no new install was picked; afterwards
        // the two flags match again.
        installPicker.performApply(enabled ^ enablementPersisted);
        enablementPersisted = enabled;
    }

    public void performDefaults() {
        installPicker.performDefaults();
    }

    public void setSelectedInstall(QnxConfig.InstallData install) {
        installPicker.setSelectedInstall(install);
    }
}
