/*
 * Read-only view of a call arc: from and self addresses with their function names, plus total and
 * incremental call counts.
 */
package com.alrarix.tools.ide.profiler.core;

import org.eclipse.cdt.core.IAddress;

public interface IProfilerArc extends IProfilerSourceElement {

	public IAddress from();

	public String fromFunctionName();

	public IAddress self();

	public String selfFunctionName();

	public int getCallCount();

	public int getIncrementalCallCount();

}
