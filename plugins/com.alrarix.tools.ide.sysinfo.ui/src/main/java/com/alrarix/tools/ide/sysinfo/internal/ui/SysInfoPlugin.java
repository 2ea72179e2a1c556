/*
 * Plugin activator for the system-information UI. The constructor records the single instance for
 * getDefault and loads an optional resource bundle, which getResourceString reads keys from. The
 * image registry is seeded with two icons taken from the bundle's icons folder.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui;

import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SysInfoPlugin extends AbstractUIPlugin {
	private static SysInfoPlugin plugin;
	private ResourceBundle resourceBundle;

	public SysInfoPlugin() {
		super();
		plugin = this;
		try {
			// A missing bundle is not an error; resourceBundle stays null and getResourceString
			// falls back to returning the key itself.
			resourceBundle = ResourceBundle.getBundle("com.alrarix.tools.ide.targets.SysInfoPluginResources");
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
	}

	public static SysInfoPlugin getDefault() {
		return plugin;
	}
	
	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		// This relies on the plugin instance having been constructed. Both a null bundle and an
		// absent key return the key unchanged, so "foo" returns "foo".
		ResourceBundle bundle = SysInfoPlugin.getDefault().getResourceBundle();
		try {
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}


	private  ImageDescriptor create(String path) {
		return ImageDescriptor.createFromURL(makeImageURL(path));
	}
	private  void manage(ImageRegistry reg, String name, String path) {
		reg.put(name, create(path));
	}
	
	private URL makeImageURL(String iconpath) {
		// The $nl$ segment lets FileLocator pick a locale-specific variant of the icon before the
		// default one.
		String path = "$nl$/icons/"+iconpath; //$NON-NLS-1$
		return FileLocator.find(getDefault().getBundle(), new Path(path), null); 
	}	
	
	/**
	 * AbstractUIPlugin calls this when the registry is first created; the names map to
	 * descriptors, and each image is only built on its first lookup.
	 */
	protected void initializeImageRegistry(ImageRegistry reg) {		
		manage(reg, "IMAGE_REFRESH", "refresh.gif");
		manage(reg, "IMAGE_HIGHLIGHT", "highlight_changes.gif");		
	}
	
}
