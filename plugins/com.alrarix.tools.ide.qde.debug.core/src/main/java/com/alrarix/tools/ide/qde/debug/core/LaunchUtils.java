/*
 * Static helpers over launch configurations. The shared-library search list is turned into IPaths,
 * with string-variable substitution applied to text entries. The environment map can be read or
 * updated. Reads try the standard launch-manager attribute first and fall back to the CDT
 * environment-map attribute, while setEnv writes an updated copy to the standard attribute.
 */
package com.alrarix.tools.ide.qde.debug.core;

import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;

public class LaunchUtils {
	
    public static IPath[] getSharedLibraryPaths(ILaunchConfiguration config) throws CoreException {
    	List libs = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_TOOLS_SOLIB_PATH, (List)null);
        return convertSharedLibraryPaths(libs);
    }
    
    /**
     * String entries are substituted, IPath entries are kept as given and other element types are
     * dropped; a null list yields an empty array, not null.
     */
    public static IPath[] convertSharedLibraryPaths(List libs) {
        IPath[] searchPaths= new IPath[0];
    	if (libs != null) {
    		
	    	ArrayList paths = new ArrayList();
	        for (Iterator i = libs.iterator(); i.hasNext();) {
				Object l = i.next();
				if (l instanceof String) {
					paths.add(getResolvedPath((String)l));
				} else if (l instanceof IPath) {
					paths.add(l);
				}
			}
	        searchPaths = (IPath[]) paths.toArray(new IPath[paths.size()]);
        }
        return searchPaths;
    }

	public static IPath getResolvedPath(String stringValue) {
		String string = stringValue;
		try {
			string = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(string);
		} catch (CoreException e) {
			// A failed substitution yields an empty Path instead of an exception, so the list is
			// still converted when one entry cannot be resolved.
			return new Path("");
		}
		return new Path(string);
	}

	
	/**
	 * Adds the given environment variable to the LaunchConfiguration.
	 * 
	 * @param config
	 * @param var
	 * @param value
	 */
	public static void setEnv(ILaunchConfigurationWorkingCopy config, String var, Object value) {
		Map env = getEnvironmentMap(config);
		if (env == null) {
			env = new HashMap();
		} else {
			// The map is cloned before put, so the map the configuration returned is not changed
			// in place; a map that is not a HashMap raises IllegalArgumentException.
			if (env instanceof HashMap) {
				env = (Map) ((HashMap) env).clone();
			} else {
				throw new IllegalArgumentException();
			}
		}
		env.put(var, value);
		// The write always goes to the standard attribute, even when the map was read from the CDT
		// fallback attribute.
		config.setAttribute(ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, env);
	}

	/**
	 * Returns the value of the given variable, if any, or the default value
	 * if the variable is not defined.
	 * 
	 * @param config
	 * @param var
	 * @param defaultValue
	 * @return Object
	 */
	public static Object getEnv(ILaunchConfigurationWorkingCopy config, String var, Object defaultValue) {
		Map env = getEnvironmentMap( config );
		if ( env == null ) return defaultValue;
		
		Object object = env.get( var );
		// A key mapped to null is treated the same as a missing key.
		if ( object == null ) return defaultValue;
		
		return object;
	}
	
	/**
	 * Returns the current map of environment variables
	 * 
	 * @param config
	 * @return Map
	 */
	public static Map getEnvironmentMap(ILaunchConfiguration config) {
		Map env = null;
		try {
			env = config.getAttribute(ILaunchManager.ATTR_ENVIRONMENT_VARIABLES,(Map)null);
		}
		catch (CoreException ce) {}
		// Read errors on either attribute are ignored; null means neither attribute holds a map.
		if (env == null) {
			try {
				env = config.getAttribute("org.eclipse.cdt.launch.ENVIRONMENT_MAP",(Map)null);
			}
			catch (CoreException ce) {}		
		}		
		return env;
	}	

}
