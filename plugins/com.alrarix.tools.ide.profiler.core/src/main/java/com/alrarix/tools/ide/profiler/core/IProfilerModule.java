/*
 * View of one module: its file path, its function samples and a total histogram count.
 */
package com.alrarix.tools.ide.profiler.core;

import org.eclipse.core.runtime.IPath;

public interface IProfilerModule extends IProfilerComponentElement {
	public IProfilerFunctionSample[] getFunctionHistogram();
	public IPath getFile();
	public int getHistCount();
}
