package com.alrarix.tools.ide.core.preferences;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableSet;
import com.alrarix.tools.ide.core.QNXIdePlugin;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * The preferences of one qualifier (plug-in), read and written as typed values. A value is looked
 * up in the project scope (when a project is given), then the workspace (instance) scope, then the
 * defaults. Values are written to the project scope, or to the workspace scope when the project is
 * {@code null}. Subclasses convert the stored strings to and from other types.
 */
public class PreferenceManager {

	private final String qualifier;

	private final List<Registration> registrations = new CopyOnWriteArrayList<Registration>();

	public PreferenceManager(String qualifier) {
		this.qualifier = qualifier;
	}

	/** Returns the node that holds the default values, for preference initializers. */
	public Preferences getDefaults() {
		return DefaultScope.INSTANCE.getNode(qualifier);
	}

	public Object get(String key) {
		return get(key, null);
	}

	public Object get(String key, IProject project) {
		final String value = getString(key, project);
		return value == null ? null : convertFromString(key, value);
	}

	public String getString(String key) {
		return getString(key, null);
	}

	public String getString(String key, IProject project) {
		return Platform.getPreferencesService().get(key, null, getLookup(project));
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, null);
	}

	public boolean getBoolean(String key, IProject project) {
		return Boolean.parseBoolean(getString(key, project));
	}

	public void put(String key, Object value) {
		put(key, value, null);
	}

	/**
	 * Stores the value in the project's scope, or the workspace scope for a {@code null} project.
	 * A value equal to the one the scope would inherit is removed from the scope instead.
	 */
	public void put(String key, Object value, IProject project) {
		final String string = value == null ? null : convertToString(key, value);
		final Preferences[] lookup = getLookup(project);
		final String inherited = Platform.getPreferencesService().get(key, null, Arrays.copyOfRange(lookup, 1, lookup.length));
		final IEclipsePreferences node = getNode(project);
		if (string == null || string.equals(inherited)) {
			node.remove(key);
		} else {
			node.put(key, string);
		}
	}

	/** Whether the project's (or the workspace's) scope has no value of its own for the key. */
	public boolean isDefault(String key, IProject project) {
		return getNode(project).get(key, null) == null;
	}

	public void revertToDefault(String key, IProject project) {
		getNode(project).remove(key);
	}

	public void save(IProject project) {
		try {
			getNode(project).flush();
		} catch (BackingStoreException e) {
			QNXIdePlugin.log(e);
		}
	}

	/**
	 * Registers a listener for changes of the given keys (of every key when none is given) in the
	 * project's and the workspace's scopes.
	 */
	public void addListener(IProject project, IPreferenceListener listener, String... keys) {
		final Registration registration = new Registration(project, listener, ImmutableSet.copyOf(keys));
		if (!registrations.contains(registration)) {
			registrations.add(registration);
			for (IEclipsePreferences node : getListenedNodes(project)) {
				node.addPreferenceChangeListener(registration);
			}
		}
	}

	public void removeListener(IProject project, IPreferenceListener listener, String... keys) {
		final Registration registration = new Registration(project, listener, ImmutableSet.copyOf(keys));
		for (Registration next : registrations) {
			if (next.equals(registration)) {
				registrations.remove(next);
				for (IEclipsePreferences node : getListenedNodes(project)) {
					node.removePreferenceChangeListener(next);
				}
			}
		}
	}

	/** Converts a stored string to the value {@link #get(String, IProject)} returns. */
	protected Object convertFromString(String key, String preferenceValue) {
		return preferenceValue;
	}

	/** Converts a value given to {@link #put(String, Object, IProject)} to the stored string. */
	protected String convertToString(String key, Object value) {
		return String.valueOf(value);
	}

	protected IEclipsePreferences getNode(IProject project) {
		return project == null ? InstanceScope.INSTANCE.getNode(qualifier) : new ProjectScope(project).getNode(qualifier);
	}

	private Preferences[] getLookup(IProject project) {
		final Preferences instance = InstanceScope.INSTANCE.getNode(qualifier);
		return project == null ? new Preferences[] { instance, getDefaults() }
				: new Preferences[] { getNode(project), instance, getDefaults() };
	}

	private IEclipsePreferences[] getListenedNodes(IProject project) {
		final IEclipsePreferences instance = InstanceScope.INSTANCE.getNode(qualifier);
		return project == null ? new IEclipsePreferences[] { instance } : new IEclipsePreferences[] { getNode(project), instance };
	}

	/** One listener registration: forwards the platform's change events of its keys. */
	private final class Registration implements IEclipsePreferences.IPreferenceChangeListener {
		private final IProject project;
		private final IPreferenceListener listener;
		private final Set<String> keys;

		Registration(IProject project, IPreferenceListener listener, Set<String> keys) {
			this.project = project;
			this.listener = listener;
			this.keys = keys;
		}

		@Override
		public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
			final String key = event.getKey();
			if (keys.isEmpty() || keys.contains(key)) {
				listener.preferenceChanged(new PreferenceChangeEvent(PreferenceManager.this, project, key,
						convert(key, event.getOldValue()), convert(key, event.getNewValue())));
			}
		}

		private Object convert(String key, Object value) {
			return value == null ? null : convertFromString(key, value.toString());
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(project, listener, keys);
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Registration)) {
				return false;
			}
			final Registration other = (Registration) obj;
			return Objects.equal(project, other.project) && listener == other.listener && keys.equals(other.keys);
		}
	}
}
