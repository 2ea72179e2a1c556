package com.alrarix.tools.bbt.core.signing;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.deployment.BarDeployerTool;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.sdk.ISDKKind;
import com.alrarix.tools.bbt.core.sdk.SDKToolResult;
import com.alrarix.tools.bbt.core.targets.DevicePIN;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.internal.core.nls.Messages;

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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.osgi.util.NLS;
import org.osgi.service.prefs.BackingStoreException;

public interface IDebugTokenManager {
	String DEBUG_TOKEN_PATH_PREFERENCE_PREFIX = "debugToken_"; //$NON-NLS-1$

	IDebugTokenManager INSTANCE = new Impl();

	/**
	 * Get the SDK associated with the debug token manager.
	 * @return The associated SDK (or <code>null</code>)
	 */
	IBlackBerryTabletSDKDescriptor getSDK();

	/**
	 * Get the set of loaded debug tokens. A loaded debug token is one that has been imported to the
	 * debug token manager.
	 * @return An unmodifiable list of debug tokens
	 * @see #importDebugToken(IPath, IProgressMonitor)
	 */
	List<IDebugToken> getDebugTokens();

	/**
	 * Load the debug token located at the given path. If the SDK is null, <code>null</code> is
	 * returned.
	 * @param path The path to the debug token on disk. Cannot be <code>null</code>
	 * @param monitor An optional progress monitor
	 * @return The loaded debug token (or <code>null</code>)
	 * @throws DebugTokenLoadException
	 * @throws FileNotFoundException
	 * @see #getDebugTokens()
	 * @see #getSDK()
	 */
	IDebugToken importDebugToken(IPath path, IProgressMonitor monitor) throws FileNotFoundException, DebugTokenLoadException;

	/**
	 * Create a debug token at the given path.
	 * @param path The path where to save the new debug token
	 * @param pins The PINs of the devices that can use this token
	 * @param monitor An optional progress monitor
	 * @return The debug token
	 * @see #getSDK()
	 * @throws FileNotFoundException If the path cannot be found
	 * @throws DebugTokenLoadException If the target file or folder cannot be written
	 */
	IDebugToken createDebugToken(IPath path, Collection<DevicePIN> pins, IProgressMonitor monitor) throws DebugTokenLoadException, FileNotFoundException;

	/**
	 * Replace an existing debug token at the given path by creating a new debug token file at the
	 * same location and updating the PIN list.
	 *
	 * @param path
	 *            The path of the existing debug token
	 * @param pins
	 *            The PINs to replace the existing PINs with
	 * @param oldToken
	 *            The debug token to replace
	 * @param monitor
	 *            An optional progress monitor
	 * @return The debug token
	 * @throws DebugTokenLoadException
	 *             If the PIN list cannot be updated or the debug token file cannot be overwritten
	 * @throws FileNotFoundException
	 *             If the debug token to replace cannot be found
	 */
	IDebugToken replaceDebugToken(IPath path, Collection<DevicePIN> pins, IDebugToken oldToken, IProgressMonitor monitor) throws DebugTokenLoadException, FileNotFoundException;

	/**
	 * Forget about a debug token. If <code>onDisk</code> is <code>true</code> then the debug token
	 * file is deleted from disk on the next {@link #saveSettings()}. Otherwise, the file is left
	 * untouched and the token simply forgotten.
	 * @param token The debug token to forget
	 * @param onDisk If <code>true</code> then the debug token is removed from disk.
	 */
	void removeDebugToken(IDebugToken token, boolean onDisk);

	/**
	 * Upload a debug token to one or more target devices.
	 * @param token The debug token to upload
	 * @param targets The targets
	 * @param monitor An optional progress monitor
	 * @return The status of the operation or {@link Status#OK_STATUS}
	 */
	IStatus uploadDebugToken(IDebugToken token, List<ITarget> targets, IProgressMonitor monitor);

	/**
	 * Save the state of the manager.
	 */
	void saveSettings();

	/**
	 * A token's identity is its path alone. The manager's set holds at most one token per path,
	 * and tokens differing only in PINs or dates are equal.
	 */
	static class DebugToken implements IDebugToken {
		private IPath path;
		private List<DevicePIN> pins;
		private Date issue;
		private Date expiry;
		private String author;
		private String authorId;
		private List<String> systemActions;
		private State state;

