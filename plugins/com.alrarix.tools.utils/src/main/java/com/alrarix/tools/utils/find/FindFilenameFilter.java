package com.alrarix.tools.utils.find;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files with exactly the given name.
 */
public class FindFilenameFilter implements FilenameFilter {

	private final String filename;

	public FindFilenameFilter(String filename) {
		this.filename = filename;
	}

	public boolean accept(File dir, String name) {
		return name.equals(filename);
	}
}
