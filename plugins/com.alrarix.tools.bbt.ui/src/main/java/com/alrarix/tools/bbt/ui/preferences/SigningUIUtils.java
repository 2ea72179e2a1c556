/*
 * Drives the signing-key and debug-token workflows of the tablet tools from the Eclipse UI, on top
 * of a BarSignerTool and the shared IDebugTokenManager.INSTANCE. The interactive methods open SWT
 * dialogs, then run the slow steps in a forked, non-cancelable ProgressMonitorDialog and pass
 * results back through final arrays. The headless overloads take a monitor and return an IStatus
 * instead. Key creation must succeed before key registration, and both must succeed before a debug
 * token is registered; a failed registration deletes the freshly created key. Debug-token flows
 * ensure a registered key, find, create or import a token, check its PINs against targets, then
 * upload it.
 */
package com.alrarix.tools.bbt.ui.preferences;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.signing.BarSignerTool;
import com.alrarix.tools.bbt.core.signing.DebugTokenLoadException;
import com.alrarix.tools.bbt.core.signing.IDebugToken;
import com.alrarix.tools.bbt.core.signing.IDebugTokenManager;
import com.alrarix.tools.bbt.core.targets.DevicePIN;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.TargetUtil;
import com.alrarix.tools.bbt.internal.ui.Activator;

import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Holds only static helpers and no instance state; everything shared lives in
 * IDebugTokenManager.INSTANCE and the core plugin preference store.
 */
@SuppressWarnings("restriction")
public class SigningUIUtils {

