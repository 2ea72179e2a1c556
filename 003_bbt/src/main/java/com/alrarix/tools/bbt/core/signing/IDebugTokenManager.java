/*
 * Keeps a shared, in-memory list of debug tokens tied to whichever valid SDK the registry
 * currently offers, and stores each token's path as a numbered instance preference. The single
 * Impl registers as a registry listener. On construction and on every SDK change it asks for a
 * valid SDK of any kind and, if one is found, rebuilds the list from preferences through that
 * SDK's signer. Import, create and replace change the list only in memory, and nothing persists
 * until saveSettings runs, which also deletes any token files that removal scheduled for deletion.
 * Upload hands the token file to the SDK's deployer once for each target. DebugToken carries a
 * token's metadata and is identified by its path alone.
 */
package com.alrarix.tools.bbt.core.signing;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.deployment.BarDeployerTool;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.sdk.ISDKKind;
import com.alrarix.tools.bbt.core.sdk.SDKToolResult;
import com.alrarix.tools.bbt.core.targets.DevicePIN;
import com.alrarix.tools.bbt.core.targets.ITarget;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.osgi.util.NLS;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Manages debug tokens and the SDK used to upload debug tokens.
 */
public interface IDebugTokenManager {

    /**
     * The singleton is built the first time this constant is touched, which at once queries the
     * SDK registry and may read preferences and token files through the signer.
     */
    IDebugTokenManager INSTANCE = new Impl();

    /**
     * The SDK used for operations (e.g. upload token)
     *
     * @return the default SDK
     */
    IBlackBerryTabletSDKDescriptor getSDK();

    /**
     * The list of debug tokens that have been found
     *
     * @return an unmodifiable list of the known debug tokens
     */
    List<IDebugToken> getDebugTokens();

    /**
     * Import the specified debug token
     *
     * @param tokenPath
     *            the location of the token to import
     * @param monitor
     *            to track progress
     * @return the imported debug token
     * @throws FileNotFoundException
     * @throws DebugTokenLoadException
     */
    IDebugToken importDebugToken(IPath tokenPath, IProgressMonitor monitor)
            throws FileNotFoundException, DebugTokenLoadException;

    /**
     * Create a new debug token
     *
     * @param tokenPath
     *            path where the token should be located
     * @param pins
     *            devices to generate the token for
     * @param monitor
     *            to track progress
     * @return the created debug token
     * @throws DebugTokenLoadException
     * @throws FileNotFoundException
     */
    IDebugToken createDebugToken(IPath tokenPath, Collection<DevicePIN> pins, IProgressMonitor monitor) throws DebugTokenLoadException,
            FileNotFoundException;

    /**
     * Replace a debug token with a new one
     *
     * @param tokenPath
     *            path to the new debug token
     * @param pins
     *            devices to generate the token for
     * @param monitor
     *            to track progress
     * @param oldToken
     *            old debug token to be replaced
     * @return the new debug token
     * @throws DebugTokenLoadException
     * @throws FileNotFoundException
     */
    IDebugToken replaceDebugToken(IPath tokenPath, Collection<DevicePIN> pins, IDebugToken oldToken, IProgressMonitor monitor)
            throws DebugTokenLoadException, FileNotFoundException;

    /**
     * Remove a debug token
     *
     * @param token
     *            the debug token
     * @param removeFromDisk
     *            if debug token should be deleted from disk
     */
    void removeDebugToken(IDebugToken token, boolean removeFromDisk);

    /**
     * Deploy a debug token to the specified devices
     *
     * @param token
     *            the debug token
     * @param targets
     *            devices to deploy the debug token upon
     * @param monitor
     *            to track progress
     * @return a status object summarizing the upload
     */
    IStatus uploadDebugToken(IDebugToken token, List<ITarget> targets, IProgressMonitor monitor);

    /**
     * Save debug token installation information
     */
    void saveSettings();

