/*
 * Presents a BasicBlock as a coverage element under a line, reading the count and executed state
 * live from that block and the line number from the parent line.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import com.alrarix.tools.ide.coverage.core.model.ICoverageBlock;
import com.alrarix.tools.ide.coverage.core.model.ICoverageLine;
import com.alrarix.tools.ide.coverage.internal.core.model.CoverageElement;

import java.math.BigInteger;

public class CoverageBlock  extends CoverageElement implements ICoverageBlock {
	
	private final BasicBlock block;

	public CoverageBlock( ICoverageLine parent, BasicBlock block ) {
		super( parent, "Block@" + parent.getName() ); //$NON-NLS-1$
		this.block = block; 
	}

	public BigInteger getExeCount() {
		return block.getExeCount();
	}

	public boolean hasBeenExecuted() {
		return block.hasBeenExecuted();
	}

	public int getLineNumber() {
		return ((ICoverageLine)getParent()).getLineNumber();
	}

	public int getCharStart() {
		// Both character bounds are reported as -1, as no column range is stored for a block.
		return -1;
	}

	public int getCharEnd() {
		return -1;
	}
}
