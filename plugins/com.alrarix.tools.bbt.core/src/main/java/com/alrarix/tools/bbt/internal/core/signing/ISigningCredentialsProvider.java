/*
 * Supplies keystore and CSK passwords, along with a priority and attempt limit.
 */
package com.alrarix.tools.bbt.internal.core.signing;

public interface ISigningCredentialsProvider {
	String getKeyStoreCredentials(String an);

	String getCSKCredentials();

	int getPriority();

	int getMaximumAttempts();
}
