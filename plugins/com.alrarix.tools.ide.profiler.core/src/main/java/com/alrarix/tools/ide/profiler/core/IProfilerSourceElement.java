/*
 * Adds a source file path and a line number to a component element.
 */
package com.alrarix.tools.ide.profiler.core;

import org.eclipse.core.runtime.IPath;

public interface IProfilerSourceElement extends IProfilerComponentElement {
	public IPath getSourceFile();
	public int getSourceLine();
}
