package com.alrarix.tools.ide.systembuilder.model.build;

import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import org.eclipse.emf.common.util.EList;

/**
 * The BuildModel is the root object (the top of the containment tree)
 */
public interface BuildModel extends BuildContainer {

	EList<File> getFile();

	/**
	 * Only getFile is a modeled feature; getFiles and getScripts have no feature IDs.
	 */
	EList<File> getFiles(Path targetPath);

    EList<File> getScripts();
} // BuildModel
