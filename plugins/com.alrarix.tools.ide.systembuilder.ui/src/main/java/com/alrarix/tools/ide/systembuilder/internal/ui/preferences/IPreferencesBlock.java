package com.alrarix.tools.ide.systembuilder.internal.ui.preferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * <p>
 * Interface of an object to which a preference or property page delegates
 * a compound of controls, either for the workspace or for a project.
 * </p>
 */
public interface IPreferencesBlock {
	/**
	 * Queries the project to which I am associated, if any.
	 * 
	 * @return my project (or <code>null</code> for workspace preferences)
	 */
	IProject getProject();
	
	/**
	 * Refresh the contents of my UI to display new data (for example, when
	 * my enablement changes).
	 */
	void refresh();
	
	/**
	 * Apply to the services in which my preferences are housed any
	 * mutations to their values that have been made via my UI.
	 */
	boolean apply();
	
	/**
	 * Discard mutations to my preferences' values.
	 */
	boolean revert();
	
	/**
	 * Restores default values. An implementation may call the page's basicPerformDefaults itself;
	 * the page then does not call it again.
	 */
	void revertToDefaults();
	
	/**
	 * Creates my controls under the given parent. The page calls this once, after creating the
	 * block.
	 */
	Control createControl(Composite parent);
	
	/**
	 * Queries whether or not I am enabled.
	 * 
	 * @return whether my settings are enabled
	 */
	boolean isEnabled();
	
	/**
	 * Indicates whether my settings are now enabled.
	 * 
	 * @param enable whether to enable my settings
	 */
	void setEnabled(boolean enable);
}
