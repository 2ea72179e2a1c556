package com.alrarix.tools.ide.core;

import com.google.common.base.Supplier;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alrarix.tools.utils.RegistryReader;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Installs an SDK when the IDE finds none to use.
 */
public interface ISDKInstaller {

	void installSDK();

	/**
	 * Contributed to the "sdkInstallers" extension point.
	 */
	public static interface IProvider {
		ISDKInstaller getSDKInstaller();
	}

	public static interface IRegistry {

		/**
		 * Built when the interface is first initialized, from the "sdkInstallers" extension point.
		 */
		public static final IRegistry INSTANCE = new Impl();

		/**
		 * Returns the installer of the first provider, in priority order, that has one.
		 * 
		 * @return {@code null} if no provider has an installer
		 */
		ISDKInstaller getSDKInstaller();

		static class Impl implements IRegistry {

			private final Map<Priority, Collection<Supplier<IProvider>>> providers = Maps.newEnumMap(Priority.class);

			Impl() {
				new Reader().readRegistry();
			}

			@Override
			public ISDKInstaller getSDKInstaller() {
				for (Supplier<IProvider> next : Iterables.concat(providers.values())) {
					IProvider provider = next.get();
					ISDKInstaller result = provider == null ? null : provider.getSDKInstaller();
					if (result != null) {
						return result;
					}
				}
				return null;
			}

			Collection<Supplier<IProvider>> getProviders(Priority prio) {
				Collection<Supplier<IProvider>> result = providers.get(prio);
				if (result == null) {
					result = Lists.newArrayListWithCapacity(2);
					providers.put(prio, result);
				}
				return result;
			}

			private class Reader extends RegistryReader {

				private static final String EXT_POINT = "sdkInstallers"; //$NON-NLS-1$
				private static final String E_PROVIDER = "provider"; //$NON-NLS-1$
				private static final String A_CLASS = "class"; //$NON-NLS-1$
				private static final String A_PRIORITY = "priority"; //$NON-NLS-1$

				Reader() {
					super(QNXIdePlugin.PLUGIN_ID, EXT_POINT);
				}

				@Override
				protected boolean doAdd(IConfigurationElement config, String extensionID, String extensionName) {
					boolean result = false;
					if (E_PROVIDER.equals(config.getName())) {
						result = true;
						String className = requireAttribute(config, A_CLASS);
						String prio = getAttribute(config, A_PRIORITY, Priority.NORMAL.name());
						if (className != null) {
							getProviders(Priority.valueOf(prio.toUpperCase(Locale.ROOT))).add(createLazyExtension(config, A_CLASS, IProvider.class));
						}
					}
					return result;
				}
			}

			private enum Priority {
				HIGHEST, HIGH, NORMAL, LOW, LOWEST;
			}
		}
	}
}
