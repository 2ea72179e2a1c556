package com.alrarix.tools.ide.systembuilder.model.build;

/**
 * An inline file is one for which the file content is specified as part of the
 * build.
 */
public interface InlineFile extends File {

	/**
	 * Contents is feature 8, the first after File's eight features.
	 */
	String getContents();

	void setContents(String newContents);

} // InlineFile
