/*
 * Stand-in for CDT's CygPath (CDT is not served): turns Cygwin paths into host paths. On this
 * (non-Windows) host there is no cygpath and paths are already host paths.
 */
package org.eclipse.cdt.utils;

import java.io.IOException;

public class CygPath {
	public CygPath(String command) throws IOException {
	}

	public CygPath() throws IOException {
	}

	public String getFileName(String name) throws IOException {
		return name;
	}

	public void dispose() {
	}
}
