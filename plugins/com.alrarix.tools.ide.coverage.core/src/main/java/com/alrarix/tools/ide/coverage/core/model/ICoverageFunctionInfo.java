/*
 * Describes a function by name, source, line span and line numbers, and holds BasicBlocks that can
 * be fetched by index, by line or all at once, with associate tying a line number to a block
 * index.
 */
package com.alrarix.tools.ide.coverage.core.model;

import com.alrarix.tools.ide.coverage.internal.core.gcc.BasicBlock;

public interface ICoverageFunctionInfo {
	public String getName();
	public String getSource();
	
	public int getStartLineNumber();
	public int getEndLineNumber();
	
	public int[] getLineNumbers();
	public int getNumLines();
	
	public void associate( int lineNumber, int blockIndex );
	
	public BasicBlock getBlock( int blockNumber );
	public BasicBlock[] getBlocksForLine( int lineNumber );
	public BasicBlock[] getBlocks();
}