		/**
		 * Placeholder for a remembered path whose file could not be found. It has no PINs and no
		 * dates, and its state is always NOTFOUND.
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

		public DebugToken(IPath path, List<DevicePIN> pins, Date issue, Date expiry, String author, String authorId, List<String> systemActions) {
			this.path = path;
			// The lists are copied, so later changes to the caller's lists do not reach the token.
			this.pins = new ArrayList<DevicePIN>(pins);
			this.issue = issue;
			this.expiry = expiry;
			this.author = author;
			this.authorId = authorId;
			this.systemActions = new ArrayList<String>(systemActions);
			// The state depends only on expiry. A null expiry gives NOTFOUND even when the other
			// fields are set.
			this.state = this.expiry == null ? State.NOTFOUND : State.LOADED;
		}

		@Override
		public IPath getPath() {
			return path;
		}

		@Override
		public List<DevicePIN> getPINs() {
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
			return systemActions;
		}

		@Override
		public State getState() {
			return state;
		}

		/**
		 * Hashes only the path, to stay consistent with equals.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((path == null) ? 0 : path.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			DebugToken other = (DebugToken) obj;
			if (path == null) {
				if (other.path != null)
					return false;
			} else if (!path.equals(other.path))
				return false;
			return true;
		}
	}

	/**
	 * Tokens are kept in a HashSet, so their order is not stable. Each save renumbers the
	 * preference keys in iteration order.
	 */
	static class Impl implements IDebugTokenManager, IBlackBerryTabletSDKDescriptor.IRegistryListener {
		private Set<IDebugToken> debugTokens;
		private Set<IDebugToken> debugTokensToDelete;
		private IBlackBerryTabletSDKDescriptor sdk;

		public Impl() {
			this.debugTokens = new HashSet<IDebugToken>();
			this.debugTokensToDelete = new HashSet<IDebugToken>();
			// This may be null. Tokens are then not loaded until sdkChanged sees a valid SDK.
			this.sdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getValidSDK(null, null);

			if (this.sdk != null) {
				loadDebugTokens();
			}

			IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.addListener(this);
		}

		@Override
		public void sdkChanged(ISDKKind kind) {
			IBlackBerryTabletSDKDescriptor newSdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getValidSDK(null, null);
			// A change that leaves no valid SDK keeps the previous SDK and tokens. Otherwise the
			// list is rebuilt from preferences, so tokens added since the last saveSettings are
			// dropped.
			if (newSdk != null) {
				this.sdk = newSdk;
				loadDebugTokens();
			}
		}

		@Override
		public IBlackBerryTabletSDKDescriptor getSDK() {
			return sdk;
		}

		@Override
		public List<IDebugToken> getDebugTokens() {
			// A snapshot, so later imports or removals are not reflected in it.
			return Collections.unmodifiableList(new ArrayList<IDebugToken>(debugTokens));
		}

		@Override
		public IDebugToken importDebugToken(IPath debugToken, IProgressMonitor monitor) throws FileNotFoundException, DebugTokenLoadException {
			// A path already known returns the existing token. Without an SDK the result is null,
			// and addDebugToken ignores it.
			IDebugToken token = loadDebugToken(debugToken, monitor);
			addDebugToken(token);
			return token;
		}

		public void addDebugToken(IDebugToken token) {
			if (token != null) {
				this.debugTokens.add(token);
			}
		}

		@Override
		public void removeDebugToken(IDebugToken token, boolean onDisk) {
			this.debugTokens.remove(token);
			if (onDisk) {
				this.debugTokensToDelete.add(token);
			}
		}

