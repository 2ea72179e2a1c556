package com.alrarix.tools.ide.coverage.core.model;

import java.io.File;

/**
 * A covered source file outside the workspace.
 */
public interface ICoverageExternalFile extends ICoverageElement {

	/**
	 * @return the source file on disk
	 */
	public File getFile();
}