    /**
     * Implementation of the debug token manager
     */
    class Impl implements IDebugTokenManager, IBlackBerryTabletSDKDescriptor.IRegistryListener {

        /**
         * Preference keys are this prefix plus a zero-based index, such as "debugToken_0" and
         * "debugToken_1". Loading stops at the first index whose value is missing or empty, so the
         * saved indices must stay contiguous.
         */
        private static final String DEBUG_TOKEN_PATH_PREFERENCE_PREFIX = "debugToken_";

        /**
         * Tokens known in memory. Their order here sets the index each path receives in
         * saveSettings.
         */
        private List<IDebugToken> debugTokens = new ArrayList<IDebugToken>();
        /**
         * Tokens removed with removeFromDisk set. Their files are deleted only by the next
         * saveSettings, after which this list is cleared.
         */
        private List<IDebugToken> debugTokensToDelete = new ArrayList<IDebugToken>();
        /**
         * The current SDK, or null until the registry yields a valid one. Each operation that
         * needs the signer or deployer checks it first.
         */
        private IBlackBerryTabletSDKDescriptor sdk;

        /**
         * Create a new manager
         */
        public Impl() {
            debugTokens = new ArrayList<IDebugToken>();
            // Null kind and null project ask the registry for a valid SDK of any platform that is
            // not tied to a project.
            sdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getValidSDK(null, null);
            // Loading goes through the SDK's signer, so with no SDK the list stays empty until
            // sdkChanged finds one.
            if (sdk != null) {
                loadDebugTokens();
            }
            // Once registered, every providerChanged on the registry reaches sdkChanged below.
            IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.addListener(this);
        }

        /*
         * (non-Javadoc)
         *
         * @see com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor.IRegistryListener#
         * sdkChanged (com.alrarix.tools.bbt.core.sdk.ISDKKind)
         */
        @Override
        public void sdkChanged(ISDKKind platformKind) {
            // The changed kind is not used, because the manager re-queries for any valid SDK. If
            // none is found, the previous SDK and the previous token list are kept.
            IBlackBerryTabletSDKDescriptor sdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getValidSDK(null, null);
            if (sdk != null) {
                this.sdk = sdk;
                // The reload clears the list and rebuilds it from the saved preferences, so tokens
                // added or removed since the last saveSettings are not carried over.
                loadDebugTokens();
            }
        }

