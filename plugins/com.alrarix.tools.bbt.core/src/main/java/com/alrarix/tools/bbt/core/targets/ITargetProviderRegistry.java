/*
 * Exposes the one target provider contributed through the "targetProvider" extension point. The
 * shared INSTANCE builds an Impl once, which runs a TargetProviderReader over the extension
 * registry and keeps the provider the reader created. getProvider then returns that provider, or
 * throws if none was contributed.
 */
package com.alrarix.tools.bbt.core.targets;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.utils.RegistryReader;

import org.eclipse.core.runtime.IConfigurationElement;

public interface ITargetProviderRegistry {
	public final static ITargetProviderRegistry INSTANCE = //
	new Impl();

	public ITargetProvider getProvider();

	static class Impl implements ITargetProviderRegistry {
		private static final String EXT_PT = "targetProvider"; //$NON-NLS-1$

		private static final String E_PROVIDER = "provider"; //$NON-NLS-1$

		private static final String A_CLASS = "class"; //$NON-NLS-1$

		ITargetProvider provider;

		private TargetProviderReader reader;

		private Impl() {
			reader = new TargetProviderReader();
			reader.readRegistry();
			// The reader's field is set only while readRegistry runs, so this copy must come after
			// it.
			provider = reader.getProvider();
		}

		public ITargetProvider getProvider() {			
			// The provider is null when no provider element led to a created extension.
			if(provider == null) {
				throw new IllegalArgumentException("No target provider was contributed to the target provider registry");
			}
			return provider;
		}
		
		private static class TargetProviderReader extends RegistryReader {
			ITargetProvider provider = null;

			TargetProviderReader() {
				super("com.alrarix.tools.bbt.core", EXT_PT);
			}

			protected boolean doAdd(IConfigurationElement config,
					String extensionID, String extensionName) {
				boolean result = false;
				if (E_PROVIDER.equals(config.getName())) {
					// Only the first provider element is kept; later ones log an error and are
					// refused.
					if(provider != null) {
						BlackBerryTabletCorePlugin.error("Multiple target providers contributed");
						return false;
					}
					String clazz = requireAttribute(config, A_CLASS);
					
					if ( clazz != null) {
						provider = createExtension(config, A_CLASS,
								ITargetProvider.class);
						result = true;
					}
				}
				return result;
			}

			public ITargetProvider getProvider() {
				return provider;
			}
		}
	}
}
