package com.alrarix.tools.ide.systembuilder.model.system;

import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import org.eclipse.emf.common.util.EList;

/**
 * Typed on File; its attribute entries are AttributePattern objects.
 */
public interface FilePattern extends Pattern<File> {
	Path getPath();

	void setPath(Path value);

	EList<AttributePattern> getAttribute();
}
