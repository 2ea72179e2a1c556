package com.alrarix.tools.ide.phab.ui;

import com.alrarix.tools.ide.phab.internal.ui.preferences.PhabPreferencePage;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class of the GUI builder integration.
 */
public class PhabUIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.alrarix.tools.ide.phab.ui"; //$NON-NLS-1$

	//The shared instance.
	private static PhabUIPlugin plugin;
	//Resource bundle.
	private ResourceBundle resourceBundle;

	/**
	 * The constructor.
	 */
	public PhabUIPlugin() {
		super();
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("com.alrarix.tools.ide.phab.ui.PhabUIPluginResources"); //$NON-NLS-1$
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
	}

	/**
	 * The preference defaults must be set before the preference page is built.
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		PhabPreferencePage.initDefaults();
	}

	/**
	 * Returns the shared instance.
	 */
	public static PhabUIPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle, or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = PhabUIPlugin.getDefault().getResourceBundle();
		if (bundle == null) {
			return key;
		}
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle.
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}
}
