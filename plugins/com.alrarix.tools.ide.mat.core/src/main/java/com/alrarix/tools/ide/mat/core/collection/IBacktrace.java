/*
 * Describes one frame of a recorded backtrace: its address, a relocated address, and the file,
 * function, line and library it maps to.
 */
package com.alrarix.tools.ide.mat.core.collection;

import java.math.BigInteger;

public interface IBacktrace extends Comparable{
	public BigInteger getAddress();
	public BigInteger getRelocAddress();
	public String getFilename();
	public String getFuntionName();
	public int getLineNumber();
	public String getDLLName();	
}
