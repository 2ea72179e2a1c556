/*
 * One histogram sample: an address, its function name, and total and incremental hit counts, with
 * source file and line inherited.
 */
package com.alrarix.tools.ide.profiler.core;

import org.eclipse.cdt.core.IAddress;

public interface IProfilerSample extends IProfilerSourceElement {

	public IAddress getAddress();

	public int getIncrementalHistCount();

	public int getHistCount();

	public String getFunctionName();

}
