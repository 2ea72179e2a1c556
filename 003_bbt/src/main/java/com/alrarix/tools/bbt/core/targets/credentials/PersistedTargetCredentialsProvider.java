package com.alrarix.tools.bbt.core.targets.credentials;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetCredentials;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;

public class PersistedTargetCredentialsProvider implements ITargetCredentialsProvider {
	/**
	 * Each target's secure-storage node is this prefix plus target.getId().
	 */
	private static final String QNX_TARGET_CREDENTIALS_KEY = "/qnxTargets/"; //$NON-NLS-1$

	/**
	 * In-memory cache keyed by ITarget equality. It is also the lock that every static method
	 * synchronizes on.
	 */
	private static final Map<ITarget, ITargetCredentials> credentials = new HashMap<ITarget, ITargetCredentials>();
	
	@Override
	public ITargetCredentials getCredentials(ITarget target) {
		return getTargetCredentials(target);
	}

	@Override
	public int getPriority() {
		// With priority 1 and one attempt, stored credentials are offered first and only on the
		// first attempt.
		return 1;
	}

	@Override
	public int getMaximumAttempts() {
		return 1;
	}

	public static void clearPersistedCredentials(ITarget target) {
		synchronized(credentials) {
			ISecurePreferences root = SecurePreferencesFactory.getDefault();
			ISecurePreferences node = root.node(QNX_TARGET_CREDENTIALS_KEY + target.getId());
			// The node is removed and the root flushed. A failed flush is logged.
			node.removeNode();
			try {
				root.flush();
			} catch (IOException ex) {
				BlackBerryTabletCorePlugin.error(ex);
			}
		}
	}
	
	/**
	 * Remove the cached and persisted credentials for a given target
	 * @param target target
	 */
	public static void clearCredentials(ITarget target) {
		synchronized(credentials) {
			credentials.remove(target);
			clearPersistedCredentials(target);
		}
	}
	
	/**
	 * 
	 * Sets the credentials for the given target
	 *
	 * @param target
	 * @param qnxTargetCredentials
	 * @param persist
	 *
	 */
	public static void setCredentials(ITarget target, ITargetCredentials qnxTargetCredentials, boolean persist) {
		synchronized(credentials) {
			ITargetCredentials existingCredentials = getTargetCredentials(target);
			// The only case not written is existing credentials with an empty password and new
			// credentials of null. That keeps a cached empty password.
			if (existingCredentials == null || existingCredentials.getPassword() == null || existingCredentials.getPassword().length() > 0 || qnxTargetCredentials != null) {
				// A null value here reads as a cache miss, so getTargetCredentials then falls back
				// to secure storage.
				credentials.put(target, qnxTargetCredentials);
			}
			if (persist) {
				// Persisting null credentials writes nothing and leaves any stored entry in place.
				if (qnxTargetCredentials != null) {
					ISecurePreferences root = SecurePreferencesFactory.getDefault();
					ISecurePreferences node = root.node(QNX_TARGET_CREDENTIALS_KEY + target.getId());
					try {
						// The third argument asks secure storage to encrypt the value.
						node.put("password", qnxTargetCredentials.getPassword(), true); //$NON-NLS-1$
						root.flush();
					} catch (StorageException ex) {
						// For problems writing secure preferences
					} catch (IOException ex) {
						// For problems flushing secure preferences data to persistent store
					}
				}
			} else {
				// Not persisting removes any stored entry; the in-memory value set above is kept.
				clearPersistedCredentials(target);
			}
		}
	}
	
	/**
	 * Returns target credentials for the given target or null if credentials are not available for the target
	 * @param target target
	 * @return target credentials or null if none are available
	 */
	public static ITargetCredentials getTargetCredentials(ITarget target) {
		synchronized(credentials) {
			ITargetCredentials result = credentials.get(target);
			// On a cache miss the stored password is read but not cached, so every miss reads
			// storage again.
			if (result == null) {
				ISecurePreferences root = SecurePreferencesFactory.getDefault();
				ISecurePreferences node = root.node(QNX_TARGET_CREDENTIALS_KEY + target.getId());
				if (node != null) {
					String password = null;
					try {
						password = node.get("password", null); //$NON-NLS-1$
					} catch (StorageException ex) {
						// For problems reading secure preferences
					}
					if (password != null) {
						result = new TargetCredentials(password);
					}
				}
			}
			return result;
		}
	}
	
	/**
	 * Check whether credentials for a given target are persisted
	 * @param target target
	 * @return true if credentials are persisted
	 */
	public static boolean isCredentialsPersisted(ITarget target) {
		synchronized(credentials) {
			ISecurePreferences root = SecurePreferencesFactory.getDefault();
			ISecurePreferences node = root.node(QNX_TARGET_CREDENTIALS_KEY + target.getId());
			if (node != null) {
				String password = null;
				try {
					password = node.get("password", null); //$NON-NLS-1$
				} catch (StorageException ex) {
					// For problems reading secure preferences
				}
				// Only the presence of the key counts; an empty stored password returns true.
				return password != null;
			}
			return false;
		}
	}
}
