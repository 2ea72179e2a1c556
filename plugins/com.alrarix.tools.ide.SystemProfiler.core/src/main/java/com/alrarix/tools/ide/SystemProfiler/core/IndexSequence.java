package com.alrarix.tools.ide.SystemProfiler.core;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Maintain a sequence of indexes in the form of blocks.
 * The requirement is that the the values being inserted are in increasing order
 * this implies that the blocks will also be orderer 
 * higher indexes will contain higher values.
 * Each "block" can have up to a maximum of MAX_BLOCK_FILL elements
 * each of which can hold a 32bit signed value, and is added to a base value of 64 bits
 * 
 *
 */
public class IndexSequence {
	/**
	 * Values are stored as int offsets from fBaseValue. fRefIndex is the position in the whole
	 * sequence of this block's first value.
	 */
	static final class IndexBlock {
		static final int MAX_BLOCK_FILL = 0x01000;
		/**
		 * Unused slots hold this value so a binary search over the whole array stays sorted.
		 * Offsets must stay below it: with base 1000, 1000 + Integer.MAX_VALUE is refused.
		 */
		static final long FILL_VALUE = Integer.MAX_VALUE; 
		long fRefIndex;
		long fBaseValue;
		int [] fValueArray;
		int fValueCount;		
		
		public IndexBlock(long baseIndex, long refIndex) {
			fRefIndex = refIndex;
			fBaseValue = baseIndex;
			fValueArray = new int[0];
			fValueCount = 0;
		}
		
		public boolean canAdd(long value) {
			if (fValueCount >= MAX_BLOCK_FILL) {
				return false;
			}
			if (value < fBaseValue) {
				return false;
			}
			if ((value-fBaseValue) >= FILL_VALUE) {
				return false;
			}
			return true;
		}
		public int size() {
			return fValueCount;
		}
		public long getBaseIndex() {
			return fBaseValue;
		}		
		
		public long getReferenceIndex() {
			return fRefIndex;
		}		
		
		public boolean add(long value) {
			if (!canAdd(value)) {
				return false;
			}
			int normalizedValue = (int)(value - fBaseValue);
			if (fValueCount >= fValueArray.length) {
				// The array grows by about 1.5 and is capped at MAX_BLOCK_FILL: lengths go 0, 1,
				// 3, 6, 10, and so on, up to 4096.
				int nlen = Math.min(((fValueArray.length + 1) * 3) / 2, MAX_BLOCK_FILL);
				int [] nArray = new int [nlen];
				// since we access the array from the front, we can pre-fill the higher index elements
				Arrays.fill(nArray,  fValueArray.length, nArray.length, (int)FILL_VALUE);
				System.arraycopy(fValueArray, 0, nArray, 0, fValueArray.length);
				fValueArray = nArray;
			}
			fValueArray[fValueCount] = normalizedValue;
			fValueCount++;
			return true;
		}
		public long get(int index) {
			if (index >= fValueCount) {
				throw new IndexOutOfBoundsException("Get " + index + " out of " + fValueCount + "events");
			}
			return fBaseValue + fValueArray[index];
		}
		
		/**
		 * Searches the padded array too; padding exceeds every stored offset, so a miss returns an
		 * insertion point inside the filled part.
		 */
		public int search(long value) {
			if (value < fBaseValue) {
				return -1;
			}
			int normalizedValue = (int) (value - fBaseValue);
			return Arrays.binarySearch(fValueArray, normalizedValue);
		}		
		
	}
	
	long fInsertCount = 0;
	ArrayList fIndexBlockList = new ArrayList(0);
	IndexBlock fInsertBlock = null;
	IndexBlock fLastExtractBlock = null;

	public long size() {
		return fInsertCount;
	}

	/**
	 * Values must arrive in non-decreasing order. A value the current block cannot take starts a
	 * new block based at that value.
	 */
	public void add(long value) {
		if (fInsertBlock == null) {
			fInsertBlock = new IndexBlock(value, fInsertCount);
			fIndexBlockList.add(fInsertBlock);
		}
		else if (!fInsertBlock.canAdd(value)) {
			// block has no space left. so create another block, and add it to the list of blocks
			fInsertBlock = new IndexBlock(value, fInsertCount);
			fIndexBlockList.add(fInsertBlock);
		}

		fInsertBlock.add(value);
		fInsertCount++;
	}

