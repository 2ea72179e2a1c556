/*
 * One frame of a backtrace: binary, symbol and offset, load address, and its index.
 */
package com.alrarix.tools.ide.mudflap.core.model;

public interface IBacktraceFrame extends ISourceLocation {
	public String getBinary();
	public String getSymbol();
	public long getSymbolOffset();
	public long getLoadAddress();
	public int getFrameIndex();
}
