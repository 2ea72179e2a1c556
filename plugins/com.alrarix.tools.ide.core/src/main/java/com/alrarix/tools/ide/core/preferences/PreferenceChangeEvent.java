package com.alrarix.tools.ide.core.preferences;

import java.util.EventObject;

import org.eclipse.core.resources.IProject;

/**
 * A change of one preference of a {@link PreferenceManager}. The values are converted the way the
 * manager's {@code get} converts them; {@code null} means not set.
 */
public class PreferenceChangeEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final IProject project;
	private final String key;
	private final Object oldValue;
	private final Object newValue;

	public PreferenceChangeEvent(PreferenceManager source, IProject project, String key, Object oldValue, Object newValue) {
		super(source);
		this.project = project;
		this.key = key;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	@Override
	public PreferenceManager getSource() {
		return (PreferenceManager) super.getSource();
	}

	/** The project the listener was registered for, or {@code null} for the workspace. */
	public IProject getProject() {
		return project;
	}

	public String getKey() {
		return key;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}
}
