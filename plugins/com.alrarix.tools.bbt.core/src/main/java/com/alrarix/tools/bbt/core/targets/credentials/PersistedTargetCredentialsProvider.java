/*
 * Supplies target credentials from a static per-target cache backed by Eclipse secure storage,
 * where each password is stored encrypted under the node "/qnxTargets/" plus the target ID.
 * Lookups check the cache first, then storage, and cache whatever they find; simulator targets
 * fall back to a blank password. setCredentials updates the cache, then either writes the password
 * to storage or removes the stored node. The okToShowUI flags decide whether opening storage may
 * prompt the user.
 */
package com.alrarix.tools.bbt.core.targets.credentials;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetCredentials;
import com.alrarix.tools.bbt.core.targets.TargetType;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;

public class PersistedTargetCredentialsProvider implements ITargetCredentialsProvider {

	private static final String QNX_TARGET_CREDENTIALS_KEY = ("/qnxTargets/"); //$NON-NLS-1$
	/**
	 * Shared by all instances and guarded by synchronizing on the map itself; a key mapped to null
	 * makes the next lookup read storage again.
	 */
	private static final Map<ITarget, ITargetCredentials> credentials = new HashMap<ITarget, ITargetCredentials>();


	public ITargetCredentials getCredentials(ITarget target) {
		return getTargetCredentials(target);
	}

	public int getPriority() {
		return 1;
	}

	public int getMaximumAttempts() {
		return 1;
	}

	public static void clearCredentials(ITarget target) {
		synchronized (credentials) {
			credentials.remove(target);
			clearPersistedCredentials(target);
		}
	}

	public static void setCredentials(ITarget target, ITargetCredentials qnxTargetCredentials, boolean persist) {
		synchronized (credentials) {
			ITargetCredentials existingCredentials = getTargetCredentials(target);

			// The put is skipped only when the cached password is empty and no new credentials are
			// given, so passing null keeps a cached blank simulator password, while a cached
			// "secret" is replaced by null.
			if (existingCredentials == null || existingCredentials.getPassword() == null ||
					existingCredentials.getPassword().length() > 0 || qnxTargetCredentials != null)
				credentials.put(target, qnxTargetCredentials);
			if (persist) {
				setPersistedCredentials(target, qnxTargetCredentials);
			} else {
				clearPersistedCredentials(target);
			}
		}
	}	

	private static void setPersistedCredentials(ITarget target, ITargetCredentials qnxTargetCredentials) {
		// Null credentials write nothing, so a password stored earlier stays in storage; the
		// success flag from the write is not used.
		if (qnxTargetCredentials != null)
			setPersistedDevicePassword(target.getId(), qnxTargetCredentials.getPassword(), true);
	}

	/**
	 * Uses the default storage, so it may prompt the user; flush failures are logged.
	 */
	public static void clearPersistedCredentials(ITarget target) {
		ISecurePreferences root = SecurePreferencesFactory.getDefault();  

		ISecurePreferences node = root.node(QNX_TARGET_CREDENTIALS_KEY+target.getId());
		node.removeNode(); 
		try {
			root.flush();
		} catch (IOException e) {
			BlackBerryTabletCorePlugin.error(e);
		}
	}	

	public static ITargetCredentials getTargetCredentials(ITarget target)  {
		return getTargetCredentials(target, true);
	}
	public static ITargetCredentials getTargetCredentials(ITarget target, boolean okToShowUI )  {
		ITargetCredentials result = null;
		synchronized (credentials) {
			// Only the cache access is locked; the storage read below runs outside the lock, and
			// its result is cached afterwards.
			result = credentials.get(target);
		}
		if (result == null) {
			String password = getPersistedPassword(target, okToShowUI);
			if (password == null) {
				// Non-simulator targets with nothing stored get null.
				if (TargetType.SIMULATOR != target.getType()) return result;

				// blank password for simulator targets
				password = ""; //$NON-NLS-1$
				if (password == null) return result;
			}
			result =  new TargetCredentials(password);
			synchronized (credentials) {
				credentials.put(target, result);
			}

		}

		return result;
	}

	public static boolean isCredentialsPersisted(ITarget target) {
		return isCredentialsPersisted(target, true);
	}

	public static boolean isCredentialsPersisted(ITarget target, boolean okToShowUI) {
		if (getPersistedPassword(target, okToShowUI) != null) {
			return true;
		}
		return false;
	}

	private static String getPersistedPassword(ITarget target, boolean okToShowUI) {
		return getPersistedDevicePassword(target.getId(), okToShowUI);
	}

	/**
	 * For ID "t1" this reads the key "password" of node "/qnxTargets/t1"; storage errors also
	 * yield null, so callers see them the same as no stored password.
	 */
	public static String getPersistedDevicePassword(String nameOrId, boolean okToShowUI) {

		String password = null;
		try {
			ISecurePreferences root = getSecureStorage(okToShowUI);

			ISecurePreferences node = root.node(QNX_TARGET_CREDENTIALS_KEY+nameOrId);
			if ( node != null ) {
				try {
					password = node.get("password", null); //$NON-NLS-1$
				} catch (StorageException e) {
					password = null;
				}
			}
		} catch (IOException e) {
			password = null;
		}

		return password;
	}

	/**
	 * @param nameOrId
	 * @param password the password to store encrypted
	 * @return <code>true</code> if the password was stored
	 */
	public static boolean setPersistedDevicePassword(String nameOrId, String password, boolean okToShowUI) {

		try {
			ISecurePreferences root = getSecureStorage(okToShowUI);

			ISecurePreferences node = root.node(QNX_TARGET_CREDENTIALS_KEY+nameOrId);
			// The third argument asks secure storage to encrypt the value; flush then writes it
			// out, and any failure is logged and reported as false.
			node.put("password", password, true /* encrypt */); //$NON-NLS-1$
			root.flush();
			return true;
		} catch (StorageException e) {
			BlackBerryTabletCorePlugin.error(e);
		} catch (IOException e) {
			BlackBerryTabletCorePlugin.error(e);
		}
		return false;
	}

	/**
	 * A null location opens the default storage; without UI, the promptUser option is set to false
	 * so that opening storage must not prompt the user.
	 */
	public static ISecurePreferences getSecureStorage(boolean okToShowUI) throws IOException {
		Map<String,Boolean> options = null;
		if (!okToShowUI) {
			options = new HashMap<String,Boolean>();
			options.put("org.eclipse.equinox.security.storage.promptUser", Boolean.FALSE); //$NON-NLS-1$
		}
		
		return SecurePreferencesFactory.open(null, options);
	}

}
