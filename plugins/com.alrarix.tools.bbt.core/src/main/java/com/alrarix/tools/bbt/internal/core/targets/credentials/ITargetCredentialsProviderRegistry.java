/*
 * Holds one shared registry that collects target credential providers from extension registrations
 * and asks them in turn for a target's credentials. The single INSTANCE reads the registry in its
 * constructor: the reader appends each valid provider element to the shared list, then sorts that
 * list by ascending priority. getCredentials walks the sorted list, skips providers whose maximum
 * attempts is below the attempt number, and returns the first non-null result, or null when none
 * answers.
 */
package com.alrarix.tools.bbt.internal.core.targets.credentials;

import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetCredentials;
import com.alrarix.tools.bbt.core.targets.credentials.ITargetCredentialsProvider;
import com.alrarix.tools.bbt.core.utils.RegistryReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.OperationCanceledException;

public interface ITargetCredentialsProviderRegistry {
	/**
	 * Built when the interface is initialized, so the extension registry is read at that moment.
	 */
	public static final ITargetCredentialsProviderRegistry INSTANCE = new Impl();

	public ITargetCredentials getCredentials(ITarget t, int retry)
			throws OperationCanceledException;

	public static class Impl implements ITargetCredentialsProviderRegistry {
		private List<ITargetCredentialsProvider> providers = new ArrayList<ITargetCredentialsProvider>();

		private QNXTargetCredentialsProviderReader reader = new QNXTargetCredentialsProviderReader(
				providers);

		private Impl() {
			reader.readRegistry();
		}

		public synchronized ITargetCredentials getCredentials(ITarget setting,
				int attempt) {
			for (ITargetCredentialsProvider tcp : providers) {
				// A provider whose maximum is 1 is skipped on attempt 2. A provider whose maximum
				// is 3 is asked on attempts 1 through 3.
				if (attempt <= tcp.getMaximumAttempts()) {
					ITargetCredentials c = tcp.getCredentials(setting);
					if (c != null) {
						return c;
					}
				}
			}
			return null;
		}

		static class QNXTargetCredentialsProviderReader extends RegistryReader {

			private List<ITargetCredentialsProvider> providers;

			QNXTargetCredentialsProviderReader(
					List<ITargetCredentialsProvider> providers) {
				super("com.alrarix.tools.bbt.core", "targetCredentialProviders"); //$NON-NLS-1$ //$NON-NLS-2$
				this.providers = providers;
			}

			private static final String EXT_PT = "targetCredentialProviders"; //$NON-NLS-1$
			private static final String E_PROVIDER = "provider"; //$NON-NLS-1$
			private static final String A_CLASS = "class"; //$NON-NLS-1$
			private static final String A_ID = "id"; //$NON-NLS-1$

			@Override
			protected boolean doAdd(IConfigurationElement config,
					String extensionID, String extensionName) {
				boolean result = false;
				// Elements not named provider are ignored and reported as not added.
				if (E_PROVIDER.equals(config.getName())) {
					String clazz = requireAttribute(config, A_CLASS);
					String id = requireAttribute(config, A_ID);
					// The provider is instantiated and added only when both class and id are
					// present.
					if (id != null && clazz != null) {
						providers
								.add(createExtension(config, A_CLASS,
										ITargetCredentialsProvider.class));
						result = true;
					}
				}
				return result;
			}

			@Override
			public void readRegistry() {
				super.readRegistry();
				Collections.sort(providers,
						new Comparator<ITargetCredentialsProvider>() {
							public int compare(ITargetCredentialsProvider o1,
									ITargetCredentialsProvider o2) {
								// Lower priority numbers sort first, so priority 1 is asked before
								// priority 5.
								return o1.getPriority() - o2.getPriority();
							}
						});
			}
		}
	}
}