		@Override
		public void saveSettings() {
			IEclipsePreferences prefs = new InstanceScope().getNode("com.alrarix.tools.bbt.core"); //$NON-NLS-1$
			// Keys must stay contiguous from debugToken_0, because loading stops at the first
			// missing one. For example, two tokens saved after four were saved earlier leave
			// debugToken_2 and debugToken_3 to be removed below.
			int index = 0;
			for (IDebugToken debugToken : this.debugTokens) {
				prefs.put(DEBUG_TOKEN_PATH_PREFERENCE_PREFIX + index, debugToken.getPath().toOSString());
				index++;
			}

			// Drop stale entries left over from a previously longer list
			while (!prefs.get(DEBUG_TOKEN_PATH_PREFERENCE_PREFIX + index, "").isEmpty()) { //$NON-NLS-1$
				prefs.remove(DEBUG_TOKEN_PATH_PREFERENCE_PREFIX + index);
				index++;
			}

			// A flush failure is only logged, and the queued file deletions still run.
			try {
				prefs.flush();
			} catch (BackingStoreException e) {
				BlackBerryTabletCorePlugin.error(e);
			}

			// Files are deleted only after the preferences are written. A failed delete is
			// ignored, and the queue is cleared anyway.
			for (IDebugToken token : this.debugTokensToDelete) {
				File file = token.getPath().toFile();
				if (file.exists()) {
					file.delete();
				}
			}

			this.debugTokensToDelete.clear();
		}

		private void loadDebugTokens() {
			IEclipsePreferences prefs = new InstanceScope().getNode("com.alrarix.tools.bbt.core"); //$NON-NLS-1$
			this.debugTokens.clear();
			int index = 0;
			while (true) {
				String path = prefs.get(DEBUG_TOKEN_PATH_PREFERENCE_PREFIX + index, ""); //$NON-NLS-1$
				if (path.isEmpty()) {
					break;
				}

				IPath debugTokenPath = Path.fromOSString(path);
				IDebugToken token = null;
				// A missing file keeps a placeholder, so the path is written back on the next
				// save. A load error drops the entry, so the next save forgets it.
				try {
					token = loadDebugToken(debugTokenPath, new NullProgressMonitor());
				} catch (FileNotFoundException e) {
					// Keep the entry even though the file is missing
					token = new DebugToken(debugTokenPath);
				} catch (DebugTokenLoadException e) {
				}
				if (token != null) {
					this.debugTokens.add(token);
				}

				index++;
			}
		}

		private IDebugToken loadDebugToken(IPath path, IProgressMonitor monitor) throws DebugTokenLoadException, FileNotFoundException {
			if (this.sdk == null) {
				BlackBerryTabletCorePlugin.error("Attempted to load debug token without SDK."); //$NON-NLS-1$
				return null;
			}

			// Matches on IPath equality and returns the cached token instead of reading the file
			// again.
			for (IDebugToken token : this.debugTokens) {
				if (path.equals(token.getPath())) {
					return token;
				}
			}
			return this.sdk.getBarSigner().loadDebugToken(path, monitor);
		}

		@Override
		public IDebugToken createDebugToken(IPath path, Collection<DevicePIN> pins, IProgressMonitor monitor) throws DebugTokenLoadException {
			if (this.sdk == null) {
				BlackBerryTabletCorePlugin.error("Attempted to create debug token without SDK."); //$NON-NLS-1$
				return null;
			}

			// Read on every call, so a changed preference applies to the next token created.
			String certificatePath = BlackBerryTabletCorePlugin.getDefault().getPreferenceStore().get("DEVELOPER_CERTIFICATE_PATH", ""); //$NON-NLS-1$ //$NON-NLS-2$

			IDebugToken token = this.sdk.getBarSigner().createDebugToken(path, certificatePath, pins, monitor);
			addDebugToken(token);
			return token;
		}

