/*
 * Copies values between a preference store and a launch configuration for each key of a map from
 * launch attribute name to value type. Boolean.class and Integer.class get typed handling, and any
 * other type, null included, is treated as a String. The copy-to-config methods write store values
 * or store defaults into the configuration, which must be an ILaunchConfigurationWorkingCopy
 * because getWC casts it. loadFromConfigToStore goes the other way: it writes each attribute into
 * the store as both default and value. Every key passes through launchToPrefKey, so subclasses can
 * map launch keys to preference keys.
 */
package com.alrarix.tools.ide.qde.ui.preferences;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.preference.IPreferenceStore;

public class ConfigPreferencesConversions {

	private IPreferenceStore store; 
	private ILaunchConfiguration config;
	/**
	 * Keys are cast to String and values to Class when iterated, so a map with other key or value
	 * types fails with ClassCastException.
	 */
	private Map properties;

	public ConfigPreferencesConversions(IPreferenceStore store, ILaunchConfiguration config, Map attrMap) {
		this.store = store;
		this.config = config;
		this.properties = attrMap;
	}
	
	public void copyDefaultsToConfig() {
		Iterator iterator = properties.keySet().iterator();
		while(iterator.hasNext()) {
			String prop = (String)iterator.next();
			storeDefaultToConfig(prop); 
		}
	}
	
	public void copyStoreToConfig() {
		Iterator iterator = properties.keySet().iterator();
		while(iterator.hasNext()) {
			String prop = (String)iterator.next();
			storeToConfig(prop); 
		}
	}

	/**
	 * Only non-empty strings from the given store become defaults, so an empty entry leaves the
	 * existing default in place. Keys here are used as they are, without launchToPrefKey.
	 */
	public void loadDefaultsFromStore(IPreferenceStore pluginDef) {
		Iterator iterator = properties.keySet().iterator();
		while(iterator.hasNext()) {
			String pref = (String)iterator.next();
			String string = pluginDef.getString(pref);
			if(string != null && string.length() > 0){
				store.setDefault(pref, string);
			}
		}
	}	
	
	public void loadFromConfigToStore() throws CoreException {
		Iterator iterator = properties.keySet().iterator();
		while(iterator.hasNext()) {
			String prop= (String)iterator.next();
			// A key missing from the map yields null and falls through to the string path.
			Class type = (Class)properties.get(prop);
			if(type == Boolean.class){
				loadBooleanValue(prop);
			} else if(type == Integer.class){
				loadIntegerValue(prop);
			} else {
				loadStringValue(prop);
			}
		}
	}
	
	public void storeDefaultToConfig(String prop) {
		Class type = (Class)properties.get(prop);
		storeDefaultToConfig(prop, type);
	}
	
	public void storeDefaultToConfig(String prop, Class type) {
		if(type == Boolean.class) {
			// The default is read under the preference key but written under the launch key.
			getWC().setAttribute(prop, store.getDefaultBoolean(launchToPrefKey(prop)));
		} else if(type == Integer.class) {
			getWC().setAttribute(prop, store.getDefaultInt(launchToPrefKey(prop)));			
		} else {
			getWC().setAttribute(prop, store.getDefaultString(launchToPrefKey(prop)));
		}
	}

	public void storeToConfig(String prop) {
		Class type = (Class)properties.get(prop);
		storeToConfig(prop, type);
	}
	
	public void storeToConfig(String launchKey, Class type) {
		String profKey = launchToPrefKey(launchKey);
	    if(type == Boolean.class) {
	    	getWC().setAttribute(launchKey, store.getBoolean(profKey));
	    } else if(type == Integer.class) {
	    	getWC().setAttribute(launchKey, store.getInt(profKey));
	    } else {
	    	storeStringToConfig(launchKey, profKey);
	    }
	}
	
	public void storeStringToConfig(String launchKey, String profKey) {
		String value = store.getString(profKey);
		getWC().setAttribute(launchKey, value);
	}
	
	/**
	 * Identity mapping here; a subclass overrides it when preference keys differ from launch
	 * attribute names.
	 */
	protected String launchToPrefKey(String launchKey){
		return launchKey;
	}
	
	/**
	 * Throws ClassCastException when the configuration was not supplied as a working copy.
	 */
	private ILaunchConfigurationWorkingCopy getWC() {
		return (ILaunchConfigurationWorkingCopy)config;
	}
		
	private void loadBooleanValue(String launchKey) throws CoreException {
		String preferenceKey = launchToPrefKey(launchKey);
		// An absent attribute falls back to the store default, so the store value then equals that
		// default.
		boolean val = config.getAttribute(launchKey, store.getDefaultBoolean(preferenceKey));
		
		// Setting the default as well as the value means a later restore-defaults in the store
		// returns to the configuration's value, not the earlier default.
		store.setDefault(preferenceKey, val);
		store.setValue(preferenceKey, val);
	}

	private void loadIntegerValue(String launchKey) throws CoreException {
		String preferenceKey = launchToPrefKey(launchKey);
		int val = config.getAttribute(launchKey, store.getDefaultInt(preferenceKey));
		
		store.setDefault(preferenceKey, val);
		store.setValue(preferenceKey, val);
	}
	
	private void loadStringValue(String launchKey) throws CoreException {
		String preferenceKey = launchToPrefKey(launchKey);
		loadStringValue(launchKey, preferenceKey);
	}
	
	/**
	 * Public so callers can load a string under a preference key that launchToPrefKey would not
	 * produce.
	 */
	public void loadStringValue(String launchKey, String preferenceKey) throws CoreException {
		String val = config.getAttribute(launchKey, store.getDefaultString(preferenceKey));
		
		store.setDefault(preferenceKey, val);
		store.setValue(preferenceKey, val);
	}
	
}
