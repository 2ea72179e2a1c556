/*
 * Models a directed edge between two basic blocks of a flow graph, holding bit flags and an
 * execution count. The constructor registers the arc as a successor of its source and a
 * predecessor of its destination, so creating an arc links it into both blocks. A count is treated
 * as known only after setExeCount, and reset returns it to zero and unknown, which lets the solver
 * tell measured or derived arcs from open ones.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import java.math.BigInteger;

/**
 * Represents an arc
 */
public class Arc extends GCCCoverageConstants {
	private long flags;

	private final BasicBlock sourceBlock;

	private final BasicBlock destinationBlock;

	private BigInteger exeCount = BigInteger.ZERO;

	private boolean countValid = false;

	protected Arc(BasicBlock source, BasicBlock destination, long flags) {
		this.flags = flags;
		sourceBlock = source;
		destinationBlock = destination;
		sourceBlock.successorAdd(this);
		destinationBlock.predecessorAdd(this);
		// For a fake arc, block 0 as the source marks a non-local return into the destination; any
		// other source becomes a call site whose arc does not return.
		if (isFake()) {
			// If this is a fake structure, make it a non-local arc.
			if (sourceBlock.getIndex() != 0) {
				sourceBlock.setFlag(GCOV_BLOCK_CALL_SITE);
				setFlag(GCOV_ARC_CALL_NON_RETURN);
			} else {
				setFlag(GCOV_ARC_NONLOCAL_RETURN);
				destinationBlock.setFlag(GCOV_BLOCK_NON_LOCAL_RETURN);
			}
		}
	}

	public void setFlag(long flag) {
		flags = flags | flag;
	}

	public BasicBlock getSourceBlock() {
		return sourceBlock;
	}

	public BasicBlock getDestinationBlock() {
		return destinationBlock;
	}

	public void reset() {
		countValid = false;
		exeCount = BigInteger.ZERO;
	}

	public void setExeCount(BigInteger exeCount) {
		countValid = true;
		this.exeCount = exeCount;
	}

	public BigInteger getExeCount() {
		return exeCount;
	}

	public boolean isOnTree() {
		if ((flags & GCOV_ARC_ON_TREE) == GCOV_ARC_ON_TREE) {
			return true;
		}
		return false;
	}

	public boolean isFake() {
		if ((flags & GCOV_ARC_FAKE) == GCOV_ARC_FAKE) {
			return true;
		}
		return false;
	}

	public boolean isFallThrough() {
		if ((flags & GCOV_ARC_FALLTHROUGH) == GCOV_ARC_FALLTHROUGH) {
			return true;
		}
		return false;
	}

	public boolean isCountValid() {
		return countValid;
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("Arc\n\t");
		buffer.append(countValid ? exeCount.toString() : "<inValid Count>");
		buffer.append(" Flags:");
		buffer.append(Long.toHexString(flags));
		buffer.append("\n\t src=");
		buffer.append(sourceBlock.toString());
		buffer.append(" dest=");
		buffer.append(destinationBlock.toString());
		return buffer.toString();
	}
}
