/*
 * Records which basic blocks belong to each source line of a function, along with the lowest and
 * highest line seen. associate fetches a block through getBlock and appends it to that line's list
 * in a sorted map, widening the start and end bounds as it goes. getBlock here returns null, so
 * associate stores null entries unless a subclass provides real blocks.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import com.alrarix.tools.ide.coverage.core.model.ICoverageFunctionInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * Base for version specific implementations (see subclasses).
 * Contains common functionality. Provides information about
 * a function that has been instrumented for coverage.
 */
public class CoverageFunctionInfo implements ICoverageFunctionInfo {
	/**
	 * Shared empty result for lines without blocks, so callers get an array instead of null.
	 */
	protected static final BasicBlock[] EMPTY_BLOCKS = new BasicBlock[0];
	
	protected final String name;
	protected final String sourcePath;
	
	/**
	 * Integer line number mapped to a List of blocks; keys stay sorted ascending.
	 */
	protected final TreeMap fLineMap = new TreeMap();
	
	/**
	 * -1 means no line has been associated yet; the first associate call replaces it.
	 */
	protected int fStartLineNumber = -1;
	protected int fEndLineNumber = -1;
	
	public CoverageFunctionInfo(String name, String sourcePath) { 
		this.name = name;
		this.sourcePath = sourcePath;
	} 
	
	@Override
	public BasicBlock getBlock(int index) {
		return null;
	}

	@Override
	public BasicBlock[] getBlocks() {	
		return null;
	}


	@Override
	public BasicBlock[] getBlocksForLine(int lineNum) {
		// Lookup uses a boxed key, so associate(12, 0) followed by getBlocksForLine(12) yields a
		// one-element array.
		final List blockList = (List)fLineMap.get(new Integer(lineNum)); 
		if ( blockList == null )
			return EMPTY_BLOCKS;
		
		return (BasicBlock[])blockList.toArray( new BasicBlock[blockList.size()]);
	}
	
	/**
	 * @see ICoverageFunctionInfo#getEndLineNumber()
	 */
	@Override
	public int getEndLineNumber() {
		return fEndLineNumber;
	}

	/**
	 * @see ICoverageFunctionInfo#getLineNumbers()
	 */
	@Override
	public int[] getLineNumbers() {
		final Set lines = fLineMap.keySet();
		int [] lineNums = new int[lines.size()];
		int idx = 0;
		for ( Iterator iterator = lines.iterator();iterator.hasNext();){
			Number lineNum = (Number)iterator.next();
			lineNums[idx++] = lineNum.intValue();
		}
		return lineNums;
	}
	
	/**
	 * @see ICoverageFunctionInfo#getName()
	 */	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getNumLines() {
		// Counts distinct lines, not blocks.
		return fLineMap.size();
	}
	
	/**
	 * @see ICoverageFunctionInfo#getSource()
	 */
	@Override
	public String getSource() {
		return sourcePath;
	}
	/**
	 * @see ICoverageFunctionInfo#getStartLineNumber()
	 */
	@Override
	public int getStartLineNumber() {
		return fStartLineNumber;
	}
	
	@Override
	public void associate(int lineNum, int blockNum) {
		List blockList = (List)this.fLineMap.get(new Integer(lineNum));
		if (blockList == null) {
			blockList = new ArrayList();
			this.fLineMap.put(new Integer(lineNum), blockList);
		}
		
		// Repeating associate with the same pair adds the block a second time.
		blockList.add(getBlock(blockNum)); 
		
		if ((fStartLineNumber == -1) || (lineNum < fStartLineNumber)) {
			fStartLineNumber = lineNum;
		}

		if ((fEndLineNumber == -1) || (lineNum > fEndLineNumber)) {
			fEndLineNumber = lineNum;
		}
	}
}
