package com.alrarix.tools.ide.project.ui.model;

import java.net.URL;

/**
 * A project template of the projectTemplates extension point.
 */
public interface IProjectTemplate {

	/**
	 * @return the file of that path in the template's folder, or null when it has none
	 */
	URL getResource(String path);
}
