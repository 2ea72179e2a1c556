package com.alrarix.tools.ide.systembuilder.model.system.util;

import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import java.util.List;

/**
 * Provides search paths specific to an element for a model.
 */
public interface SearchPathProvider {

	/**
	 * Returns the search paths for this provider.
	 * 
	 * @return the search paths for this provider.
	 */
	public List<Path> getSearchPaths();
	
}
