package com.alrarix.tools.bbt.core.targets;

import com.alrarix.tools.bbt.core.deployment.DeviceInfo;
import com.alrarix.tools.bbt.core.signing.IDebugToken;
import com.alrarix.tools.bbt.core.utils.RegistryReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Registry interface to proxy debug token providers
 *
 */
public interface ITargetDebugTokenProviderRegistry {
	
	/**
	 * Built eagerly when the interface initializes, so the extension registry is read once.
	 * Providers contributed afterwards are not seen.
	 */
	public static final ITargetDebugTokenProviderRegistry INSTANCE = new Impl();

	/**
	 * Retrieves a debug token from the registered debug token providers
	 * 
	 * @param target
	 *            provides the target which needs proper debug tokens
	 * @param deviceInfo
	 *            provides the information on the exact device
	 * @return a {@link IDebugToken} instance or <code>null</code> if no providers provided the
	 *         desired debug token
	 * 
	 * @throws CoreException
	 *             if a failure occurred while trying
	 */
	public IDebugToken getDebugToken(ITarget target, DeviceInfo deviceInfo, IProgressMonitor monitor) throws CoreException;
	
	/**
	 * ITargetDebugTokenProviderRegistry implementation
	 *
	 */
	static class Impl implements ITargetDebugTokenProviderRegistry {

		/** Extension point ID */
		private static final String EXT_PT = "targetDebugTokenProviders"; //$NON-NLS-1$

		/** Root element for targets providers */
		private static final String E_PROVIDER = "provider"; //$NON-NLS-1$

		/** Class name element */
		private static final String A_CLASS = "class"; //$NON-NLS-1$

		/** The provider's ID */
		private static final String A_ID = "id"; //$NON-NLS-1$

		/** The list of providers */
		private List<ITargetDebugTokenProvider> providers = new ArrayList<ITargetDebugTokenProvider>();

		/** The extension point reader */
		private TargetDebugTokenProviderReader reader = new TargetDebugTokenProviderReader(providers);

		private Impl() {
			reader.readRegistry();
		}

		/**
		 * Providers are asked in ascending priority order. The first non-null token returns
		 * immediately, and later providers are never called. A CoreException from any provider
		 * propagates and ends the search. Returns null when there are no providers or all return
		 * null.
		 */
		public IDebugToken getDebugToken(ITarget target, DeviceInfo deviceInfo, IProgressMonitor monitor) throws CoreException {
			IDebugToken token;
			// Iterate through all registered providers and accept the first token returned
			for (ITargetDebugTokenProvider provider : providers) {
				token = provider.getDebugToken(target, deviceInfo, monitor);
				if (null != token) {
					return token;
				}
			}
			return null;
		}
		
		/**
		 * RegistryReader subclass to process the 'targetDebugTokenProviders' extension point
		 */
		static class TargetDebugTokenProviderReader extends RegistryReader {
			private List<ITargetDebugTokenProvider> providers;

			TargetDebugTokenProviderReader(List<ITargetDebugTokenProvider> providers) {
				super("com.alrarix.tools.bbt.core", EXT_PT); //$NON-NLS-1$
				this.providers = providers;
			}

			/**
			 * Only "provider" elements with both class and id are added. Anything else returns
			 * false.
			 */
			protected boolean doAdd(IConfigurationElement config, String extensionID, String extensionName) {
				boolean result = false;

				if (E_PROVIDER.equals(config.getName())) {
					String clazz = requireAttribute(config, A_CLASS);
					String id = requireAttribute(config, A_ID);

					if (id != null) {
						if (clazz != null) {
							providers.add(createExtension(config, A_CLASS, ITargetDebugTokenProvider.class));
							result = true;
						}
					}
				}

				return result;
			}
			
			@Override
			public void readRegistry() {
				// Sorting must follow super.readRegistry(), which populates the list. Lower
				// priority values come first, and the stable sort keeps registry order among ties.
				super.readRegistry();
				Collections.sort(providers, new Comparator<ITargetDebugTokenProvider>() {
					public int compare(ITargetDebugTokenProvider o1, ITargetDebugTokenProvider o2) {
						return (o1.getPriority() - o2.getPriority());
					}
				});
			}
		}
	}
}
