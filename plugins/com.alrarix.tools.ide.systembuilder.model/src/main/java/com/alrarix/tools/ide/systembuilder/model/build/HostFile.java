package com.alrarix.tools.ide.systembuilder.model.build;

import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

/**
 * A file that is taken from a source path on the host.
 */
public interface HostFile extends File {

	Path getSourcePath();

	void setSourcePath(Path newSourcePath);

	/**
	 * Link, fifo, directory and regular file have getters only; no setters are declared.
	 */
	boolean isLink();

	boolean isFifo();

	boolean isDirectory();

	boolean isRegularFile();

} // HostFile
