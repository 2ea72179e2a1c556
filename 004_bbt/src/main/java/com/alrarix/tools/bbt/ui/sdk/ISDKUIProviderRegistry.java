package com.alrarix.tools.bbt.ui.sdk;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.utils.RegistryReader;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.osgi.util.NLS;

/**
 * Registry of SDK UI providers contributed via the sdkUIProviders extension point
 */
public interface ISDKUIProviderRegistry {

	/**
	 * Built when the interface is first used; the extension registry is read once, at that time.
	 */
	public static final ISDKUIProviderRegistry INSTANCE = new Impl();

	/**
	 * Get the SDK UI layer implementation for the given SDK
	 * 
	 * @param sdk the SDK
	 * @return the SDK UI layer implementation
	 */
	public ISDKUIProvider getProvider(IBlackBerryTabletSDKDescriptor sdk);
	
	public static class Impl implements ISDKUIProviderRegistry {

		/**
		 * Reads the SDK UI provider contributions, keyed by SDK
		 */
		private static class SDKUIProviderReader extends RegistryReader {

			/**
			 * Keyed by the contribution's sdk attribute, with contributions that omit it stored
			 * under DEFAULT_SDK.
			 */
			Map<String, ExtensionDescriptor<ISDKUIProvider>> descriptors = new HashMap<String, ExtensionDescriptor<ISDKUIProvider>>();
			
			SDKUIProviderReader() {
				super("com.alrarix.tools.bbt.ui", EXT_PT); //$NON-NLS-1$
			}

			/* (non-Javadoc)
			 * @see com.alrarix.tools.bbt.core.utils.RegistryReader#doAdd(org.eclipse.core.runtime.IConfigurationElement, java.lang.String, java.lang.String)
			 */
			protected boolean doAdd(IConfigurationElement config, String extensionID, String extensionName) {
				boolean result = false;
				if (E_PROVIDER.equals(config.getName())) {
					String clazz = requireAttribute(config, A_CLASS);
					// A provider element without a class attribute is skipped.
					if (clazz != null) {
						String sdk = getAttribute(config, A_SDK, DEFAULT_SDK);
						// The first contribution for an SDK wins; later duplicates are logged and
						// rejected.
						if (descriptors.containsKey(sdk)) {
							BlackBerryTabletCorePlugin.error(NLS.bind("Multiple SDK UI providers contributed for SDK \"{0}\"", sdk));
							return false;
						}
						// Lazy, so the provider class is loaded only when first requested.
						descriptors.put(sdk, createLazyExtension(config, A_CLASS, ISDKUIProvider.class));
						result = true;
					}
				}
				return result;
			}
			
			/**
			 * Get the SDK UI provider registered under the given SDK ID, falling
			 * back to any registered provider
			 * 
			 * @param sdk the SDK ID of the provider
			 * @return the SDK UI provider or <code>null</code> if none
			 */
			public ISDKUIProvider getProvider(String sdk) {
				ExtensionDescriptor<ISDKUIProvider> ext = descriptors.get(sdk);
				// With no exact match, the default provider is used, else any registered provider;
				// which one depends on HashMap order.
				if (ext == null) {
					ext = descriptors.get(DEFAULT_SDK);
					if (ext == null && !descriptors.isEmpty())
						ext = descriptors.values().iterator().next();
				}
				// Returns null only when no provider was contributed.
				return ext == null ? null : ext.get();
			}
		}

		private static final String EXT_PT = "sdkUIProviders"; //$NON-NLS-1$
		private static final String E_PROVIDER = "provider"; //$NON-NLS-1$
		private static final String A_SDK = "sdk"; //$NON-NLS-1$
		private static final String A_CLASS = "class"; //$NON-NLS-1$

		/**
		 * Key used for a null SDK, an SDK without a provider ID, and contributions without an sdk
		 * attribute.
		 */
		private static final String DEFAULT_SDK = ""; //$NON-NLS-1$

		/**
		 * Cache of resolved providers per ID, so each lookup instantiates at most once.
		 */
		private final Map<String, ISDKUIProvider> providers = new HashMap<String, ISDKUIProvider>();
		
		private SDKUIProviderReader reader;

		private Impl() {
			this.reader = new SDKUIProviderReader();
			this.reader.readRegistry();
		}
		
		public ISDKUIProvider getProvider(IBlackBerryTabletSDKDescriptor sdk) {
			// A null SDK or a null provider ID both map to the default key.
			String id = sdk == null ? DEFAULT_SDK : IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getProviderID(sdk);
			if (id == null)
				id = DEFAULT_SDK;
			ISDKUIProvider result = this.providers.get(id);
			if (result == null) {
				result = this.reader.getProvider(id);
				if (result == null)
					throw new IllegalStateException("No SDK UI provider was contributed to the SDK UI provider registry"); //$NON-NLS-1$
				this.providers.put(id, result);
			}
			return result;
		}
	}

}
