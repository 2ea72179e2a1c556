package com.alrarix.tools.bbt.core.signing;

import com.alrarix.tools.bbt.core.utils.RegistryReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * API for retrieving credentials for different kind of resources.
 */
public interface ISigningCredentialsProviderRegistry {

	/**
	 * Retrieves keystore passwords based on attempt count. Returns
	 * <code>null</code> if no provider supplies a password.
	 * 
	 * @param keyStorePath
	 *            path to the store
	 * @param attempt
	 *            number of the keystore unlock attempt. The method <b>must</b>
	 *            respect the same number of attempts as the underlying
	 *            implementation of the keystore unlocking will respect.
	 * @throws OperationCanceledException
	 *             if no attempt to unlock the store must be made by the
	 *             underlying implementation. This will stop any further
	 *             activities required to unlock the keystore.
	 */
	String getKeyStoreCredentials(String keyStorePath, int attempt) throws OperationCanceledException;

	/**
	 * Retrieves CSK password based on attempt count. Returns
	 * <code>null</code> if no provider supplies a password.
	 * 
	 * @param count
	 *            number of the CSK unlock attempt
	 * @throws OperationCanceledException
	 *             if no attempt to read CSK must be made by the underlying
	 *             implementation. This will stop any further activities required
	 *             to unlock CSK.
	 */
	String getCSKCredentials(int count) throws OperationCanceledException;

	/**
	 * Interface implementation.
	 * 
	 * @see ISigningCredentialsProviderRegistry
	 */
	static class Impl implements ISigningCredentialsProviderRegistry {

		/** Extension point ID */
		private static final String EXT_PT = "signingCredentialProviders"; //$NON-NLS-1$

		/** Root element for targets providers */
		private static final String E_PROVIDER = "provider"; //$NON-NLS-1$

		/** Class name element */
		private static final String A_CLASS = "class"; //$NON-NLS-1$

		/** The provider's ID */
		private static final String A_ID = "id"; //$NON-NLS-1$

		/** The list of providers */
		private List<ISigningCredentialsProvider> providers = new ArrayList<ISigningCredentialsProvider>();

		/** The extension point reader */
		private SigningCredentialsProviderReader reader = new SigningCredentialsProviderReader(providers);

		/**
		 * Providers are read and sorted once, in the constructor. Each instance keeps that list
		 * and does not see providers contributed later.
		 */
		public Impl() {
			reader.readRegistry();
		}

		public String getKeyStoreCredentials(String storePath, int attempt) {
			String result = null;

			// Providers are asked in ascending priority order, and the first non-null password
			// wins. A provider is skipped once attempt exceeds its getMaximumAttempts(). If every
			// provider is skipped or answers null, the result is null.
			for (ISigningCredentialsProvider provider : providers) {
				// Keep on offering the password until the provider says no
				if (attempt <= provider.getMaximumAttempts()) {
					if ((result = provider.getKeyStoreCredentials(storePath)) != null)
						break;
				}
			}

			return result;
		}

		/**
		 * Applies the same attempt rule as the keystore lookup, with count compared against each
		 * provider's maximum.
		 */
		public String getCSKCredentials(int count) {
			String result = null;

			for (ISigningCredentialsProvider provider : providers) {
				// Keep on offering the password until the provider says no
				if (count <= provider.getMaximumAttempts()) {
					if ((result = provider.getCSKCredentials()) != null)
						break;
				}
			}

			return result;
		}

		/**
		 * RegistryReader subclass to process the 'signingCredentialProviders'
		 * extension point
		 */
		static class SigningCredentialsProviderReader extends RegistryReader {
			private List<ISigningCredentialsProvider> providers;

			SigningCredentialsProviderReader(List<ISigningCredentialsProvider> providers) {
				super("com.alrarix.tools.bbt.core", EXT_PT); //$NON-NLS-1$
				this.providers = providers;
			}

			/**
			 * Only "provider" elements are added, and only when both class and id are present.
			 * Anything else returns false and adds nothing.
			 */
			protected boolean doAdd(IConfigurationElement config, String extensionID, String extensionName) {
				boolean result = false;

				if (E_PROVIDER.equals(config.getName())) {
					String clazz = requireAttribute(config, A_CLASS);
					String id = requireAttribute(config, A_ID);

					if (id != null) {
						if (clazz != null) {
							providers.add(createExtension(config, A_CLASS,
									ISigningCredentialsProvider.class));
							result = true;
						}
					}
				}

				return result;
			}

			@Override
			public void readRegistry() {
				// Sorting must follow super.readRegistry(), which fills the list via doAdd. Lower
				// priority values end up first, and Collections.sort is stable, so equal
				// priorities keep registry order.
				super.readRegistry();
				Collections.sort(providers, new Comparator<ISigningCredentialsProvider>() {
					public int compare(ISigningCredentialsProvider o1, ISigningCredentialsProvider o2) {
						return (o1.getPriority() - o2.getPriority());
					}
				});
			}
		}
	}
}
