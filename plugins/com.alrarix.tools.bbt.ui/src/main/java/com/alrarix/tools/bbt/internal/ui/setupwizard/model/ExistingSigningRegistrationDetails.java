/*
 * Details for a registration that is already in place. Validation always succeeds, and the
 * password comes from persisted credentials.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard.model;

import com.alrarix.tools.bbt.internal.core.signing.PersistedSigningCredentialsProvider;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ExistingSigningRegistrationDetails extends SigningRegistrationDetails {

	@Override
	public IStatus validate() {
		return Status.OK_STATUS;
	}

	public String getPassword() {
		// Builds a new provider on every call, so each read fetches the stored credentials afresh.
		PersistedSigningCredentialsProvider provider = new PersistedSigningCredentialsProvider();
		return provider.getCSKCredentials();
	}
}
