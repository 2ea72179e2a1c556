package com.alrarix.tools.ide.systembuilder.model.build;

import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

/**
 * This is the common type for the files of the build. A file has a target
 * path, a container, and attributes.
 */
public interface File extends Attributed, BuildEntry {

	Path getTargetPath();

	void setTargetPath(Path newTargetPath);

	boolean isScript();

	void setScript(boolean newScript);

	/**
	 * No setter is declared for inline or implicit target path; both are read-only through this
	 * interface.
	 */
	boolean isInline();

	BootScript getBootScript();

	void setBootScript(BootScript newBootScript);

	Path getImplicitTargetPath();

} // File
