/*
 * Finds the single ITargetProvider contributed to the targetProvider extension point and exposes
 * it through the INSTANCE singleton. Creating Impl runs TargetProviderReader over the registry.
 * The reader keeps the first provider element that has a class attribute, and Impl caches the
 * reader's result once. Later lookups therefore never reread the registry.
 */
package com.alrarix.tools.bbt.core.targets;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.utils.RegistryReader;

import org.eclipse.core.runtime.IConfigurationElement;

public interface ITargetProviderRegistry {
	
	public static final ITargetProviderRegistry INSTANCE = new Impl();

	ITargetProvider getProvider();

	/**
	 * ITargetProviderRegistry implementation
	 *
	 */
	static class Impl implements ITargetProviderRegistry {

		/**
		 * Extension point ID
		 */
		private static final String EXT_PT = "targetProvider"; //$NON-NLS-1$

		/**
		 * Root element for targets providers
		 */
		private static final String E_PROVIDER = "provider"; //$NON-NLS-1$

		/**
		 * Class name element
		 */
		private static final String A_CLASS = "class"; //$NON-NLS-1$
		
		ITargetProvider provider;
		private TargetProviderReader reader;

		private Impl() {
			reader = new TargetProviderReader();
			
			reader.readRegistry();
			provider = reader.getProvider();
		}

		/**
		 * Throws when the constructor found no provider, so callers never get null back.
		 */
		public ITargetProvider getProvider() {
			if (provider == null)
				throw new IllegalArgumentException("No target provider was contributed to the target provider registry");
			
			return provider;
		}

		private static class TargetProviderReader extends RegistryReader {
			
			ITargetProvider provider = null;
	
			TargetProviderReader() {
				super("com.alrarix.tools.bbt.core", EXT_PT); //$NON-NLS-1$
			}
			
			protected boolean doAdd(IConfigurationElement config, String extensionID, String extensionName) {
				boolean result = false;
	
				if (E_PROVIDER.equals(config.getName())) {
					// Only the first provider is kept; each later provider element is logged as an
					// error and rejected by returning false.
					if (provider != null) {
						BlackBerryTabletCorePlugin.error("Multiple target providers contributed");
						return false;
					}
					
					// Without a class attribute nothing is created, and a later provider element
					// may still be taken.
					String clazz = requireAttribute(config, A_CLASS);
					if (clazz != null) {
						provider = createExtension(config, A_CLASS, ITargetProvider.class);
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
