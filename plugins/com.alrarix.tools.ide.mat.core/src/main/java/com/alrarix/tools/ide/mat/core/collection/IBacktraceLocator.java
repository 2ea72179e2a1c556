/*
 * Ties a pointer to its recorded backtrace frames, the trap function and a backtrace id.
 */
package com.alrarix.tools.ide.mat.core.collection;

import java.math.BigInteger;

public interface IBacktraceLocator {
	public BigInteger getPointer();
	public IBacktrace[] getBacktraces();
	public String getTrapFunction();
	public long getBacktraceId();
}
