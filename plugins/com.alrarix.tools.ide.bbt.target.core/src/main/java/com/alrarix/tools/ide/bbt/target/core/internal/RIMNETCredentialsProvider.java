package com.alrarix.tools.ide.bbt.target.core.internal;

import com.alrarix.tools.bbt.core.targets.credentials.PersistedTargetCredentialsProvider;

import java.io.IOException;

import org.eclipse.equinox.security.storage.EncodingUtils;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.StorageException;

/**
 * Keeps the password of the RTAS (root access) user of each device target in secure storage,
 * beside the device passwords.
 */
public class RIMNETCredentialsProvider {

	public static final RIMNETCredentialsProvider INSTANCE = new RIMNETCredentialsProvider();

	private static final String NODE = "/qnxTargets/rtas/"; //$NON-NLS-1$
	private static final String PASSWORD = "password"; //$NON-NLS-1$

	private RIMNETCredentialsProvider() {
	}

	/**
	 * @return the stored password of the target's RTAS user, or null
	 */
	public String getTargetCredentials(BBTTargetDescriptor target, boolean okToShowUI) {
		try {
			ISecurePreferences root = PersistedTargetCredentialsProvider.getSecureStorage(okToShowUI);
			String path = NODE + EncodingUtils.encodeSlashes(target.getId());
			return root.nodeExists(path) ? root.node(path).get(PASSWORD, null) : null;
		} catch (IOException e) {
			BBTTargetCore.log(e);
		} catch (StorageException e) {
			BBTTargetCore.log(e);
		}
		return null;
	}

	/**
	 * Stores the password; null or empty removes it.
	 */
	public void setCredentials(BBTTargetDescriptor target, String password) {
		try {
			ISecurePreferences root = PersistedTargetCredentialsProvider.getSecureStorage(true);
			ISecurePreferences node = root.node(NODE + EncodingUtils.encodeSlashes(target.getId()));
			if (password == null || password.isEmpty())
				node.removeNode();
			else
				node.put(PASSWORD, password, true);
			root.flush();
		} catch (IOException e) {
			BBTTargetCore.log(e);
		} catch (StorageException e) {
			BBTTargetCore.log(e);
		}
	}
}