    /**
     * Returns true only when the dialog was confirmed and every step that ran succeeded;
     * cancelling the dialog or any failed step returns false, the latter after an error dialog.
     */
    public static boolean createAndRegisterRIMKey(final Shell shell, final BarSignerTool barSigner, final boolean showDevCert) {
        // Read before the dialog opens: when a key is already registered, the key creation and
        // registration steps are skipped and only the debug-token step can run.
        final boolean debugTokenOnly = barSigner.isRIMKeyRegistered();
        final RegisterRimKeyDialog dlg = new RegisterRimKeyDialog(shell, barSigner, showDevCert);
        // Show pin and password dialog.
        if (dlg.open() == Window.OK) {
            // The certificate path is stored and flushed before any signing work; a flush failure
            // is only logged and does not stop the workflow.
            if (dlg.getDeveloperCertificatePath() != null) {
                IEclipsePreferences preferenceStore = BlackBerryTabletCorePlugin.getDefault().getPreferenceStore();
                preferenceStore.put("DEVELOPER_CERTIFICATE_PATH", dlg.getDeveloperCertificatePath()); //$NON-NLS-1$
                try {
                    preferenceStore.flush();
                }
                catch (BackingStoreException e) {
                    Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui", e.getLocalizedMessage(), e)); //$NON-NLS-1$
                }
            }
            ProgressMonitorDialog progressDlg = new ProgressMonitorDialog(shell);
            // Slot 0 is key creation, slot 1 key registration, slot 2 debug-token registration;
            // each starts as OK_STATUS so a skipped step counts as success, and an array is needed
            // because the anonymous runnable can only capture final locals.
            final IStatus[] status = new IStatus[] { Status.OK_STATUS, Status.OK_STATUS, Status.OK_STATUS };

            try {
                // fork=true runs the work off the UI thread and cancelable=false hides the cancel
                // button, so only exceptions end the run early.
                progressDlg.run(true, false, new IRunnableWithProgress() {
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        if (!debugTokenOnly) {
                            status[0] = barSigner.createRIMKey(dlg.getPassword(), dlg.isSaveCredentials(), monitor);
                            if (status[0].isOK()) {
                                // Registration is attempted only after creation succeeded;
                                // otherwise slot 1 stays OK and slot 0 carries the error.
                                status[1] = barSigner.registerRIMKey(dlg.getRDKCSJPath(), dlg.getPin(), dlg.isGenerateDevCert(), monitor);
                            }
                        }
                        if (status[0].isOK() && status[1].isOK()) {
                            String debugTokenCSJPath = dlg.getDebugTokenCSJPath();
                            // A null or empty debug-token path skips that step, leaving slot 2 OK.
                            if (debugTokenCSJPath != null && debugTokenCSJPath.length() > 0) {
                                status[2] = barSigner.registerDebugToken(debugTokenCSJPath, dlg.getPin(), dlg.getPassword(), monitor);
                            }
                        }
                    }
                });
            }
            catch (InvocationTargetException e) {
                // A failure thrown out of the runnable is filed under slot 0, so it is reported
                // with the key-creation heading.
                status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getLocalizedMessage()); //$NON-NLS-1$
            }
            catch (InterruptedException e) {
            }
            // Slots are checked in step order and only the first failure is shown; for example
            // creation OK, registration failed, token untouched shows only the registration error.
            if (!status[0].isOK()) {
                MessageDialog.openError(shell, Messages.AbstractSigningPreferencePage_ErrorCreatingLLKey, status[0].getMessage());
            }
            else if (!status[1].isOK()) {
                // Reached only when creation ran and registration failed, so the newly created but
                // unregistered key is removed; in debug-token-only mode slot 1 stays OK and
                // nothing is deleted.
                barSigner.deleteRIMKey(new NullProgressMonitor());
                MessageDialog.openError(shell, Messages.AbstractSigningPreferencePage_ErrorRegisteringLLKey, status[1].getMessage());
            }
            else if (!status[2].isOK()) {
                // A debug-token failure leaves the registered key in place.
                MessageDialog.openError(shell, Messages.SigningUIUtils_errorRegisteringDebugToken, status[2].getMessage());
            }
            else {
                return true;
            }
        }
        return false;
    }

    /**
     * Headless counterpart of the dialog version: here a non-null rdkCSJPath, not the signer's
     * registered state, decides whether the key is created and registered. Returns a success
     * Status, or a MultiStatus wrapping the first failing step.
     */
    public static IStatus createAndRegisterRIMKey(final IProgressMonitor monitor, final BarSignerTool barSigner, final String password, final boolean saveCredentials,
            final boolean generateDevCert, String rdkCSJPath, String pin, String debugTokenCSJPath, String developerCertificatePath) {

        if (developerCertificatePath != null) {
            IEclipsePreferences preferenceStore = BlackBerryTabletCorePlugin.getDefault().getPreferenceStore();
            preferenceStore.put("DEVELOPER_CERTIFICATE_PATH", developerCertificatePath); //$NON-NLS-1$
            try {
                preferenceStore.flush();
            }
            catch (BackingStoreException e) {
                Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui", e.getLocalizedMessage(), e)); //$NON-NLS-1$
            }
        }
        /** status[0]: rim key creation status, status[1]: rim key registration status, status[2]: debug token registration status */
        IStatus[] status = new IStatus[] { Status.OK_STATUS, Status.OK_STATUS, Status.OK_STATUS };
        // With a null rdkCSJPath both key steps are skipped and slots 0 and 1 stay OK, so only the
        // debug token can be registered.
        if (rdkCSJPath != null) {
            status[0] = barSigner.createRIMKey(password, saveCredentials, monitor);
            if (status[0].isOK()) {
                status[1] = barSigner.registerRIMKey(rdkCSJPath, pin, generateDevCert, monitor);
            }
        }
        if (status[0].isOK() && status[1].isOK()) {
            if (debugTokenCSJPath != null && debugTokenCSJPath.length() > 0) {
                status[2] = barSigner.registerDebugToken(debugTokenCSJPath, pin, password, monitor);
            }
        }
        IStatus errorStatus = null;
        String errorMessage = null;
        if (!status[0].isOK()) {
            errorStatus = status[0];
            errorMessage = Messages.AbstractSigningPreferencePage_ErrorCreatingLLKey;
        }
        else if (!status[1].isOK()) {
            errorStatus = status[1];
            errorMessage = Messages.AbstractSigningPreferencePage_ErrorRegisteringLLKey;
            // Same cleanup as the interactive variant: the created key is deleted when its
            // registration fails.
            barSigner.deleteRIMKey(new NullProgressMonitor());
        }
        else if (!status[2].isOK()) {
            errorStatus = status[2];
            errorMessage = Messages.SigningUIUtils_errorRegisteringDebugToken;
        }

        if (errorStatus != null) {
            IStatus nestedStatus = errorStatus;
            // The MultiStatus takes plugin id, code and exception from the failing child and uses
            // the step-specific message as its heading; its severity follows the child, so an
            // ERROR child yields an ERROR result.
            return new MultiStatus(nestedStatus.getPlugin(), nestedStatus.getCode(), new IStatus[] { nestedStatus }, errorMessage, nestedStatus.getException());
        }
        return new Status(IStatus.OK, "com.alrarix.tools.bbt.ui", Messages.SigningUIUtils_registrationSuccessful); //$NON-NLS-1$
    }

    /**
     * Shown before every upload attempt in createAndUploadDebugToken, including each retry.
     */
    public static void showUploadDebugTokenModeDialog(Shell shell) {
        MessageDialog.openInformation(shell, Messages.SigningUIUtils_uploadDebugToken, Messages.SigningUIUtils_setUploadMode);
    }

    /**
     * Returns the uploaded token, or null when key setup is cancelled or fails. Throws
     * RuntimeException when the manager has no SDK, since every later step reads the signer and
     * host configuration from it.
     */
    public static IDebugToken createAndUploadDebugToken(final Shell shell, final ITarget target, final DevicePIN devicePIN) {
        /**
         * token[0]: DebugToken needs to be final to be set from the runnable below.
         */
        final IDebugToken[] token = new IDebugToken[1];

        if (IDebugTokenManager.INSTANCE.getSDK() == null) {
            throw new RuntimeException("IDebugTokenManager not initialized."); //$NON-NLS-1$
        }
        // The value comes from isDebugTokenRegistered; when false the full key dialog runs with
        // the developer-certificate field shown before any token work.
        boolean rimKeyRegistered = IDebugTokenManager.INSTANCE.getSDK().getBarSigner().isDebugTokenRegistered();
        if (!rimKeyRegistered) {
            boolean result = SigningUIUtils.createAndRegisterRIMKey(shell, IDebugTokenManager.INSTANCE.getSDK().getBarSigner(), true);
            if (!result) {
                return null;
            }
        }

        // Each pass repeats the whole attempt, mode prompt included, until an attempt succeeds or
        // the user declines a retry.
        for (boolean tryAgain = true; tryAgain;) {
            SigningUIUtils.showUploadDebugTokenModeDialog(shell);
            ProgressMonitorDialog progressDlg = new ProgressMonitorDialog(shell);
            // Status is fresh per attempt, but token[0] lives outside the loop, so a token found
            // or created in an earlier attempt stays set and is not created again unless the scan
            // replaces it.
            final IStatus[] status = new IStatus[] { Status.OK_STATUS };
            try {
                progressDlg.run(true, false, new IRunnableWithProgress() {
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        // Five units in total: two for the PIN step, one each for the scan,
                        // creation and upload.
                        monitor.beginTask(Messages.SigningUIUtils_creatingAndUploading, 5);

                        DevicePIN pin = devicePIN;
                        // A null PIN means it is discovered from the target; a discovery failure
                        // ends the runnable with an error status before any token work.
                        if (devicePIN == null) {
                            monitor.setTaskName(Messages.SigningUIUtils_determiningDevicePIN);
                            try {
                                pin = TargetUtil.discoverDevicePIN(IDebugTokenManager.INSTANCE.getSDK(), target, monitor);
                            }
                            catch (TargetUtil.DevicePINDiscoveryException e) {
                                status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getLocalizedMessage()); //$NON-NLS-1$
                                return;
                            }
                        }

                        monitor.worked(1);
                        monitor.worked(1);

                        monitor.setTaskName(Messages.SigningUIUtils_scanningExistingDebugTokens);
                        // Only LOADED tokens that already list this PIN are offered, and the loop
                        // stops at the first such token whatever the user answers.
                        for (IDebugToken tokenToVerify : IDebugTokenManager.INSTANCE.getDebugTokens()) {
                            if ((tokenToVerify.getState() == IDebugToken.State.LOADED) && tokenToVerify.getPINs().contains(pin)) {
                                final boolean[] result = new boolean[1];
                                // The runnable runs on a worker thread, so the question dialog is
                                // run synchronously on the display thread and its answer handed
                                // back through an array.
                                shell.getDisplay().syncExec(new Runnable() {
                                    public void run() {
                                        result[0] = MessageDialog.openQuestion(shell, Messages.SigningUIUtils_useExisting, Messages.SigningUIUtils_theDebugToken
                                                + tokenToVerify.getPath().toOSString() + Messages.SigningUIUtils_alreadyCreated);
                                    }
                                });
                                if (result[0]) {
                                    token[0] = tokenToVerify;
                                }
                                break;
                            }
                        }
                        monitor.worked(1);

                        if (token[0] == null) {
                            monitor.setTaskName(Messages.SigningUIUtils_creatingDebugToken);
                            try {
                                // The file name is the target name with spaces removed followed by
                                // debugtoken.bar; a target named "My Tablet" gives
                                // MyTabletdebugtoken.bar in the local app directory.
                                IPath location = IDebugTokenManager.INSTANCE.getSDK().getBarSigner().getHostConfig().getLocalAppDir().append(encodeTargetName(target.getName())
                                        + "debugtoken.bar"); //$NON-NLS-1$
                                token[0] = IDebugTokenManager.INSTANCE.createDebugToken(location, Collections.singleton(pin), monitor);
                            }
                            catch (FileNotFoundException e) {
                                status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getLocalizedMessage()); //$NON-NLS-1$
                                return;
                            }
                            catch (DebugTokenLoadException e) {
                                status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getLocalizedMessage()); //$NON-NLS-1$
                                return;
                            }
                            // Persists the manager's token list only after creation succeeded;
                            // both exception paths return before this.
                            IDebugTokenManager.INSTANCE.saveSettings();
                        }
                        monitor.worked(1);

                        monitor.setTaskName(Messages.SigningUIUtils_uploadingDebugToken);
                        // Overwrites the status with the upload result for this single target, so
                        // a failed upload triggers the error and retry prompt.
                        status[0] = IDebugTokenManager.INSTANCE.uploadDebugToken(token[0], Collections.singletonList(target), monitor);
                        monitor.worked(1);
                    }
                });
            }
            catch (InvocationTargetException e) {
                // Failures thrown from the runnable are turned into an error status and go through
                // the same error and retry path.
                status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getLocalizedMessage()); //$NON-NLS-1$
            }
            catch (InterruptedException e) {
                tryAgain = MessageDialog.openQuestion(shell, Messages.SigningUIUtils_tryGain, Messages.SigningUIUtils_creatingAndUploadingFailedTryAgain);
            }
            if (!status[0].isOK()) {
                // Shows the full status, then asks about a retry; the answer controls the loop.
                ErrorDialog.openError(shell, Messages.SigningUIUtils_errorCreatingAndUploading, status[0].getMessage(), status[0]);
                tryAgain = MessageDialog.openQuestion(shell, Messages.SigningUIUtils_tryGain, Messages.SigningUIUtils_creatingAndUploadingFailedTryAgain);
            }
            else {
                // Success ends the loop and returns the current token.
                tryAgain = false;
            }
        }
        return token[0];
    }

    /**
     * Removes every space and nothing else; "Play Book 1" becomes "PlayBook1".
     */
    static String encodeTargetName(String targetName) {
        // String.replace replaces all occurrences of the literal, not just the first.
        targetName = targetName.replace(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
        return targetName;
    }
    
    /**
     * Loops on a file chooser until an import and upload succeed, the user cancels the chooser, or
     * declines a retry; returns whatever token was last imported, or null if none was. The monitor
     * parameter is used only for the upload, which runs on the calling thread after the progress
     * dialog closes.
     */
    public static IDebugToken importAndUploadDebugToken(final Shell shell, final ITarget target, final DevicePIN devicePIN,
            final IProgressMonitor monitor) {

        /**
         * debugToken[0]: DebugToken needs to be final to be set from the runnable below.
         */
        final IDebugToken[] debugToken = new IDebugToken[1];

        for (boolean tryAgain = true; tryAgain;) {
            FileDialog log = new FileDialog(shell, SWT.OPEN);
            log.setText(Messages.SigningUIUtils_importDebugTokenTitle);
            log.setFilterExtensions(new String[] { "*.bar" }); //$NON-NLS-1$
            // Null means the chooser was cancelled, which ends the loop.
            final String path = log.open();
            if (path != null) {
                final IStatus[] status = new IStatus[] { Status.OK_STATUS };
                try {
                    new ProgressMonitorDialog(shell).run(true, false, new IRunnableWithProgress() {
                        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                            monitor.beginTask(Messages.DebugTokensBlock_importing, 1);
                            try {
                                // Inside the runnable this monitor is the progress dialog's,
                                // shadowing the method parameter; settings are saved only when the
                                // import did not throw.
                                debugToken[0] = IDebugTokenManager.INSTANCE.importDebugToken(Path.fromOSString(path), monitor);
                                IDebugTokenManager.INSTANCE.saveSettings();
                            }
                            catch (FileNotFoundException ex) {
                                status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.DebugTokensBlock_errorImporting, ex); //$NON-NLS-1$
                            }
                            catch (DebugTokenLoadException ex) {
                                status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.DebugTokensBlock_errorImporting, ex); //$NON-NLS-1$
                            }
                            monitor.worked(1);
                        }
                    });

                    // The imported token must list the given device PIN; if not, the user is asked
                    // to retry and continue skips the error check, so the answer alone decides the
                    // loop while debugToken[0] keeps the imported token.
                    if (status[0].isOK() && !debugToken[0].getPINs().contains(devicePIN)) {
                        tryAgain = MessageDialog.openQuestion(shell, Messages.SigningUIUtils_tryGain, NLS.bind(Messages.SigningUIUtils_badPINMatchTryAgain, target.getName()));
                        continue;
                    }
                    else {
                        if (status[0].isOK()) {
                            monitor.setTaskName(Messages.SigningUIUtils_uploadingDebugToken);
                            // Uploads only to the single target passed in, reporting to the
                            // caller's monitor.
                            status[0] = IDebugTokenManager.INSTANCE.uploadDebugToken(debugToken[0], Collections.singletonList(target), monitor);
                            monitor.worked(1);
                        }
                    }

                }
                catch (InvocationTargetException e) {
                    status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getLocalizedMessage()); //$NON-NLS-1$
                }
                catch (InterruptedException e) {
                    // Unlike createAndUploadDebugToken, interruption here is reported as an error
                    // before the retry prompt.
                    status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getLocalizedMessage()); //$NON-NLS-1$
                }

                if (!status[0].isOK()) {
                    ErrorDialog.openError(shell, Messages.SigningUIUtils_errorImportingAndUploading, status[0].getMessage(), status[0]);
                    tryAgain = MessageDialog.openQuestion(shell, Messages.SigningUIUtils_tryGain, Messages.SigningUIUtils_importingAndUploadingFailedTryAgain);
                }
                else {
                    tryAgain = false;
                }
            }
            else {
                tryAgain = false;
            }
        }
        return debugToken[0];
    }
    
    /**
     * The two lists are paired by index and must be equal in length; the assert is checked only
     * when assertions are enabled. Imports the token, then uploads it to every target whose PIN it
     * lists.
     */
    public static IStatus importAndUploadDebugToken(IProgressMonitor monitor, IPath path, List<ITarget> targets, List<DevicePIN> devicePINs) {
        assert targets.size() == devicePINs.size();
        IStatus status = new Status(IStatus.OK, "com.alrarix.tools.bbt.ui", Messages.SigningUIUtils_debugTokenImportSuccessful); //$NON-NLS-1$
        // Two units: one for the import, one for the upload.
        monitor.beginTask(Messages.DebugTokensBlock_importing, 2);

        IDebugToken debugToken = null;
        try {
            debugToken = IDebugTokenManager.INSTANCE.importDebugToken(path, monitor);
            // Reached only when the import returned without an exception.
            IDebugTokenManager.INSTANCE.saveSettings();
        }
        catch (FileNotFoundException ex) {
            status = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.DebugTokensBlock_errorImporting, ex); //$NON-NLS-1$
        }
        catch (DebugTokenLoadException ex) {
            status = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.DebugTokensBlock_errorImporting, ex); //$NON-NLS-1$
        }
        
        monitor.worked(1);

        if (status.isOK()) {
            // find targets whose device PIN's match the debug token's PIN
            List<ITarget> matches = getMatchingTargets(debugToken, targets, devicePINs);
            // A null result means no paired PIN was in the token, or every matching target was
            // null.
            if (matches != null) {
                if (matches.isEmpty()) {
                    status = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.SigningUIUtils_import_badPINMatches); //$NON-NLS-1$
                } else {
                    monitor.setTaskName(Messages.SigningUIUtils_uploadingDebugToken);
                    status = IDebugTokenManager.INSTANCE.uploadDebugToken(debugToken, matches, monitor);
                    monitor.worked(1);
                        
                    if (status.isOK()) {
                        // A successful upload replaces the upload status with a combined
                        // import-and-upload success message.
                        status = new Status(IStatus.OK, "com.alrarix.tools.bbt.ui", Messages.SigningUIUtils_debugTokenImportAndUploadSuccessful); //$NON-NLS-1$
                    }
                }
            } else {
                status = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui", Messages.SigningUIUtils_invalidDebugTokenForTargets); //$NON-NLS-1$
            }
        }
        // Called on every path, so the monitor's task is always closed.
        monitor.done();
        
        return status;
    }
    
    /**
     * Find the targets whose device PIN matches the debug token. Note that the two collections must be in the
     * same order where the match pairs are at the same index. This means that there should be an identical number
     * of elements in each collection and the first target is paired with the first device PIN, etc.
     * 
     * @param debugToken the token
     * @param targets targets that are candidates
     * @param devicePINs candidate PIN's
     * @return list of target that match the debug token, or null if none match
     */
    private static List<ITarget> getMatchingTargets(IDebugToken debugToken, List<ITarget> targets, List<DevicePIN> devicePINs) {
        // Stays null until a first match is added, so no match yields null rather than an empty
        // list.
        List<ITarget> matches = null;
        // Bounded by the PIN list, so a shorter target list makes targets.get throw. With PINs [A,
        // B, C], a token listing B and C, and targets [t1, null, t3], only t3 is returned: B's
        // target is null and is skipped.
        for (int i = 0; i < devicePINs.size(); i++) {
            if (debugToken.getPINs().contains(devicePINs.get(i))) {
                ITarget target = targets.get(i);
                if (target != null) {
                    if (matches == null) {
                        matches = new ArrayList<ITarget>();
                    }
                    matches.add(target);
                }
            }
        }
        return matches;
    }

    /**
     * Creates one token at path covering every given PIN, then uploads it to the paired targets
     * whose PINs the token lists; the lists are paired by index as in the import variant.
     */
    public static IStatus createAndUploadDebugToken(IProgressMonitor monitor, IPath path, List<ITarget> targets, List<DevicePIN> devicePINs) {
        assert targets.size() == devicePINs.size();
        IStatus status = new Status(IStatus.OK, "com.alrarix.tools.bbt.ui", Messages.SigningUIUtils_debugTokenCreateSuccessful); //$NON-NLS-1$
        // Two units: creation and upload.
        monitor.beginTask(Messages.CreateDebugTokenDialog_creatingDebugToken, 2);

        IDebugToken debugToken = null;
        try {
            debugToken = IDebugTokenManager.INSTANCE.createDebugToken(path, devicePINs, monitor);
        } catch (DebugTokenLoadException e) {
            status = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.CreateDebugTokenDialog_errorCreatingDebugToken, e); //$NON-NLS-1$
        } catch (FileNotFoundException e) {
            status = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.CreateDebugTokenDialog_errorCreatingDebugToken, e); //$NON-NLS-1$
        }
        monitor.worked(1);

        // If no target matches, the creation success status is returned without an upload.
        if (status.isOK() && debugToken != null ) {
            // find targets whose device PIN's match the debug token's PIN
            List<ITarget> matches = getMatchingTargets(debugToken, targets, devicePINs);
            if (matches != null) {
                monitor.setTaskName(Messages.SigningUIUtils_uploadingDebugToken);
                status = IDebugTokenManager.INSTANCE.uploadDebugToken(debugToken, matches, monitor);
                monitor.worked(1);
                    
                if (status.isOK()) {
                    // A successful upload turns the result into a combined create-and-upload
                    // success message.
                    status = new Status(IStatus.OK, "com.alrarix.tools.bbt.ui", Messages.SigningUIUtils_debugTokenCreateAndUploadSuccessful); //$NON-NLS-1$
                }
            }
        }
        monitor.done();
        
        return status;
    }
    
    /**
     * Runs creation, or replacement of toReplace when that is non-null, inside a progress dialog
     * and returns the resulting status; the status starts as success and is overwritten only on
     * failure.
     */
    public static IStatus createDebugToken(Shell parentShell, final IPath path, final IDebugToken toReplace, final Collection<DevicePIN> pins) {
        final IStatus[] status = new IStatus[] { new Status(IStatus.OK, "com.alrarix.tools.bbt.ui", Messages.SigningUIUtils_debugTokenCreateSuccessful) }; //$NON-NLS-1$
        try {
            new ProgressMonitorDialog(parentShell).run(true, false, new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    monitor.beginTask(Messages.CreateDebugTokenDialog_creatingDebugToken, 1);

                    try {
                        if (toReplace != null) {
                            // A non-null token to replace takes priority over plain creation; both
                            // use the same path and PINs.
                            IDebugTokenManager.INSTANCE.replaceDebugToken(path, pins, toReplace, monitor);
                        } else {
                            IDebugTokenManager.INSTANCE.createDebugToken(path, pins, monitor);
                        }
                    }
                    catch (DebugTokenLoadException e) {
                        status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.CreateDebugTokenDialog_errorCreatingDebugToken, e); //$NON-NLS-1$
                    }
                    catch (FileNotFoundException e) {
                        status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.CreateDebugTokenDialog_errorCreatingDebugToken, e); //$NON-NLS-1$
                    }
                    monitor.worked(1);
                }
            });
        }
        catch (InvocationTargetException e) {
            // Failures and interruptions from the runnable both become error statuses carrying the
            // exception message.
            status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getLocalizedMessage()); //$NON-NLS-1$
        }
        catch (InterruptedException e) {
            status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getLocalizedMessage()); //$NON-NLS-1$
        }
        return status[0];
    }

    /**
     * Return next available (not already exists) default debug token location.
     */
    public static IPath getDefaultDebugTokenLocation() {
        // Numbering starts at 1 and rises until a free name is found: if debugtoken1.bar and
        // debugtoken2.bar exist, debugtoken3.bar is returned.
        int i = 1;
        IPath result = null;
        do {
            // The trailing separator is added to the local app directory before appending the
            // numbered file name.
            result = IDebugTokenManager.INSTANCE.getSDK().getBarSigner().getHostConfig().getLocalAppDir().addTrailingSeparator().append("debugtoken" + i + ".bar"); //$NON-NLS-1$ //$NON-NLS-2$
            i++;
        }
        while(result.toFile().exists());
        return result;
    }

}
