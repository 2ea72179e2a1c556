/*
 * Search path page for the workspace or a project, using a search-path block backed by the core
 * preferences.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.preferences;

import org.eclipse.core.resources.IProject;

/**
 * Preference page to declare search path settings for a project.
 */
public class SearchPathPage extends AbstractPreferencePage {
	private static final String PREF_PAGE_ID = "com.alrarix.tools.ide.systembuilder.ui.searchPaths";

	public SearchPathPage() {
		super("Search Paths");
	}

	@Override
	protected String getPageID() {
		return PREF_PAGE_ID;
	}

	@Override
	protected IPreferencesBlock createPreferencesBlock(IProject project) {
		// Not a self block, so the inherited performOk also runs the base page OK after apply.
		return new SearchPathPreferencesBlock(this, project,
				new PreferencesSearchPathStore(project));
	}
}
