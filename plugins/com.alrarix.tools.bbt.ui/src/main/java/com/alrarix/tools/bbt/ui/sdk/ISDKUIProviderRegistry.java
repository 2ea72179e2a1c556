/*
 * Maps an SDK descriptor to the UI provider contributed for it through the sdkUIProviders
 * extension point. The single Impl instance reads the registry once in its constructor. It keys
 * the descriptors by their sdk attribute, which is empty when the attribute is absent. getProvider
 * resolves the SDK's provider ID, asks the reader for a match with fallbacks, and caches the
 * resulting provider per requested ID.
 */
package com.alrarix.tools.bbt.ui.sdk;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.utils.RegistryReader;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.osgi.util.NLS;

public interface ISDKUIProviderRegistry {

	/**
	 * Created when the interface is first initialized, so the extension registry is read at that
	 * point.
	 */
	static final ISDKUIProviderRegistry INSTANCE = new Impl();

	ISDKUIProvider getProvider(IBlackBerryTabletSDKDescriptor sdk);

	static class Impl implements ISDKUIProviderRegistry {
		
		private static final String EXT_PT = "sdkUIProviders"; //$NON-NLS-1$

		private static final String E_PROVIDER = "provider"; //$NON-NLS-1$

		private static final String A_SDK = "sdk"; //$NON-NLS-1$

		private static final String A_CLASS = "class"; //$NON-NLS-1$
		
		private static final String DEFAULT_SDK = ""; //$NON-NLS-1$				

		private static class SDKUIProviderReader extends RegistryReader {

			/**
			 * Keyed by the sdk attribute, with at most one descriptor per ID.
			 */
			Map<String, ExtensionDescriptor<ISDKUIProvider>> descriptors;

			SDKUIProviderReader() {
				super("com.alrarix.tools.bbt.ui", EXT_PT); //$NON-NLS-1$
				descriptors = new HashMap<String, ExtensionDescriptor<ISDKUIProvider>>();
			}

			@Override
			protected boolean doAdd(IConfigurationElement config, String extensionID, String extensionName) {
				boolean result = false;
				if (E_PROVIDER.equals(config.getName())) {
					String clazz = requireAttribute(config, A_CLASS);
					if (clazz != null) {
						String sdk = getAttribute(config, A_SDK, DEFAULT_SDK);
						// The first contribution for an SDK ID wins; a later duplicate is logged
						// and reported as not added.
						if (descriptors.containsKey(sdk)) {
							BlackBerryTabletCorePlugin.error(NLS.bind("Multiple SDK UI providers contributed for SDK \"{0}\"", sdk));
							return false;
						} else {
							// Only a descriptor is stored here; the provider object itself is
							// obtained through its get() in getProvider.
							descriptors.put(sdk,
									createLazyExtension(config, A_CLASS, ISDKUIProvider.class));
							result = true;
						}
					}
				}
				return result;
			}

			public ISDKUIProvider getProvider(String sdk) {
				ExtensionDescriptor<ISDKUIProvider> ext = descriptors.get(sdk);
				if (ext == null) {
					// An unknown ID falls back to the default provider, or, when none was
					// contributed, to some registered provider picked by HashMap iteration order.
					ext = descriptors.get(DEFAULT_SDK);
					if (ext == null && !descriptors.isEmpty()) {
						ext = descriptors.values().iterator().next();
					}
				}
				return ext == null ? null : ext.get();
			}
		}

		/**
		 * Cache keyed by the requested ID, not the matched one: an unknown ID "x" that falls back
		 * to the default provider is cached under "x", so later calls for "x" skip the reader.
		 */
		private final Map<String, ISDKUIProvider> providers = new HashMap<String, ISDKUIProvider>();

		private SDKUIProviderReader reader;

		private Impl() {
			reader = new SDKUIProviderReader();
			reader.readRegistry();
		}

		/**
		 * @see com.alrarix.tools.bbt.ui.sdk.ISDKUIProviderRegistry#getProvider(com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor)
		 */
		public ISDKUIProvider getProvider(IBlackBerryTabletSDKDescriptor sdk) {
			// A null SDK and a null provider ID both resolve to the empty default key.
			String id = sdk == null ? DEFAULT_SDK : IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getProviderID(sdk);
			if (id == null) {
				id = DEFAULT_SDK;
			}
			ISDKUIProvider result = providers.get(id);
			if (result == null) {
				result = reader.getProvider(id);
				if (result == null) {
					// Reached when the reader found nothing, including its fallbacks, so this call
					// fails instead of returning null.
					throw new IllegalStateException(
							"No SDK UI provider was contributed to the SDK UI provider registry");
				}
				providers.put(id, result);
			}
			return result;
		}
	}
}