        /*
         * (non-Javadoc)
         *
         * @see com.alrarix.tools.bbt.core.signing.IDebugTokenManager#getSDK()
         */
        @Override
        public IBlackBerryTabletSDKDescriptor getSDK() {
            return sdk;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.alrarix.tools.bbt.core.signing.IDebugTokenManager#getDebugTokens()
         */
        @Override
        public List<IDebugToken> getDebugTokens() {
            // Callers get a read-only view, so the list changes only through the manager's own
            // methods.
            return Collections.unmodifiableList(this.debugTokens);
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.alrarix.tools.bbt.core.signing.IDebugTokenManager#importDebugToken(org.eclipse.core.
         * runtime.IPath, org.eclipse.core.runtime.IProgressMonitor)
         */
        @Override
        public IDebugToken importDebugToken(IPath tokenPath, IProgressMonitor monitor)
                throws FileNotFoundException, DebugTokenLoadException {
            // A null result means there was no SDK. In that case nothing is added and the null
            // goes back to the caller.
            IDebugToken token = loadDebugToken(tokenPath, monitor);
            if (token != null) {
                addDebugToken(token);
            }
            return token;
        }

        /**
         * Add a debug token to the list
         *
         * @param token
         *            to add
         */
        public void addDebugToken(IDebugToken token) {
            // There is no duplicate check, so adding two tokens with the same path stores both,
            // and saveSettings writes the path twice.
            this.debugTokens.add(token);
        }

        /*
         * (non-Javadoc)
         *
         * @see com.alrarix.tools.bbt.core.signing.IDebugTokenManager#removeDebugToken(com.alrarix.tools.
         * bbt.core.signing.IDebugToken, boolean)
         */
        @Override
        public void removeDebugToken(IDebugToken token, boolean removeFromDisk) {
            // List.remove relies on DebugToken.equals, which compares paths only, so the first
            // entry with the same path is removed even if it is a different object.
            this.debugTokens.remove(token);

            if (removeFromDisk) {
                // The file is left in place for now, and deletion waits for saveSettings.
                debugTokensToDelete.add(token);
            }
        }

        /*
         * (non-Javadoc)
         *
         * @see com.alrarix.tools.bbt.core.signing.IDebugTokenManager#saveSettings()
         */
        @Override
        public void saveSettings() {
            // The token paths live in the core plugin's instance-scope preference node, the same
            // node loadDebugTokens reads.
            IEclipsePreferences prefs = new InstanceScope().getNode("com.alrarix.tools.bbt.core");
            int i = 0;
            // Paths are written at consecutive indices, so two tokens produce debugToken_0 and
            // debugToken_1.
            for (IDebugToken debugToken : debugTokens) {
                prefs.put(DEBUG_TOKEN_PATH_PREFERENCE_PREFIX + i,
                        debugToken.getPath().toOSString());
                i++;
            }
            // Stale keys left by a longer earlier list are removed upward from the first unused
            // index. For example, if five were saved before and two now, keys 2, 3 and 4 are
            // removed, stopping at the first empty one.
            String preferenceString = prefs.get(DEBUG_TOKEN_PATH_PREFERENCE_PREFIX + i,
                    "");
            while (preferenceString.length() != 0) {
                prefs.remove(DEBUG_TOKEN_PATH_PREFERENCE_PREFIX + i);
                i++;
                preferenceString = prefs.get(DEBUG_TOKEN_PATH_PREFERENCE_PREFIX + i,
                        "");
            }
            try {
                // A failure to persist is logged, and the method still goes on to delete the
                // scheduled files.
                prefs.flush();
            } catch (BackingStoreException e) {
                BlackBerryTabletCorePlugin.error(e);
            }

            // Files are deleted after the preferences are written. The boolean from delete is not
            // checked.
            for (IDebugToken token : this.debugTokensToDelete) {
                File file = token.getPath().toFile();
                if (file.exists()) {
                    file.delete();
                }
            }
            // Clearing the list keeps a scheduled file from being deleted again on the next save.
            this.debugTokensToDelete.clear();
        }

        /**
         * Load debug tokens from the stored preferences
         */
        private void loadDebugTokens() {
            IEclipsePreferences prefs = new InstanceScope().getNode("com.alrarix.tools.bbt.core");

            // Clearing first makes a reload replace the list rather than append to it.
            this.debugTokens.clear();
            int i = 0;
            String preferenceString = prefs.get(DEBUG_TOKEN_PATH_PREFERENCE_PREFIX + i,
                    "");
            while (preferenceString.length() != 0) {
                // saveSettings stores OS-format strings, so they are parsed back with
                // fromOSString.
                IPath path = Path.fromOSString(preferenceString);

                IDebugToken token = null;
                try {
                    // No progress is reported while saved tokens are reloaded.
                    token = loadDebugToken(path, new NullProgressMonitor());
                } catch (FileNotFoundException e) {
                    // A file missing from disk still yields a placeholder token in state NOTFOUND,
                    // so its path stays listed and is written again at the next save.
                    token = new DebugToken(path);
                } catch (DebugTokenLoadException e) {
                }
                // Token is null when loading threw DebugTokenLoadException or when there was no
                // SDK. Such a path is dropped from the list and so disappears from preferences at
                // the next saveSettings.
                if (token != null) {
                    this.debugTokens.add(token);
                }

                // The loop moves to the next index and ends at the first missing key.
                i++;
                preferenceString = prefs.get(DEBUG_TOKEN_PATH_PREFERENCE_PREFIX + i,
                        "");
            }
        }

        /**
         * Load a debug token using the current SDK's signer
         */
        private IDebugToken loadDebugToken(IPath tokenPath, IProgressMonitor monitor)
                throws DebugTokenLoadException, FileNotFoundException {
            // With no SDK, the error is logged and null is returned instead of an exception, so
            // callers must treat null as not loaded.
            if (sdk == null) {
                BlackBerryTabletCorePlugin.error("Attempted to load debug token without SDK.");
                return null;
            }
            // Parsing the token file is left to the SDK's signer tool, which may throw
            // FileNotFoundException or DebugTokenLoadException.
            return sdk.getBarSigner().loadDebugToken(tokenPath, monitor);
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.alrarix.tools.bbt.core.signing.IDebugTokenManager#createDebugToken(org.eclipse.core.
         * runtime.IPath, java.util.Collection, org.eclipse.core.runtime.IProgressMonitor)
         */
        @Override
        public IDebugToken createDebugToken(IPath tokenPath, Collection<DevicePIN> pins,
                IProgressMonitor monitor) throws DebugTokenLoadException {
            if (sdk == null) {
                BlackBerryTabletCorePlugin.error("Attempted to create debug token without SDK.");
                return null;
            }
            // The developer certificate path comes from the plugin preference store and is empty
            // when that key is unset.
            IDebugToken token = sdk.getBarSigner().createDebugToken(tokenPath,
                    BlackBerryTabletCorePlugin.getDefault().getPreferenceStore()
                            .get("DEVELOPER_CERTIFICATE_PATH", ""),
                    pins, monitor);
            // The new token is held only in memory until saveSettings writes the list.
            addDebugToken(token);
            return token;
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.alrarix.tools.bbt.core.signing.IDebugTokenManager#replaceDebugToken(org.eclipse.core.
         * runtime.IPath, java.util.Collection,
         * com.alrarix.tools.bbt.core.signing.IDebugToken,
         * org.eclipse.core.runtime.IProgressMonitor)
         */
        @Override
        public IDebugToken replaceDebugToken(IPath location, Collection<DevicePIN> pins, IDebugToken oldToken,
                IProgressMonitor monitor) throws DebugTokenLoadException, FileNotFoundException {

            if (sdk == null) {
                BlackBerryTabletCorePlugin.error("Attempted to replace debug token without SDK.");
                return null;
            }

            File tempFile = null;
            // Paths are compared as OS strings, so two IPath objects naming the same location
            // match.
            boolean hasSamePath = oldToken.getPath().toOSString().equals(location.toOSString());

            // If new token path is same as old token path, create a new token in the tempFile
            // and overwrite the old one.
            if (hasSamePath) {
                try {
                    // createTempFile makes an empty file in the system temp directory, named after
                    // the target's last segment with a ".bar" suffix. Its IOException is rethrown
                    // as DebugTokenLoadException against the target location.
                    tempFile = File.createTempFile(location.lastSegment(), ".bar");
                } catch (IOException e) {
                    throw new DebugTokenLoadException(location, e.getLocalizedMessage());
                }
            }

            // For example, replacing /t/a.bar with /t/a.bar creates the token in the temp file,
            // while replacing it with /t/b.bar creates it directly at b.bar.
            IPath createLocation = tempFile == null ? location : Path.fromOSString(tempFile.getAbsolutePath());
            IDebugToken token = sdk.getBarSigner().createDebugToken(createLocation,
                    BlackBerryTabletCorePlugin.getDefault().getPreferenceStore()
                            .get("DEVELOPER_CERTIFICATE_PATH", ""),
                    pins, monitor);
            // If the signer returns null, the old token stays in the list and on disk, and null is
            // returned after the temp file is removed.
            if (token != null) {

                // Delete old debug token
                removeDebugToken(oldToken, false);
                // The old token leaves the list without being scheduled for deletion, and its file
                // is deleted right away. When the paths match, that is the file about to be
                // rewritten from the temp copy.
                oldToken.getPath().toFile().delete();

                // If token path is same as old token path, overwrite the old one with new debug
                // token.
                if (tempFile != null) {
                    // The temp file's bytes are copied to the final location through file
                    // channels.
                    FileChannel in = new FileInputStream(tempFile).getChannel();
                    FileChannel out;
                    try {
                        // If the target cannot be opened, the input channel is closed and the temp
                        // file deleted before rethrowing, because the throw skips the cleanup
                        // further down.
                        out = new FileOutputStream(location.toFile()).getChannel();
                    } catch (FileNotFoundException e) {
                        try {
                            in.close();
                        } catch (IOException e1) {
                            // Ignore error
                        }
                        tempFile.delete();
                        throw e;
                    }
                    try {
                        // The call asks for in.size() bytes starting at position 0 of the temp
                        // file.
                        in.transferTo(0, in.size(), out);
                    } catch (IOException e) {
                        // A copy failure is reported against the new token's path, which is the
                        // temp file location.
                        throw new DebugTokenLoadException(token.getPath(), e.getLocalizedMessage());
                    } finally {
                        // If closing the input fails, the output is closed quietly first and then
                        // the error is rethrown, so the output channel is not left open.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                try {
                                    if (out != null) {
                                        out.close();
                                    }
                                } catch (IOException e1) {
                                    // Ignore error
                                }
                                throw new DebugTokenLoadException(token.getPath(), e.getLocalizedMessage());
                            }
                        }

                        // A failure while closing the output is also turned into
                        // DebugTokenLoadException.
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                throw new DebugTokenLoadException(token.getPath(), e.getLocalizedMessage());
                            }
                        }
                    }
                }
                // Add the new debug token.
                token = importDebugToken(location, monitor);
            }

            // The temp copy is removed once the final location holds the new token, and also when
            // the signer returned null.
            if (tempFile != null) {
                tempFile.delete();
            }

            // On success, the token returned is the one re-imported from the final location, not
            // the signer's object, so its path is the final location even when a temp file was
            // used.
            return token;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.alrarix.tools.bbt.core.signing.IDebugTokenManager#uploadDebugToken(com.alrarix.tools.
         * bbt.core.signing.IDebugToken, java.util.List,
         * org.eclipse.core.runtime.IProgressMonitor)
         */
        @Override
        public IStatus uploadDebugToken(IDebugToken token, List<ITarget> targets,
                IProgressMonitor monitor) {
            // With no SDK, an ERROR status is returned instead of an exception, and the problem is
            // also logged.
            if (sdk == null) {
                BlackBerryTabletCorePlugin.error("Attempted to load debug token without SDK.");
                return new Status(Status.ERROR, "com.alrarix.tools.bbt.core", "Attempted to upload debug token without SDK.");
            }
            // Each target counts as one unit of work.
            monitor.beginTask(Messages.IDebugTokenManager_uploadingDebugTokens,
                    targets.size());
            List<IStatus> results = new ArrayList<IStatus>();
            for (ITarget target : targets) {
                monitor.subTask(NLS.bind(Messages.IDebugTokenManager_uploadingDebugTokenTo,
                        target.getName(), target.getHostname()));
                // The deployer is taken from the SDK that is current at the time of each target's
                // upload.
                BarDeployerTool deployer = sdk.getBarDeployer();
                // Each target gets an INSTALL_DEBUG_TOKEN deployment of the token file, with the
                // SDK base directory passed as the working location.
                SDKToolResult deploy = deployer.deploy(token.getPath().toOSString(),
                        sdk.getBasePath().toFile(),
                        target, null, Collections.singleton(BarDeployerTool.DeploymentMethod.INSTALL_DEBUG_TOKEN), monitor);
                if (!deploy.getStatus().isOK()) {
                    // The parsed error is used when available, otherwise the raw tool output,
                    // prefixed with the target name, as in "Tablet1: <message>".
                    String error = BarDeployerTool.parseErrorResult(deploy);
                    results.add(new Status(
                            Status.ERROR,
                            "com.alrarix.tools.bbt.core",
                            new StringBuilder(String.valueOf(target.getName())).append(": ")
                                    .append(error != null ? error : deploy.getOutput()).toString()));
                }
            }

            // A failure does not stop the loop, so every target is tried. OK is returned only when
            // every deployment succeeded, and otherwise each failure is grouped under one ERROR
            // MultiStatus.
            if (!results.isEmpty()) {
                MultiStatus parent = new MultiStatus("com.alrarix.tools.bbt.core",
                        Status.ERROR, Messages.IDebugTokenManager_errorUploadingDebugTokens, null);
                for (IStatus status : results) {
                    parent.add(status);
                }
                return parent;
            }
            return Status.OK_STATUS;
        }
    }

    /**
     * Implementation of a debug token object which references the path on the disk.
     *
     */
    class DebugToken implements IDebugToken {

        private IPath path;
        private List<DevicePIN> pins;
        private Date issue;
        private Date expiry;
        private String author;
        private String authorId;
        private List<String> systemActions;
        private State state;

        /**
         * Placeholder for a token whose file was not found, with empty lists, null dates and null
         * author fields.
         */
        public DebugToken(IPath path) {
            this.path = path;
            this.pins = Collections.emptyList();
            this.issue = null;
            this.expiry = null;
            this.author = null;
            this.authorId = null;
            this.systemActions = Collections.emptyList();
            this.state = State.NOTFOUND;
        }

        /**
         * Copying the lists means later changes to the caller's lists do not reach the token.
         * Passing a null list makes the ArrayList constructor throw NullPointerException.
         */
        public DebugToken(IPath path, List<DevicePIN> pins, Date issue, Date expiry,
                String author, String authorId, List<String> systemActions) {
            this.path = path;
            this.pins = new ArrayList<DevicePIN>(pins);
            this.issue = issue;
            this.expiry = expiry;
            this.author = author;
            this.authorId = authorId;
            this.systemActions = new ArrayList<String>(systemActions);

            // State comes from the expiry alone, so a token with a null expiry counts as NOTFOUND
            // even when its other fields are set.
            this.state = this.expiry == null ? State.NOTFOUND : State.LOADED;
        }

        /**
         * Get location of debug token
         *
         * @return path to debug token generated by token generation tool
         */
        @Override
        public IPath getPath() {
            return path;
        }

        @Override
        public List<DevicePIN> getPINs() {
            // The PIN list is handed out read-only.
            return Collections.unmodifiableList(this.pins);
        }

        @Override
        public Date getIssue() {
            return issue;
        }

        @Override
        public Date getExpiry() {
            return expiry;
        }

        @Override
        public String getAuthor() {
            return author;
        }

        @Override
        public String getAuthorId() {
            return authorId;
        }

        @Override
        public List<String> getSystemActions() {
            // The internal list is returned without wrapping. For the placeholder it is the
            // immutable empty list.
            return systemActions;
        }

        @Override
        public State getState() {
            return state;
        }

        @Override
        public int hashCode() {
            // The hash uses only the path, matching equals, so tokens for the same file behave as
            // one in lists and hash collections.
            final int prime = 31;
            int result = 1;
            result = prime * result
                    + ((path == null) ? 0 : path.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            // The classes must match exactly, so an instance of a subclass never equals a
            // DebugToken even when the paths match.
            if (getClass() != obj.getClass()) {
                return false;
            }
            DebugToken other = (DebugToken) obj;
            if (path == null) {
                if (other.path != null) {
                    return false;
                }
            } else if (!path.equals(other.path)) {
                return false;
            }
            return true;
        }
    }
}
