package com.alrarix.tools.bbt.internal.core.signing;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;

/**
 * Persisted Signing Credentials Provider 
 */
public class PersistedSigningCredentialsProvider implements ISigningCredentialsProvider {
	
	/**
	 * path to CSK password
	 */
	private static final String CSK_PASSWORD_NODE = "/bbt/signing/csk";  //$NON-NLS-1$
	
	/**
	 * path prefix to keystore password
	 */
	private static final String KEYSTORE_PASSWORD_NODE_PREFIX = "/bbt/signing/keystore/"; //$NON-NLS-1$

	/**
	 * CSK password cache
	 */
	private static String cskPassword = null;
	
	/**
	 * KeyStore password cache indexed by encoded keystore path
	 */	
	private static Map<String, String> keyStorePasswords = new HashMap<String, String>();

	public String getKeyStoreCredentials(String an) {
		// Encoding keeps the lookup key the same as in saveKeyStoreCredentials, and turns '/' into
		// %2F so a path cannot add extra preference node levels.
		an = encodePathSegment(an);
		// containsKey rather than a null check, so a null cached in this session is returned and
		// secure storage is not consulted.
		if (keyStorePasswords.containsKey(an)) {
			return keyStorePasswords.get(an);
		}
		return getStoredPassword(KEYSTORE_PASSWORD_NODE_PREFIX + an);
	}

	public String getCSKCredentials() {
		// A password saved in this session wins over secure storage, even when it was saved with
		// persist false.
		if(cskPassword != null) {
			return cskPassword;
		}
		return getStoredPassword(CSK_PASSWORD_NODE); 
	}

	/**
	 * Returns the password stored at the given node.
	 * 
	 * @param preferenceKey - the preference node path.
	 * @return String the password or null if none exists. 
	 */
	private String getStoredPassword(String preferenceKey) {
		String result = null;
		ISecurePreferences root = SecurePreferencesFactory.getDefault();				
		ISecurePreferences node = root.node(preferenceKey);
		if(node != null) {							
			String password = null;
			try {
				// A read failure is treated like a missing password, so null is returned.
				password = node.get("password", null); //$NON-NLS-1$
			} catch (StorageException e) {}
			
			if (password != null) {
				result = password;
			}	
		}				
		return result;
	}

	public int getPriority() {
		return 1;
	}
	
	public int getMaximumAttempts() {
		return 1;
	}
	
	public static void saveKeyStoreCredentials(String ksname, String password,
			boolean persist) {
		ksname = encodePathSegment(ksname);
		// Cached for the session in both cases; persist only decides whether secure storage keeps
		// or drops the password.
		keyStorePasswords.put(ksname, password);
		if ( persist ) {
			storePassword(KEYSTORE_PASSWORD_NODE_PREFIX + ksname, password);
		} else {
			clearPassword(KEYSTORE_PASSWORD_NODE_PREFIX + ksname);	
		}
	}

	public static void saveCSKCredentials(String password, boolean persist) {
		cskPassword = password;
		if ( persist ) {
			storePassword(CSK_PASSWORD_NODE,password);
		} else {
			clearPassword(CSK_PASSWORD_NODE);			
		}
	}
	
	private static void storePassword(String preferenceKey, String password) {
		ISecurePreferences root = SecurePreferencesFactory.getDefault();				
		ISecurePreferences node = root.node(preferenceKey);
		try {
			// The true argument asks for the value to be encrypted. On a write error the password
			// lives only in the static cache.
			node.put("password", password, true); //$NON-NLS-1$
			root.flush();
		} catch (StorageException e) {
			// do nothing, password not saved
		} catch (IOException e) {
			// do nothing, password not saved
		}
	}
	
	private static void clearPassword(String preferenceKey ) {
		ISecurePreferences root = SecurePreferencesFactory.getDefault();				
		ISecurePreferences node = root.node(preferenceKey);
		try {
			node.remove("password"); //$NON-NLS-1$
			root.flush();
		} catch (IOException e) {
			// do nothing, can't remove password
		}
	}
	
	private static String encodePathSegment(String pathSegment) {
		try {
			return URLEncoder.encode(pathSegment, "UTF-8"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			// this should not happen, but lets return a encoded '/'
			return pathSegment.replaceAll("/", "%2f"); //$NON-NLS-1$ //$NON-NLS-2$
	    }
	}	
}
