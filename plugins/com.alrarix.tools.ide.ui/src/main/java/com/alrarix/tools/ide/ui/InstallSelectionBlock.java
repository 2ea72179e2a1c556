/*
 * Read-only combo listing the installs from the shared configuration, plus a "Use Environment
 * Variables" entry when the environment describes an install, and tracking which one is chosen for
 * a project. Its modify listener marks the choice dirty, re-validates, updates the error message
 * and, when applyOnChange is set, applies at once; otherwise the owner calls performApply. The
 * reloading flag and filledName keep refills done in code from counting as user choices. The block
 * also listens for install-selection events from the core plugin and refills itself on the UI
 * thread when an event concerns its project.
 */
package com.alrarix.tools.ide.ui;

import com.google.common.base.Objects;
import com.alrarix.tools.ide.core.IInstallSelectionListener;
import com.alrarix.tools.ide.core.InstallSelectionEvent;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.core.QnxConfig;
import com.alrarix.tools.utils.ui.core.StatusUtil;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;

public class InstallSelectionBlock implements IInstallSelectionListener {

    private Combo installPicker;
    private boolean enabled = true;
    private IProject project;
    /**
     * Set by each accepted Modify event and cleared after applying; performApply does nothing
     * unless this is set or force is passed.
     */
    private boolean dirty = false;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private String errorMessage;
    /**
     * True at first and for the closing check in createContents. User changes and setEnabled turn
     * it off, so later validations skip install problems and just clear the error message.
     */
    private boolean shouldCheckInstallProblems = true;
    /**
     * Raised while fillInstallPicker rebuilds the combo, so the Modify events that rebuild causes
     * return early.
     */
    private boolean reloading = false;
    /** The install the picker was last filled with: SWT may send the fill's Modify events later. */
    private String filledName;
    private IStatus qnxConfigStatus;
    private boolean applyOnChange;

    public InstallSelectionBlock(boolean applyOnChange) {
        this.applyOnChange = applyOnChange;
    }

    QnxConfig getQnxConfig() {
        return QNXIdePlugin.getQnxConfig();
    }

