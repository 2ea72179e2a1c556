package com.alrarix.tools.bbt.internal.core.signing;

import org.eclipse.core.runtime.IStatus;

/**
 * Registered through SigningEventManager to receive the result of a BBID token callback.
 */
public interface ISigningListener {
	/**
	 * Called when the download of the BBID token has completed.
	 * 
	 * @param status
	 *            status of handling the downloaded token
	 */
	public void bbidTokenDownloadComplete(IStatus status);
}
