/*
 * Exposes the system builder's settings for each project as typed values, backed by one
 * PreferenceManager for the core plug-in. Preference values are stored as strings. When a key has
 * an entry in PREFERENCE_CONVERTERS, the manager subclass turns stored text into a Path or a list
 * of paths on read and back into text on write; other keys are left to the base manager. Each
 * setting has get, set, is-default and revert calls that pass the key and project straight
 * through, and save persists a project's changes. PreferenceInitializer writes the defaults into
 * the node returned by getDefaults.
 */
package com.alrarix.tools.ide.systembuilder.internal.core.preferences;

import com.google.common.collect.ImmutableMap;
import com.alrarix.tools.ide.core.preferences.IPreferenceListener;
import com.alrarix.tools.ide.core.preferences.PreferenceManager;
import com.alrarix.tools.ide.systembuilder.core.util.PathUtil;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.osgi.service.prefs.Preferences;

/**
 * Manages and provides facility to modify the System Builder preferences.
 */
public class CorePreferences {

	public static final String AUTO_ADD_REQUIRED_LIBRARIES = "autoAddReqdLibs"; //$NON-NLS-1$
	
	public static final String AUTO_ADDED_LIBRARIES_PATH = "autoAddedLibsPath"; //$NON-NLS-1$
	
	public static final String SEARCH_PATHS = "searchPaths"; //$NON-NLS-1$

	/**
	 * Reads the auto-added libraries location as a target path and writes it back with toString.
	 */
	private static final class TargetPathConverter implements IPreferenceValueConverter<Path> {
		
		@Override
		public Path parse(String preferenceValue) {
			return Path.newTargetPath(preferenceValue);
		}

		@Override
		public String unparse(Path value) {
			return value.toString();
		}
	}
	
	/**
	 * Converts the search path list to and from one preference string through PathUtil, so
	 * defaults written in that same text form parse back into paths.
	 */
	private static final class PathListConverter implements IPreferenceValueConverter<List<Path>> {
		
		@Override
		public List<Path> parse(String preferenceValue) {
			return PathUtil.parse(preferenceValue, true);
		}

		@Override
		public String unparse(List<Path> value) {
			return PathUtil.unparse(value);
		}
	}
	
	/**
	 * Only these two keys get custom conversion; AUTO_ADD_REQUIRED_LIBRARIES has no entry, so its
	 * boolean goes through the base manager.
	 */
	private static final Map<String, IPreferenceValueConverter<?>> PREFERENCE_CONVERTERS = ImmutableMap.<String, IPreferenceValueConverter<?>>of(
			SEARCH_PATHS, new PathListConverter(), 
			AUTO_ADDED_LIBRARIES_PATH, new TargetPathConverter());
	
	/**
	 * One shared manager backs every static accessor, so all callers see the same stored values
	 * and registered listeners.
	 */
	private static final PreferenceManager mgr = new MyPreferenceManager();
	
	private static final class MyPreferenceManager extends PreferenceManager {
		
		public MyPreferenceManager() {
			super("com.alrarix.tools.ide.systembuilder.core"); //$NON-NLS-1$
		}
		
		@Override
		protected Object convertFromString(String key, String preferenceValue) {
			// A key with no converter falls back to base conversion, so adding a typed setting
			// needs an entry in the map or its getter's cast would see whatever the base manager
			// returns.
			IPreferenceValueConverter<?> e = PREFERENCE_CONVERTERS.get(key);
			return e != null ? e.parse(preferenceValue) : super.convertFromString(key, preferenceValue);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected String convertToString(String key, Object value) {
			// The cast lets unparse accept an Object; it holds because the typed setters pass a
			// List<Path> for SEARCH_PATHS and a Path for AUTO_ADDED_LIBRARIES_PATH.
			IPreferenceValueConverter<Object> e = (IPreferenceValueConverter<Object>) PREFERENCE_CONVERTERS.get(key);
			return e != null ? e.unparse(value) : super.convertToString(key, value);
		}
	}
	
	/**
	 * Private so the class is used only through its static methods.
	 */
	private CorePreferences() {
		super();
	}
	
	@SuppressWarnings("unchecked")
	public static List<Path> getSearchPaths(IProject project) {
		// The unchecked cast holds because SEARCH_PATHS is registered with PathListConverter.
		return (List<Path>) mgr.get(SEARCH_PATHS, project);
	}

	public static void setSearchPaths(IProject project, List<Path> searchPaths) {
		mgr.put(SEARCH_PATHS, searchPaths, project);
	}

	public static boolean isDefaultSearchPaths(IProject project) {
		return mgr.isDefault(SEARCH_PATHS, project);
	}

	public static void revertSearchPaths(IProject project) {
		mgr.revertToDefault(SEARCH_PATHS, project);
	}

	public static boolean isAutoAddRequiredLibraries(IProject project) {
		return mgr.getBoolean(AUTO_ADD_REQUIRED_LIBRARIES, project);
	}

	public static void setAutoAddRequiredLibraries(IProject project, boolean value) {
		mgr.put(AUTO_ADD_REQUIRED_LIBRARIES, value, project);
	}
	
	public static boolean isDefaultAutoAddRequiredLibraries(IProject project) {
		return mgr.isDefault(AUTO_ADD_REQUIRED_LIBRARIES, project);
	}

	public static void revertAutoAddRequiredLibraries(IProject project) {
		mgr.revertToDefault(AUTO_ADD_REQUIRED_LIBRARIES, project);
	}
	
	public static Path getAutoAddedLibrariesPath(IProject project) {
		return (Path) mgr.get(AUTO_ADDED_LIBRARIES_PATH, project);
	}

	public static void setAutoAddedLibrariesPath(IProject project, Path targetPath) {
		mgr.put(AUTO_ADDED_LIBRARIES_PATH, targetPath, project);
	}
	
	public static boolean isDefaultAutoAddedLibrariesPath(IProject project) {
		return mgr.isDefault(AUTO_ADDED_LIBRARIES_PATH, project);
	}

	public static void revertAutoAddedLibrariesPath(IProject project) {
		mgr.revertToDefault(AUTO_ADDED_LIBRARIES_PATH, project);
	}
	
	public static void save(IProject project) {
		mgr.save(project);
	}

	public static void addListener(IProject project, IPreferenceListener l, String... key) {
		mgr.addListener(project, l, key);
	}

	public static void removeListener(IProject project, IPreferenceListener l, String... key) {
		mgr.removeListener(project, l, key);
	}
	
	/**
	 * Package-private so PreferenceInitializer can fill in the default values.
	 */
	static Preferences getDefaults() {
		return mgr.getDefaults();
	}

	/**
	 * Parse turns stored text into the typed value and unparse turns it back, so a value that is
	 * set and then read passes through both.
	 */
	private interface IPreferenceValueConverter<T> {
		T parse(String preferenceValue);
		String unparse(T value);
	}
}