		@Override
		public IDebugToken replaceDebugToken(IPath path, Collection<DevicePIN> pins, IDebugToken oldToken, IProgressMonitor monitor) throws DebugTokenLoadException, FileNotFoundException {
			if (this.sdk == null) {
				BlackBerryTabletCorePlugin.error("Attempted to replace debug token without SDK."); //$NON-NLS-1$
				return null;
			}

			File tempFile = null;
			// The paths are compared as OS strings. When they match, the old file must remain
			// until the new token exists, so creation goes to a temporary file.
			if (oldToken.getPath().toOSString().equals(path.toOSString())) {
				// If the new token goes to the old token's path, create it in
				// a temp file first and copy it over afterwards.
				try {
					// Created in the default temporary directory. createTempFile throws
					// IllegalArgumentException for a prefix shorter than three characters.
					tempFile = File.createTempFile(path.lastSegment(), ".bar"); //$NON-NLS-1$
				} catch (IOException e) {
					throw new DebugTokenLoadException(path, e.getLocalizedMessage());
				}
			}

			IPath tokenPath = tempFile == null ? path : Path.fromOSString(tempFile.getAbsolutePath());

			String certificatePath = BlackBerryTabletCorePlugin.getDefault().getPreferenceStore().get("DEVELOPER_CERTIFICATE_PATH", ""); //$NON-NLS-1$ //$NON-NLS-2$

			IDebugToken token = this.sdk.getBarSigner().createDebugToken(tokenPath, certificatePath, pins, monitor);
			// When creation returns null, the old token and its file are left alone and null is
			// returned.
			if (token != null) {
				// Not queued for deletion on save, because the file is deleted right away on the
				// next line.
				removeDebugToken(oldToken, false);
				// The file will no longer be needed
				oldToken.getPath().toFile().delete();

				if (tempFile != null) {
					// FileOutputStream truncates the target, so the temporary file's bytes fully
					// replace it.
					FileChannel in = new FileInputStream(tempFile).getChannel();
					FileChannel out;
					try {
						out = new FileOutputStream(path.toFile()).getChannel();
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
						in.transferTo(0, in.size(), out);
					} catch (IOException e) {
						throw new DebugTokenLoadException(token.getPath(), e.getLocalizedMessage());
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								try {
									out.close();
								} catch (IOException e1) {
									throw new DebugTokenLoadException(token.getPath(), e.getLocalizedMessage());
								}
								throw new DebugTokenLoadException(token.getPath(), e.getLocalizedMessage());
							}
						}

						if (out != null) {
							try {
								out.close();
							} catch (IOException e) {
								throw new DebugTokenLoadException(token.getPath(), e.getLocalizedMessage());
							}
						}
					}
				}

				// Re-imports from the final path, so the returned token refers to path rather than
				// the temporary file. The old token was removed first, so it is not returned from
				// the cache.
				token = importDebugToken(path, monitor);
			}
			if (tempFile != null) {
				tempFile.delete();
			}
			return token;
		}

		@Override
		public IStatus uploadDebugToken(IDebugToken token, List<ITarget> targets, IProgressMonitor monitor) {
			if (this.sdk == null) {
				BlackBerryTabletCorePlugin.error("Attempted to load debug token without SDK."); //$NON-NLS-1$
				return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", "Attempted to upload debug token without SDK."); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// Each target is given 25 units of work; for example, three targets give 75 in total.
			SubMonitor sub = SubMonitor.convert(monitor, Messages.IDebugTokenManager_uploadingDebugToken, targets.size() * 25);
			List<IStatus> results = new ArrayList<IStatus>();
			for (ITarget target : targets) {
				sub.setTaskName(NLS.bind(Messages.IDebugTokenManager_uploadingDebugTokenTo, target.getName(), target.getHostname()));
				BarDeployerTool deployer = this.sdk.getBarDeployer();
				SDKToolResult deploy = deployer.deploy(token.getPath().toOSString(), this.sdk.getBasePath().toFile(), target, null, Collections.singleton(BarDeployerTool.DeploymentMethod.INSTALL_DEBUG_TOKEN), sub.newChild(25));
				// Only failures are recorded, so a successful target adds nothing.
				if (!deploy.getStatus().isOK()) {
					String error = BarDeployerTool.parseErrorResult(deploy);
					// Uses the parsed error text when there is one, otherwise the raw tool output,
					// and prefixes it with the target name.
					results.add(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", target.getName() + ": " + (error == null ? deploy.getOutput() : error))); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}

			// Any failure yields an ERROR MultiStatus with one child per failed target. An empty
			// target list returns OK_STATUS.
			if (!results.isEmpty()) {
				MultiStatus parent = new MultiStatus("com.alrarix.tools.bbt.core", IStatus.ERROR, Messages.IDebugTokenManager_errorUploadingDebugTokens, null); //$NON-NLS-1$
				for (IStatus status : results) {
					parent.add(status);
				}
				return parent;
			}

			return Status.OK_STATUS;
		}
	}
}
