package com.alrarix.tools.ide.SystemProfiler.core;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;

/**
 * 
 * Abstracts the concept Preset by transforming a user
 * choice (based on the plugin.xml registration) into an
 * SP internal structure, called an Instance.<br>
 * <br>
 * Defines the mechanism to register a trace file with a stategy
 * (aka Presets) by storing the strategy name inside a persistent
 * SP property on the underlying resource.<br>
 * 
 */
public abstract class SystemProfilerPresets {

	/**
	 * Persistent property on the resource that holds the preset name.
	 */
	static final QualifiedName PRESET_KEY = new QualifiedName(SystemProfilerCorePlugin.PLUGIN_ID, "presets");
	
	protected String presetName = null;
	protected String extName = null;

	/**
	 * User friendly name, typically displayed during during wizards or property pages.
	 */
	public String getName() {
		return presetName;
	}
	
	/**
	 * Selects the extension registered under the given extension point whose "name"
	 * attribute matches "extName" (or the first one if "extName" is not set)
	 * and creates an instance of its "class".
	 * @param extensionPointId the extension point to look up
	 * @return an instance of the chosen extension, or null if none matches
	 * @throws CoreException 
	 */
	public Object getInstance(String extensionPointId) throws CoreException {
		Object obj = null;
		
		IExtensionPoint xt = Platform.getExtensionRegistry().getExtensionPoint(extensionPointId);
		IConfigurationElement e[] = xt.getConfigurationElements();
		for (int i=0; i < e.length; ++i) {
			// check name match
			if ((extName == null) || (extName.equals(e[i].getAttribute("name")))) {
				obj = e[i].createExecutableExtension("class");
				break;
			}
		}
		
		return obj;
	}
	
	/**
	 * Attempts to load "Presets" presets from the SP persistent properties.
	 */
	public static SystemProfilerPresets getPresets(IResource r) {
		String presetName = null;
		SystemProfilerPresets presets = null;
		
		try {
			// With a null resource or an unset property, the name is null, and getPresetsByName
			// then picks the first registered preset.
			presetName = (r == null) ? null : r.getPersistentProperty(SystemProfilerPresets.PRESET_KEY);
		} catch (Exception ex) {
			SystemProfilerCorePlugin.log(ex);
			presetName = null;
		}
		try {
			presets = getPresetsByName(presetName);
		} catch (Exception ex) {
			// Failures are logged and turn into a null result instead of propagating.
			SystemProfilerCorePlugin.log(ex);
			presets = null;
		}
		
		return presets;
	}
	
	/**
	 * Saves the default presets data in an underlying file resource
	 */
	public static boolean setPresets(IResource r, SystemProfilerPresets presets) {
		// Any failure, including a null resource or null presets, returns false without logging.
		try {
			r.setPersistentProperty(PRESET_KEY, presets.getName());
		} catch (Exception ex) {
			return false;
		}
		return true;
	}
	
	public static SystemProfilerPresets getPresetsByName(String name) throws CoreException {
		SystemProfilerPresets presets = null;
		String pluginIdPresets = SystemProfilerCorePlugin.PLUGIN_ID + ".Presets";
		IExtensionPoint xt = Platform.getExtensionRegistry().getExtensionPoint(pluginIdPresets);
		IConfigurationElement e[] = xt.getConfigurationElements();
		for (int i=0; i < e.length; ++i) {
			// check name match
			if ((name == null) || (name.equals(e[i].getAttribute("name")))) {
				presets = (SystemProfilerPresets) e[i].createExecutableExtension("class");
				break;
			}
		}
		if (presets == null) {
			// This only logs; callers still receive null. log records it only in debug mode.
			SystemProfilerCorePlugin.log(new NullPointerException("Failed to instantiate presets: "+name+", extension="+e.length));
		}
		return presets;
	}
}
