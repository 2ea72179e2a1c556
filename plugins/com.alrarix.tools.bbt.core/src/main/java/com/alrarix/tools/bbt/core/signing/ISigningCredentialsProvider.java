package com.alrarix.tools.bbt.core.signing;

/**
 * Extension to supply code signing credentials
 *
 */
public interface ISigningCredentialsProvider {

    /**
     * Get key store credentials
     *
     * @param certificatePath
     *            path to certificate
     * @return password for the certificate if available or <code>null</code> otherwise
     */
    String getKeyStoreCredentials(String certificatePath);

    /**
     * Get CSK key credentials
     *
     * @return password for the certificate if available or <code>null</code> otherwise
     */
    String getCSKCredentials();

    /**
     * Get the provider's priority. Higher numbers are higher priority.
     *
     * @return provider priority
     */
    int getPriority();

    /**
     * Get number of times that provider's password could be attempted
     *
     * @return the maximum attempts that provider's values should be used
     */
    int getMaximumAttempts();
}
