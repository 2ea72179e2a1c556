/*
 * Presents a BasicBlock as a coverage element under a line. The count and execution state come
 * from the block, and the line number and resource come from the parent line.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import com.alrarix.tools.ide.coverage.core.model.ICoverageBlock;
import com.alrarix.tools.ide.coverage.core.model.ICoverageLine;
import com.alrarix.tools.ide.coverage.internal.core.model.CoverageElement;

import java.math.BigInteger;

import org.eclipse.core.resources.IResource;

public class CoverageBlock extends CoverageElement implements ICoverageBlock {

	private final BasicBlock block;
	
	public CoverageBlock(ICoverageLine parent, BasicBlock block){
		super(parent, "Block@" + parent.getName());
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

	/**
	 * Blocks carry no character range, so start and end are both -1.
	 */
	public int getCharStart() {
		return -1;
	}

	public int getCharEnd() {
		return -1;
	}

	public IResource getResource() {
		return getParent().getResource();
	}
}
