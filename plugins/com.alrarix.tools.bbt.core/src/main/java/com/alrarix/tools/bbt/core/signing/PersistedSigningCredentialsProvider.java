package com.alrarix.tools.bbt.core.signing;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;

/**
 * The default implementation for the keystore password provider.
 * <p>
 * Implements the functionality of {@link ISigningCredentialsProvider} to
 * retrieve and store the password of the keystore in memory and/or disk and
 * removing the stored password from the disk.
 */
public class PersistedSigningCredentialsProvider implements ISigningCredentialsProvider {

	/** Represents the node for CSK password storage/retrieval */
	private static final String CSK_PASSWORD_NODE = "/bbt/signing/csk"; //$NON-NLS-1$

	/** Represents the prefix for a node to store the password */
	private static final String KEYSTORE_PASSWORD_NODE_PREFIX = "/bbt/signing/keystore/"; //$NON-NLS-1$

	/** The password of the keys. */
	private static String cskPassword = null;

	/** The password of the keystore. */
	private static Map<String, String> keyStorePasswords = new HashMap<String, String>();

	/**
	 * Looks up with the encoded path so the key matches what saveKeyStoreCredentials stored.
	 * containsKey is used instead of a null check, so an explicitly saved null is returned as null
	 * without consulting secure storage.
	 */
	public String getKeyStoreCredentials(String storePath) {
		storePath = encodePathSegment(storePath);
		if (keyStorePasswords.containsKey(storePath)) {
			return keyStorePasswords.get(storePath);
		}
		// Else try it from the secure preferences
		return getStoredPassword(KEYSTORE_PASSWORD_NODE_PREFIX + storePath);
	}
	
	/**
	 * A null in-memory CSK password falls through to secure storage.
	 */
	public String getCSKCredentials() {
		if (cskPassword != null)
			return cskPassword;
		// Else try it from the secure preferences
		return getStoredPassword(CSK_PASSWORD_NODE);
	}

	/**
	 * Retrieves the stored password for the given node
	 * 
	 * @param preferenceNode
	 *            the password's preference node
	 * @return the retrieved password, <code>null</code> if not found
	 */
	private String getStoredPassword(String preferenceNode) {
		// Returns null when the node has no "password" entry or when decryption fails.
		String result = null;

		ISecurePreferences root = SecurePreferencesFactory.getDefault();
		ISecurePreferences node = root.node(preferenceNode);
		if (node != null) {
			// Got a node - read the password from it
			String password = null;
			try {
				password = node.get("password", null); //$NON-NLS-1$
			} catch (StorageException e) {
				// could not decrypt - just pretend no password was found
			}
			if (password != null) {
				result = password;
			}
		}
		
		return result;
	}

	public int getPriority() {
		return 1;
	}

	/**
	 * With a maximum of 1, the registry offers this provider's password only while the attempt
	 * number is at most 1. A rejected stored password is therefore not offered again on later
	 * attempts.
	 */
	public int getMaximumAttempts() {
		return 1;
	}

	/**
	 * Sets the keystore credentials and optionally saves it on disk in
	 * encrypted form using the secure preferences.
	 * 
	 * @param storePath
	 *            path to the keystore to persist the password for
	 * @param password
	 *            the keystore's password
	 * @param persistOnDisk
	 *            <code>true</code> indicates that the password should be
	 *            persisted on disk
	 */
	public static void saveKeyStoreCredentials(String storePath, String password, boolean persistOnDisk) {
		storePath = encodePathSegment(storePath);
		// The memory cache is updated either way. Declining to persist also removes any earlier
		// copy on disk, so that copy cannot come back after a restart.
		keyStorePasswords.put(storePath, password);
		if (persistOnDisk) {
			storePassword(KEYSTORE_PASSWORD_NODE_PREFIX + storePath, password);
		} else {
			clearPassword(KEYSTORE_PASSWORD_NODE_PREFIX + storePath);
		}
	}

	/**
	 * Sets the CSK credentials and optionally saves it on disk in encrypted
	 * form using the secure preferences.
	 * 
	 * @param password
	 *            the CSK's password
	 * @param persistOnDisk
	 *            <code>true</code> indicates that the password should be
	 *            persisted on disk
	 */
	public static void saveCSKCredentials(String password, boolean persistOnDisk) {
		cskPassword = password;
		if (persistOnDisk) {
			storePassword(CSK_PASSWORD_NODE, password);
		} else {
			clearPassword(CSK_PASSWORD_NODE);
		}
	}

	/**
	 * Stores an encrypted version of the given password in the secure
	 * preferences on the specified node.
	 * 
	 * @param preferenceNode
	 *            the node to store the password on
	 * @param password
	 *            the password to store encrypted in the secure preferences
	 */
	private static void storePassword(String preferenceNode, String password) {
		ISecurePreferences root = SecurePreferencesFactory.getDefault();
		ISecurePreferences node = root.node(preferenceNode);

		try {
			// The true argument asks for encryption. Write failures are swallowed, so the
			// in-memory copy still serves the current session.
			node.put("password", password, true); //$NON-NLS-1$
			root.flush();
		} catch (StorageException e) {
			// failure to write - does not prevent anything, ignored
		} catch (IOException e) {
			// failure to write - does not prevent anything, ignored
		}
	}
	
	private static void clearPassword(String preferenceNode) {
		ISecurePreferences root = SecurePreferencesFactory.getDefault();
		ISecurePreferences node = root.node(preferenceNode);
		try {
			node.remove("password"); //$NON-NLS-1$
			root.flush();
		} catch (IOException e) {
			// failure to write - does not prevent anything, ignored
		}
	}

	/**
	 * Encodes a path segment.
	 * <p>
	 * URLEncoder can be conveniently used to encode a path segment since both
	 * java properties and the UNIX file system/NTFS accept UTF-8 encoded strings
	 * 
	 * @param segment
	 *            the segment to encode
	 * @return the encoded path segment
	 */
	private static String encodePathSegment(String segment) {
		try {
			return URLEncoder.encode(segment, "UTF-8"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			// Cannot encode the path - fall back to escaping the slashes only
		}
		// URLEncoder turns '/' into %2F, so the whole path becomes one node name under the prefix.
		// For example, "/home/u/ks.p12" becomes "%2Fhome%2Fu%2Fks.p12".
		return segment.replaceAll("/", "%2f"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
