package com.alrarix.tools.ide.coverage.internal.core.gcc;

import com.alrarix.tools.ide.coverage.core.model.ICoverageBlock;
import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFunction;
import com.alrarix.tools.ide.coverage.core.model.ICoverageLine;
import com.alrarix.tools.ide.coverage.internal.core.model.CoverageElement;

/**
 * Representation of a source line of a function that has been instrumented for coverage.
 * 
 */
public class CoverageLine extends CoverageElement implements ICoverageLine {
	
	/**
	 * Wrappers are created on the first getBlocks call and then reused, one per BasicBlock, in the
	 * same order.
	 */
	private ICoverageBlock[] fblocks;
	private final BasicBlock[] fGCCBlocks;
	private final int lineNumber;

	public CoverageLine(ICoverageFunction parent,int lineNum, BasicBlock [] blocks) {
		// The element name is "Line: " followed by the line number.
		super(parent,"Line: "+lineNum);
		lineNumber = lineNum;
		this.fGCCBlocks=blocks;
	}
	
	/**
	 * @see ICoverageLine#getBlocks()
	 */
	@Override
	public ICoverageBlock[] getBlocks() {
		if (fblocks == null){
			fblocks = new ICoverageBlock[fGCCBlocks.length];
			for (int i = 0;i<fGCCBlocks.length;i++){
				fblocks[i] = new CoverageBlock(this,fGCCBlocks[i]);
			}
		}
		return fblocks;
	}
	
	/**
	 * Calculate the coverage for this line
	 * @return the fraction of executed blocks on this line, 0 if none
	 */
	@Override
	public float getCoverage(){
		// Returns the fraction of blocks executed. For example, 2 of 3 gives about 0.667. A line
		// with no blocks returns 0 without dividing, whereas calculateCoverage rates such a line
		// as full.
		int block_hit = 0;
		for ( int j = 0;j<fGCCBlocks.length;j++){
			if (fGCCBlocks[j].hasBeenExecuted())
				block_hit++;
		}
		
		if ( block_hit != 0)
			return  (float) block_hit / fGCCBlocks.length;
		
		return 0;
	}
	
	/**
	 * @see ICoverageLine#getChildren()
	 */
	@Override
	public ICoverageElement[] getChildren() {
		return getBlocks();
	}
	
	
	/**
	 * @see com.alrarix.tools.ide.coverage.core.model.ICoverageElement#getLineNumber()
	 */
	@Override
	public int getLineNumber() {
		return lineNumber;
	}
	/**
	 * @see com.alrarix.tools.ide.coverage.core.model.ICoverageElement#getCharStart()
	 */
	@Override
	public int getCharStart() {
		return -1;
	}
	/**
	 * @see com.alrarix.tools.ide.coverage.core.model.ICoverageElement#getCharEnd()
	 */
	@Override
	public int getCharEnd() {
		return -1;
	}
}