	private final boolean containsValue(IndexBlock block, long value) {
		long baseValue = block.getBaseIndex();
		long lastValue = block.get(block.size()-1);
		if (baseValue <= value && value <= lastValue) {
			return true;
		}
		return false;
	}
	
	private final boolean containsIndex(IndexBlock block, long index) {
		long refIndex = block.getReferenceIndex();
		if (refIndex <= index && index < (refIndex + block.size())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Tries the last block used, then the first and last blocks, then bisects the block list by
	 * reference index.
	 */
	public long get(long index) {
		if (index >= fInsertCount || index < 0) {
			throw new IndexOutOfBoundsException("Attempt to get " + index + " out of max " + fInsertCount);
		}
		
		if (fLastExtractBlock != null) {
			if (containsIndex(fLastExtractBlock, index)) {
				return fLastExtractBlock.get((int)(index - fLastExtractBlock.getReferenceIndex()));
			}
		}
		int startIndex = 0; 
		fLastExtractBlock = (IndexBlock) fIndexBlockList.get(startIndex);
		if (containsIndex(fLastExtractBlock, index)) {
			return fLastExtractBlock.get((int)(index - fLastExtractBlock.getReferenceIndex()));
		}
		int endIndex = fIndexBlockList.size() - 1;
		fLastExtractBlock = (IndexBlock) fIndexBlockList.get(endIndex);
		if (containsIndex(fLastExtractBlock, index)) {
			return fLastExtractBlock.get((int)(index - fLastExtractBlock.getReferenceIndex()));
		}
		while (true) {
			int midIndex = (startIndex + endIndex) / 2;
			if (midIndex == startIndex || midIndex == endIndex) {
				throw new IndexOutOfBoundsException("Hmm, can't find matching index for " + index);

			}

			fLastExtractBlock = (IndexBlock) fIndexBlockList.get(midIndex);
			if (containsIndex(fLastExtractBlock, index)) {
				return fLastExtractBlock.get((int)(index - fLastExtractBlock.getReferenceIndex()));
			}
			// check if index is in the top range, or the bottom range
			if (index > fLastExtractBlock.getReferenceIndex() ) {
				startIndex = midIndex;
			}
			else {
				endIndex = midIndex;
			}
		}
	}

	/**
	 * On a hit this gives ref + subIndex. On a miss, subIndex is -(ip)-1, so the result is
	 * -(ref+ip)-1, the whole-sequence encoding: ref 4096 and ip 3 give -4100.
	 */
	protected long getValueIndex(IndexBlock block, long value)
	{
		long index = block.getReferenceIndex();
		long subIndex = block.search(value);
		if (subIndex < 0) {
			// subIndex = (-insertionPoint -1), so negate the reference index
			// to produce the insertion point in the whole sequence
			index *= -1;
		}
		return index + subIndex;		
	}
	
	/**
	 * Returns the index of value, or -(insertion point)-1 like Arrays.binarySearch. A value below
	 * the first gives -1 and one above the last gives -(size)-1.
	 */
	public long search(long value) {
		if (fIndexBlockList.isEmpty()) {
			return -1;
		}
		int startIndex = 0; 
		IndexBlock block = (IndexBlock) fIndexBlockList.get(startIndex);
		if (containsValue(block, value)) {
			return getValueIndex(block, value);
		}
		if (value < block.getBaseIndex()) {
			return -1;
		}

		int endIndex = fIndexBlockList.size() - 1;
		block = (IndexBlock) fIndexBlockList.get(endIndex);
		if (containsValue(block, value)) {
			return getValueIndex(block, value);
		}
		if (value > block.get(block.size() - 1)) {
			return -1 * fInsertCount -1;
		}
		while (true) {
			int midIndex = (startIndex + endIndex) / 2;
			if (midIndex == startIndex || midIndex == endIndex) {
				// The value falls between two blocks, so it would go right after the start block:
				// -(ref + count)-1.
				return -1 * (((IndexBlock) fIndexBlockList.get(startIndex)).fRefIndex +
						((IndexBlock) fIndexBlockList.get(startIndex)).fValueCount + 1);
			}

			block = (IndexBlock) fIndexBlockList.get(midIndex);
			if (containsValue(block, value)) {
				return getValueIndex(block, value);
			}
			if (value < block.getBaseIndex()) {
				endIndex = midIndex;
			}
			else {
				startIndex = midIndex;
			}
		}
	}

}
