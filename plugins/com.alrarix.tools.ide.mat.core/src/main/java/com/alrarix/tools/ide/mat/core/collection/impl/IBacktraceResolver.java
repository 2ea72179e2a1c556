/*
 * Resolves a program counter and load address within a binary or library into a Backtrace.
 */
package com.alrarix.tools.ide.mat.core.collection.impl;

import java.math.BigInteger;

public interface IBacktraceResolver {
	void processTerminated();	
	Backtrace getBacktrace(String binPath, String libPath, BigInteger pc, BigInteger loadAddress);
}
