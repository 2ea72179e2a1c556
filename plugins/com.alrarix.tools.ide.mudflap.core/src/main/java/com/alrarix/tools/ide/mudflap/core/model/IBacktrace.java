/*
 * Describes a captured call stack: its kind, thread, timestamp, program counter, ordered frames
 * and source location.
 */
package com.alrarix.tools.ide.mudflap.core.model;

public interface IBacktrace extends ISourceLocation {
	static int KIND_ALLOC = 1;
	static int KIND_DEALLOC = 2;
	static int KIND_VIOLATION = 3;

	int getKind();
	String getThreadName();
	double getTimestamp();
	long getPc();
	IBacktraceFrame[] getFrames();

}
