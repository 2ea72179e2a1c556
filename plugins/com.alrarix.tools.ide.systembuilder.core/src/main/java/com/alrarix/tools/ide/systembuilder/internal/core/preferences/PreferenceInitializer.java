/*
 * Fills the core plug-in's default preference node with the search paths, auto-adding of required
 * libraries turned on, and "/lib" as the place for auto-added libraries.
 */
package com.alrarix.tools.ide.systembuilder.internal.core.preferences;

import com.alrarix.tools.ide.systembuilder.core.util.PathUtil;
import com.alrarix.tools.ide.systembuilder.model.system.util.Paths;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.ide.utils.EnvironmentReader;

import java.util.List;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.osgi.service.prefs.Preferences;

/**
 * The Class PreferenceInitializer to set default preference values
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	public void initializeDefaultPreferences() {
		Preferences node = CorePreferences.getDefaults();
		initSearchPaths(node);
		
		node.putBoolean(CorePreferences.AUTO_ADD_REQUIRED_LIBRARIES, true);
		// Stored as raw text; CorePreferences turns it into a target path when it is read.
		node.put(CorePreferences.AUTO_ADDED_LIBRARIES_PATH, "/lib"); //$NON-NLS-1$
	}

	private void initSearchPaths(Preferences node) {
		List<Path> defaultSearchPaths = null;
		String envVal = EnvironmentReader.get("MKIFS_PATH"); //$NON-NLS-1$
		// An empty MKIFS_PATH counts as unset, so the built-in default search path is used
		// instead.
		if(envVal != null && envVal.length() > 0) {
			defaultSearchPaths = PathUtil.parse(envVal, true);
		}
		else {
			defaultSearchPaths = Paths.getDefaultSearchPath();
		}
		// Stored in the PathUtil text form that the search path converter parses back on read.
		node.put(CorePreferences.SEARCH_PATHS, PathUtil.unparse(defaultSearchPaths));
	}

}
