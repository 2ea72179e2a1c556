package com.alrarix.tools.ide.systembuilder.model.system.util;

import com.alrarix.tools.ide.systembuilder.model.system.Element;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

/**
 * Resolves paths.
 */
public interface PathResolver {

	/**
	 * Resolves the path.
	 * <p>
	 * The {@code context} provides access to resources and can be used to query
	 * the {@link SystemModel} attached to the element for attributes supplying special
	 * paths such as the {@code CWD} or {@code PROJECT}.
	 * 
	 * @param path
	 *          the path to resolve
	 * @param context
	 * @return
	 *          the resolved path
	 */
	Path resolve(Path path, Element context);
}
