/*
 * Keeps device passwords per launch configuration in two places: an in-memory map for the session
 * and Eclipse secure storage under a node built from the configuration's name. Reads check the map
 * first and fall back to secure storage. Writes always update the map and then either save the
 * password encrypted or overwrite the stored value with null. Storage errors are swallowed, so
 * callers see a missing password rather than an exception. INSTANCE is the shared registry.
 */
package com.alrarix.tools.bbt.ui.preferences;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;

/**
 * Provides a mechanism for FB4 to manage
 * the passwords to the devices.
 *
 */

public interface IDevicePasswordRegistry {

	/**
	 * Each configuration's node path is this prefix plus its name; for example, a configuration
	 * named Tablet maps to /bbt/flashbuilder4/launching/devicePassword/Tablet.
	 */
	String DEVICE_PASSWORD_NODE_PREFIX = "/bbt/flashbuilder4/launching/devicePassword/"; //$NON-NLS-1$
	String DEVICE_PASSWORD_NODE_KEY = "password"; //$NON-NLS-1$
	IDevicePasswordRegistry INSTANCE = new Impl();
	
	boolean isDevicePasswordStored(ILaunchConfiguration configuration);
	String getDevicePassword(ILaunchConfiguration configuration);	
	void setDevicePassword(String password, ILaunchConfiguration configuration, boolean save);
	void clearStoredDevicePassword(String launchConfigurationName);
	
	public class Impl implements IDevicePasswordRegistry {

		/**
		 * Session cache keyed by configuration name; it is never written to disk.
		 */
		private Map<String, String> devicePasswords = new HashMap<String, String>();
		
		private String getStoredDevicePassword(ILaunchConfiguration launchConfiguration) {
			
			String result = null;
			
			ISecurePreferences root = SecurePreferencesFactory.getDefault();
			ISecurePreferences node = root.node(DEVICE_PASSWORD_NODE_PREFIX + getLaunchConfigurationId(launchConfiguration));
			if (node != null) {
				String password = null;
				try {
					// A read failure is treated the same as an absent password.
					password = node.get(DEVICE_PASSWORD_NODE_KEY, null);
				}
				catch (StorageException ioe) {
					// ignore error retrieving password
				}
				if (password != null)
					result = password;
			}
			
			return result;
		}

		@Override
		public boolean isDevicePasswordStored(
				ILaunchConfiguration launchConfiguration) {
			
			// Looks only in secure storage, so a password held only in the session map reports
			// false.
			String node = getStoredDevicePassword(launchConfiguration);
			if (node != null)
				return true;
			return false;
		}

		@Override
		public String getDevicePassword(ILaunchConfiguration launchConfiguration) {
			
			// A password in the map takes priority over any stored one.
			String result = devicePasswords.get(getLaunchConfigurationId(launchConfiguration));
			if (result == null)
				result = getStoredDevicePassword(launchConfiguration);
			return result;
		}

		@Override
		public void setDevicePassword(String password,
				ILaunchConfiguration launchConfiguration, boolean store) {
			
			devicePasswords.put(getLaunchConfigurationId(launchConfiguration), password);
			
			ISecurePreferences root = SecurePreferencesFactory.getDefault();
			
			String lcPath = DEVICE_PASSWORD_NODE_PREFIX + getLaunchConfigurationId(launchConfiguration);
			ISecurePreferences node = root.node(lcPath);
			try {
				// When store is false, the map still holds the password, so it lasts for the
				// session while storage holds null.
				if (store)
					node.put(DEVICE_PASSWORD_NODE_KEY, password, true);
				else
					node.put(DEVICE_PASSWORD_NODE_KEY, null, false);
				root.flush();
			} catch (StorageException e) {
				// ignore error saving password
			} catch (IOException e) {
				// ignore error saving password
			}
		}

		/**
		 * The name is the key, so a renamed configuration no longer finds its stored password.
		 */
		private String getLaunchConfigurationId(ILaunchConfiguration launchConfiguration) {
			return launchConfiguration.getName();
		}

		@Override
		public void clearStoredDevicePassword(String launchConfigurationId) {
			ISecurePreferences root = SecurePreferencesFactory.getDefault();
			
			String lcPath = DEVICE_PASSWORD_NODE_PREFIX + launchConfigurationId;
			ISecurePreferences node = root.node(lcPath);
			try {				
				node.put(DEVICE_PASSWORD_NODE_KEY, null, false);				
				root.flush();
			} catch (StorageException e) {
				// ignore error saving password
			} catch (IOException e) {
				// ignore error saving password
			}			
		}		
	}
}
