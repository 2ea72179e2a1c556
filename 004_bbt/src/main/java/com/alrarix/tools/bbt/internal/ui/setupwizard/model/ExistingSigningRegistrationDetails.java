package com.alrarix.tools.bbt.internal.ui.setupwizard.model;

import com.alrarix.tools.bbt.core.signing.PersistedSigningCredentialsProvider;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A representation of the signing registration state where there is an existing RIM registration RDK. 
 * Provides no details as those have previously been saved; loaded from persistent store.
 *
 * 
 */
public class ExistingSigningRegistrationDetails extends	SigningRegistrationDetails {

	/**
	 * Always valid, because this choice takes no input on the page.
	 */
	@Override
	public IStatus validate() {
		return Status.OK_STATUS;
	}

	/**
	 * Reads the persisted store on every call. The value is not cached here.
	 */
	public String getPassword() {
		return new PersistedSigningCredentialsProvider().getCSKCredentials();
	}

}
