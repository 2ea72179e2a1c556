package com.alrarix.tools.ide.qde.internal.core;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * The path entry container of a recursive-make project: the include paths and macros its
 * makefiles give the compiler.
 */
public class QDEProjectPathContainer {
	public static final IPath QDE_PROJECT_CONTAINER = new Path("com.alrarix.tools.ide.qde.QDE_PROJECT_CONTAINER"); //$NON-NLS-1$
}
