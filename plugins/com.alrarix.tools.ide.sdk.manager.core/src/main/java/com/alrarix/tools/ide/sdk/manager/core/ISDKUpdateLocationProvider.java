package com.alrarix.tools.ide.sdk.manager.core;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimap;
import com.alrarix.tools.utils.RegistryReader;

import java.net.URI;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Provides an update site location for the SDK manager
 *
 */
public interface ISDKUpdateLocationProvider {

	/**
	 * @return the location or null if no location could be found
	 */
	public URI getLocation();

	/**
	 * Interface for interacting with registered SDK update location providers
	 *
	 */
	public interface IRegistry {

		public static final IRegistry INSTANCE = new Impl();

		/**
		 * @return the location registered by a provider or null if no location
		 * was registered
		 */
		public URI getLocation();

		/**
		 * Sets the given location as the update site location to be used
		 * by the SDK manager
		 *
		 * @param location the location to set
		 */
		public void setLocation(URI location);

		static final class Impl implements IRegistry {
			private static final String EXT_PT = "sdkUpdateLocationProviders"; //$NON-NLS-1$
			private static final String E_PROVIDER = "provider"; //$NON-NLS-1$
			private static final String A_PRIORITY = "priority"; //$NON-NLS-1$
			private static final String A_CLASS = "class"; //$NON-NLS-1$
			private final List<? extends ISDKUpdateLocationProvider> providers;
			private URI location;
			enum Priority {
				HIGHEST,
				HIGH,
				NORMAL,
				LOW,
				LOWEST;
				/**
				 * Null, unknown or misspelt names map to NORMAL. Matching ignores case and
				 * surrounding spaces, so " high " gives HIGH.
				 */
				static Priority get(String prio) {
					Priority result = NORMAL;
					if (prio != null) {
						try {
							Priority named = Priority.valueOf(prio.trim().toUpperCase(Locale.ROOT));
							if (named != null) result = named;
						}
						catch (Exception ex) {
							// unknown priority names fall back to NORMAL
						}
					}
					return result;
				}
			}

			/**
			 * The provider list is built only here and never reloaded. INSTANCE creates it when
			 * IRegistry is first initialized.
			 */
			private Impl() {
				this.providers = new SDKUpdateLocationProvidersRegistryReader().load();
			}

			@Override
			public URI getLocation() {
				// A location set through setLocation wins over every provider. Setting it back to
				// null returns to asking the providers.
				if (location != null) return location;
				// Providers are asked on every call, in priority order, and the first non-null
				// answer is returned.
				for (ISDKUpdateLocationProvider provider : providers) {
					final URI location = provider.getLocation();
					if (location != null) return location;
				}
				return null;
			}

			@Override
			public void setLocation(URI location) {
				this.location = location;
			}

			private class SDKUpdateLocationProvidersRegistryReader extends RegistryReader {

				private Multimap<Priority, ISDKUpdateLocationProvider> providers =
						ArrayListMultimap.create();

				SDKUpdateLocationProvidersRegistryReader() {
					super("com.alrarix.tools.ide.sdk.manager.core", EXT_PT); //$NON-NLS-1$
				}

				List<? extends ISDKUpdateLocationProvider> load() {
					readRegistry();
					ImmutableList.Builder<ISDKUpdateLocationProvider> result = ImmutableList.builder();
					// Walks the enum in declaration order, so HIGHEST providers come first. Within
					// one priority, ArrayListMultimap keeps registry read order.
					for (Priority next : Priority.values())
						result.addAll(providers.get(next));
					return result.build();
				}

				@Override
				protected boolean doAdd(IConfigurationElement config, String extensionID, String extensionName) {
					boolean result = false;
					// Elements other than provider, or whose class attribute yields null, are not
					// added and return false. A missing priority attribute counts as NORMAL.
					if (E_PROVIDER.equals(config.getName())) {
						final String clazz = requireAttribute(config, A_CLASS);
						if (clazz != null) {
							Priority prio = Priority.get(getAttribute(config, A_PRIORITY, Priority.NORMAL.name()));
							providers.put(prio, createExtension(config, A_CLASS, ISDKUpdateLocationProvider.class));
							result = true;
						}
					}
					return result;
				}
			}
		}
	}

}