    public Control createContents(Composite parent) {
        installPicker = new Combo(parent, SWT.READ_ONLY);
        installPicker.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                synchronized (this) {
                    if (reloading) {
                        return;
                    }
                    String name = installPicker.getText();
                    // The environment entry is stored with null data when the combo is filled; the
                    // install is built from the environment only when it is picked. On failure the
                    // error is logged and reported, and the method returns before anything is
                    // marked dirty.
                    if (name.equals("Use Environment Variables")) {
                        QnxConfig.InstallData fromEnvVars = null;
                        try {
                            fromEnvVars = getQnxConfig().initFromEnvVars();
                            if (fromEnvVars == null) {
                                throw new IOException("QNX Environment variables are either invalid or not defined");
                            }
                            installPicker.setData("Use Environment Variables", fromEnvVars);
                        } catch (IOException e1) {
                            QNXIdePlugin.log(e1);
                            errorMessage = "Error reading QNX environment variables. Exit the IDE and fix the error.";
                            notifyListeners();
                            return;
                        }
                    }
                    // Listeners hear about the change here only when the name maps to stored data,
                    // though validation below notifies them again through setErrorMessage.
                    QnxConfig.InstallData install = (QnxConfig.InstallData)installPicker.getData(name);
                    if (install != null) {
                        notifyListeners();
                    }
                    dirty = true;
                    shouldCheckInstallProblems = false;
                    validateQNXConfig();
                    // filledName holds the last name set in code, so a late Modify event from that
                    // fill, arriving after reloading was cleared, does not apply the same install
                    // again. For example, after a refill to sdkA, an event whose text is sdkA is
                    // skipped.
                    if (applyOnChange && !name.equals(filledName)) {
                        performApply();
                    }
                }
            }
        });

        // Without a configuration the combo shows a placeholder and has no entries, so
        // getSelectedInstall returns null.
        if (getQnxConfig() != null) {
            QnxConfig.InstallData currentInstall = QNXIdePlugin.getCurrentInstall(getProject());
            fillInstallPicker(currentInstall == null ? null : currentInstall.getName());
        } else {
            installPicker.setText("<No Installs Found>");
            installPicker.setEnabled(false);
        }

        // Registered with the core plugin for the widget's lifetime; the dispose listener below
        // removes the registration.
        QNXIdePlugin.getDefault().addInstallSelectionListener(this);
        installPicker.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                QNXIdePlugin.getDefault().removeInstallSelectionListener(InstallSelectionBlock.this);
            }
        });

        updateEnablement();
        Dialog.applyDialogFont(parent);

        // Shrinks the combo's font by one point from the dialog font just applied; the new Font is
        // created here and disposed together with the combo.
        Font originalFont = installPicker.getFont();
        FontData[] fontData = originalFont.getFontData();
        for (int i = 0; i < fontData.length; ++i) {
            fontData[i].height -= 1;
        }
        final Font smallerFont = new Font(originalFont.getDevice(), fontData);
        installPicker.setFont(smallerFont);
        installPicker.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                smallerFont.dispose();
            }
        });

        // Turns full problem checking back on for the first validation, then clears dirty, since
        // events raised while building are not user choices.
        shouldCheckInstallProblems = true;
        validateQNXConfig();
        dirty = false;
        return installPicker;
    }

    public IProject getProject() {
        return project;
    }

    public void setProject(IProject project) {
        this.project = project;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    private void updateEnablement() {
        if (installPicker != null) {
            installPicker.setEnabled(enabled);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (installPicker != null) {
            // A change in enablement re-validates without install problems, which only refreshes
            // the error message and notifies listeners.
            shouldCheckInstallProblems = false;
            validateQNXConfig();
        }
        updateEnablement();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Each install's name is both its combo entry and its data key, so two installs with the same
     * name share one key and the last one's data wins.
     */
    void fillInstallPicker(String currentInstallName) {
        synchronized (this) {
            reloading = true;
        }
        installPicker.removeAll();
        for (QnxConfig.InstallData next : getQnxConfig().getInstalls()) {
            installPicker.add(next.getName());
            installPicker.setData(next.getName(), next);
        }
        try {
            // Called here only to test whether the environment gives an install; the install is
            // built again when the entry is picked.
            if (getQnxConfig().initFromEnvVars() != null) {
                installPicker.add("Use Environment Variables");
                installPicker.setData("Use Environment Variables", null);
            }
        } catch (IOException ex) {
            // Don't have environment variables set, so option will not be displayed
        }
        // With a null name the combo is left with no selection, and listeners are not told.
        if (currentInstallName != null) {
            installPicker.setText(currentInstallName);
            filledName = currentInstallName;
            installPicker.pack();
            notifyListeners();
        }
        synchronized (this) {
            reloading = false;
        }
    }

    public void performApply() {
        performApply(false);
    }

    /**
     * force lets an owner apply without a user edit, as DetailedInstallSelectionBlock does when
     * enablement has changed.
     */
    public void performApply(boolean force) {
        if (!dirty && !force) {
            return;
        }
        if (getQnxConfig() == null) {
            return;
        }

        String name = installPicker.getText();
        // When setCurrentInstall returns true, the restart dialog is shown, and reply 0, its first
        // button, restarts the workbench.
        if (QNXIdePlugin.setCurrentInstall(getProject(), name)) {
            ConfigurationChangedRestartDialog dialog = new ConfigurationChangedRestartDialog(installPicker.getShell());
            int reply = dialog.open();
            if (reply == 0) {
                PlatformUI.getWorkbench().restart();
            }
        }

        dirty = false;
    }

    public void performDefaults() {
        QnxConfig.InstallData defaultInstall = QNXIdePlugin.getDefaultInstall();
        if (defaultInstall != null) {
            // The text change passes through the modify listener, which marks the block dirty, so
            // a later performApply saves the default.
            installPicker.setText(defaultInstall.getName());
        }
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

    public void installSelectionChanged(final InstallSelectionEvent event) {
        // Objects.equal also matches two null projects. The refill is posted with asyncExec and
        // skipped if the combo has been disposed by the time it runs.
        if (Objects.equal(getProject(), event.getProject())) {
            PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                public void run() {
                    if (installPicker == null || installPicker.isDisposed()) {
                        return;
                    }
                    fillInstallPicker(event.getNewInstall().getName());
                }
            });
        }
    }

    /**
     * install must not be null, because its name is read whenever the combo is still alive.
     */
    public void setSelectedInstall(QnxConfig.InstallData install) {
        if (installPicker != null && !installPicker.isDisposed()) {
            installPicker.setText(install.getName());
        }
    }

    public QnxConfig.InstallData getSelectedInstall() {
        // A negative selection index, as with the placeholder text, means no install; otherwise
        // the combo text is looked up in the configuration.
        if (installPicker.getSelectionIndex() < 0) {
            return null;
        }
        QnxConfig qnxConfig = getQnxConfig();
        return qnxConfig == null ? null : qnxConfig.getInstallData(installPicker.getText());
    }

    /**
     * Merges every problem for this block's project into one status, whose message becomes the
     * error message; listeners are notified even when the message has not changed.
     */
    private void validateQNXConfig() {
        QnxConfig qnxConfig = getQnxConfig();
        qnxConfigStatus = null;
        if (shouldCheckInstallProblems && qnxConfig != null) {
            for (QnxConfig.InstallProblem next : qnxConfig.getInstallProblems(project)) {
                qnxConfigStatus = StatusUtil.addStatus(qnxConfigStatus, next.toStatus());
            }
        }
        setErrorMessage(qnxConfigStatus == null ? null : qnxConfigStatus.getMessage());
    }

    private void setErrorMessage(String message) {
        errorMessage = message;
        notifyListeners();
    }

    public void reloadInstalls() {
        try {
            // The current name is kept across the reload, so the same install is selected again if
            // it still exists; a failed reload is logged and the combo is left unchanged.
            String currentInstallName = installPicker.getText();
            getQnxConfig().reload();
            fillInstallPicker(currentInstallName);
        } catch (IOException e) {
            QNXIdeUIPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.alrarix.tools.ide.ui", "Failed to reload installs.", e));
        }
    }
}
