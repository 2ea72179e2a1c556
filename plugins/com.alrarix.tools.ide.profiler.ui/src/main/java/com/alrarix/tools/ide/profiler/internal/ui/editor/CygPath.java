package com.alrarix.tools.ide.profiler.internal.ui.editor;

import java.io.IOException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Turns a Cygwin path into a host path through the cygpath tool.
 */
class CygPath {

	static IPath getPath(String name) throws IOException {
		org.eclipse.cdt.utils.CygPath cygPath = new org.eclipse.cdt.utils.CygPath();
		try {
			return new Path(cygPath.getFileName(name));
		} finally {
			cygPath.dispose();
		}
	}
}
