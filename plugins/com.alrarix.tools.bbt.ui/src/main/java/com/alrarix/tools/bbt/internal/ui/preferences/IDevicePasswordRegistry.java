package com.alrarix.tools.bbt.internal.ui.preferences;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;

/**
 * A registry which keeps track of what device passwords have been entered for which launch configurations
 */
public interface IDevicePasswordRegistry
{
    /** The constant used to prefix keys in the secure storage */
    static final String DEVICE_PASSWORD_NODE_PREFIX = "/bbt/flashbuilder4/launching/devicePassword/"; //$NON-NLS-1$

    /** The constant used to uniquely identify the credentials */
    static final String DEVICE_PASSWORD_NODE_KEY = "password"; //$NON-NLS-1$

    /**
     * @param launchConfiguration The launchConfiguration to test
     * @return Returns true if a password is stored in the secure storage for this launch configuration
     */
    public boolean isDevicePasswordStored(ILaunchConfiguration launchConfiguration);

    /**
     * @param launchConfiguration The launchConfiguration of interest
     * @return Returns the password for this launch configuration, or null if one does not exist.
     */
    public String getDevicePassword(ILaunchConfiguration launchConfiguration);
    
    /**
     * Clear the password stored for the specified launch configuration.
     */
    public void clearStoredDevicePassword(String launchConfigurationName);

    /**
     * Associates a password with a launch configuration. It both keeps it in memory for the current session and optionally
     * stores it in a secure manner in the secure storage.
     * 
     * @param password The password to store
     * @param launchConfiguration The launch configuration to store the password for
     * @param secure Whether to store the password in the secure storage
     */
    public void setDevicePassword(String password, ILaunchConfiguration launchConfiguration, boolean secure);

    /**
     * A registry which keeps track of what device passwords have been entered for which launch configurations
     */
    static class Impl implements IDevicePasswordRegistry
    {
        /** A map containing the passwords set for each launch configuration during the current session */
        private Map<String, String> devicePasswords = new HashMap<String, String>();

        /**
         * Reads the password kept in the secure storage for the specified launch configuration, or null if none.
         */
        private String getStoredDevicePassword(ILaunchConfiguration launchConfiguration)
        {
            // Returns null when the node has no password entry; a StorageException on read is also
            // reported as no stored password.
            String result = null;

            ISecurePreferences root = SecurePreferencesFactory.getDefault();
            // The node path is the prefix plus the launch configuration name. For example, a
            // configuration named "MyApp" maps to
            // "/bbt/flashbuilder4/launching/devicePassword/MyApp".
            ISecurePreferences node = root.node(DEVICE_PASSWORD_NODE_PREFIX + getLaunchConfigurationId(launchConfiguration));

            if (node != null)
            {
                String password = null;

                try
                {
                    password = node.get(DEVICE_PASSWORD_NODE_KEY, null);
                }
                catch (StorageException e)
                {
                }

                if (password != null)
                    result = password;
            }

            return result;
        }

        /*
         * @see com.alrarix.tools.bbt.internal.ui.preferences.IDevicePasswordRegistry#isDevicePasswordStored(org.eclipse.debug.core.ILaunchConfiguration )
         */
        public boolean isDevicePasswordStored(ILaunchConfiguration launchConfiguration)
        {
            // Looks only at secure storage. A password kept only in the session map, from
            // setDevicePassword with secure false, does not count as stored.
            if (getStoredDevicePassword(launchConfiguration) != null)
                return true;
            else
                return false;
        }

        /*
         * @see com.alrarix.tools.bbt.internal.ui.preferences.IDevicePasswordRegistry#getDevicePassword(org.eclipse.debug.core.ILaunchConfiguration)
         */
        public String getDevicePassword(ILaunchConfiguration launchConfiguration)
        {
            // The session map is checked first, so a password entered this session wins over an
            // older one in secure storage.
            String result = devicePasswords.get(getLaunchConfigurationId(launchConfiguration));
            if (result == null)
                result = getStoredDevicePassword(launchConfiguration);
            return result;
        }

        /*
         * @see com.alrarix.tools.bbt.internal.ui.preferences.IDevicePasswordRegistry#setDevicePassword(java.lang.String, org.eclipse.debug.core.ILaunchConfiguration, boolean)
         */
        public void setDevicePassword(String password, ILaunchConfiguration launchConfiguration, boolean store)
        {
            // The session map is updated whatever the store flag is. The password is then returned
            // for the rest of the session even when it is not saved.
            devicePasswords.put(getLaunchConfigurationId(launchConfiguration), password);

            ISecurePreferences root = SecurePreferencesFactory.getDefault();
            ISecurePreferences node = root.node(DEVICE_PASSWORD_NODE_PREFIX + getLaunchConfigurationId(launchConfiguration));

            try
            {
                if (store)
                {
                    // The third argument asks secure storage to encrypt the value.
                    node.put(DEVICE_PASSWORD_NODE_KEY, password, true);
                }
                else
                {
                    // Writing null replaces any earlier saved value, so choosing not to save also
                    // forgets a password saved before.
                    node.put(DEVICE_PASSWORD_NODE_KEY, null, false);
                }
                // Flushing writes the change to disk now instead of leaving it only in memory.
                root.flush();
            }
            catch (StorageException e)
            {
            }
            catch (IOException e)
            {
            }
        }

        /**
         * Returns an unique ID associated with the specified launch configuration.
         * 
         * @param launchConfiguration The launch configuration for which the ID should be returned. 
         * @return The unique ID associated with the specified launch configuration.
         */
        private String getLaunchConfigurationId(ILaunchConfiguration launchConfiguration)
        {
        	// The name is the identity, so renaming a launch configuration loses its session and
        	// stored password.
        	return launchConfiguration.getName();
        }

		/**
		 * Only secure storage is cleared. A session map entry for the same name is kept, so
		 * getDevicePassword can still return it until the registry is discarded.
		 */
		public void clearStoredDevicePassword(String launchConfigurationName) 
		{
			ISecurePreferences root = SecurePreferencesFactory.getDefault();
            ISecurePreferences node = root.node(DEVICE_PASSWORD_NODE_PREFIX + launchConfigurationName);

            try
            {
                {
                    // A null value clears the stored password, the same way setDevicePassword does
                    // when store is false.
                    node.put(DEVICE_PASSWORD_NODE_KEY, null, false);
                }
                root.flush();
            }
            catch (StorageException e)
            {
            }
            catch (IOException e)
            {
            }        	
		}
    }

    /**
     * The singleton instance of IDevicePasswordRegistry.Impl
     */
    public static IDevicePasswordRegistry INSTANCE = new IDevicePasswordRegistry.Impl();
}
