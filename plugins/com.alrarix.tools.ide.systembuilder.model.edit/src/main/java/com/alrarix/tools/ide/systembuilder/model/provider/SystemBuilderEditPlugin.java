package com.alrarix.tools.ide.systembuilder.model.provider;

import org.eclipse.emf.common.EMFPlugin;
import org.eclipse.emf.common.util.ResourceLocator;

/**
 * The plug-in of the system-builder model edit support: the resource locator of its item
 * providers (strings of plugin.properties, icons under icons/).
 */
public final class SystemBuilderEditPlugin extends EMFPlugin {

	public static final SystemBuilderEditPlugin INSTANCE = new SystemBuilderEditPlugin();

	private static Implementation plugin;

	public SystemBuilderEditPlugin() {
		super(new ResourceLocator[] {});
	}

	@Override
	public ResourceLocator getPluginResourceLocator() {
		return plugin;
	}

	/**
	 * The bundle activator, or null outside a running platform.
	 */
	public static Implementation getPlugin() {
		return plugin;
	}

	/**
	 * The bundle activator.
	 */
	public static class Implementation extends EclipsePlugin {
		public Implementation() {
			super();
			plugin = this;
		}
	}
}
