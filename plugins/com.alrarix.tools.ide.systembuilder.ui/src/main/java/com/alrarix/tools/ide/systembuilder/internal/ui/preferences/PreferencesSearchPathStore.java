package com.alrarix.tools.ide.systembuilder.internal.ui.preferences;

import com.alrarix.tools.ide.systembuilder.internal.core.preferences.CorePreferences;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import java.util.List;

import org.eclipse.core.resources.IProject;

/**
* Basic search path store (model) that delegates to
* the preference services.
*/
public class PreferencesSearchPathStore implements SearchPathPreferencesBlock.ISearchPathStore {
	/**
	 * A null project selects the workspace preferences in every CorePreferences call.
	 */
	private final IProject project;
	
	/**
	 * Initializes me.
	 * 
	 * @param project the project to which my search paths are attached, or
	 * 		<code>null</code> for the workspace
	 */
	public PreferencesSearchPathStore( IProject project ) {
		super();
		
		this.project = project;
	}
	
	@Override
	public boolean isDefaultSearchPaths() {
		return CorePreferences.isDefaultSearchPaths(project);
	}
	
	@Override
	public List<Path> getSearchPaths() {
		return CorePreferences.getSearchPaths(project);
	}
	
	@Override
	public List<Path> getDefaultSearchPaths() {
		// Defaults are the workspace's current search paths, so a project reverted to defaults
		// shows what it inherits.
		return CorePreferences.getSearchPaths(null);
	}
	
	@Override
	public void setSearchPaths(List<Path> searchPaths) {
		CorePreferences.setSearchPaths(project, searchPaths);
	}
	
	@Override
	public void revert() {
		CorePreferences.revertSearchPaths(project);
	}
	
	@Override
	public void save() {
		// The setters change preference values; this call saves them for the project, or for the
		// workspace when null.
		CorePreferences.save(project);
	}
}
