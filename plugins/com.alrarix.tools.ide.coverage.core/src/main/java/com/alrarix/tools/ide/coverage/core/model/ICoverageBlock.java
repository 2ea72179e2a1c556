/*
 * A line-ranged coverage element reporting its BigInteger execution count and whether it ran.
 */
package com.alrarix.tools.ide.coverage.core.model;

import java.math.BigInteger;

public interface ICoverageBlock extends ICoverageElement, ICoverageLineRange {
	public BigInteger getExeCount();
	public boolean hasBeenExecuted();
}
