/*
 * Holds one flow-graph block: its index, flag bits, execution count and the arcs leaving and
 * entering it. The count starts unset; setExeCount stores it and marks it valid, while reset sets
 * it to zero, marks it invalid, resets every attached arc and reloads the public arc counters from
 * the list sizes.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/** An instance of a BasicBlock contains the flow data of one block.
 * Provides access to the predecessor and successor arcs for this block.
 */
public class BasicBlock extends GCCCoverageConstants {

    private final int            blockIndex;
    private final ArrayList      successorArcs     = new ArrayList(1);
    private final ArrayList      predecessorArcs   = new ArrayList(1);
    /**
     * These public counters are set only by reset, from the arc list sizes, so they lag behind
     * successorAdd and predecessorAdd until reset runs.
     */
    public int                   successor_count;
    public int                   predecessor_count;
    private BigInteger           exeCount;
    private boolean              countValid        = false;
    private long                 flags;

    protected BasicBlock(int _blockIndex, long flags) {
        super();
        blockIndex = _blockIndex;
        this.flags = flags;
    }

    public void setExeCount (final BigInteger i) {
        exeCount    = i;
        countValid  = true;
    }

    public BigInteger getExeCount (){
        return exeCount;
    }

    public boolean hasBeenExecuted (){
        // countValid is tested first, so exeCount is never read while still null before the first
        // setExeCount or reset; a valid count of zero also means not executed.
        if((!countValid) || exeCount.equals( BigInteger.ZERO )) {
            return false;
        }
        return true;
    }

    /**
     * @return true if the counting information is valid
     */
    public boolean isCountValid (){
        return countValid;
    }

    public void reset () {
        successor_count = successorArcs.size();
        predecessor_count = predecessorArcs.size();
        countValid  = false;
        exeCount    = BigInteger.ZERO;
        int s = successorArcs.size();
        for (int i=0; i<s; i++) {
            ((Arc)successorArcs.get(i)).reset();
        }

        int p = predecessorArcs.size();
        for (int i=0; i<p; i++) {
            ((Arc)predecessorArcs.get(i)).reset();
        }
    }

    public void successorAdd (Arc arc) {
        successorArcs.add( arc );
    }

    public void predecessorAdd (Arc arc) {
        predecessorArcs.add( arc );
    }

    public Arc[] getSuccessors(){
    	return (Arc[]) successorArcs.toArray(new Arc[successorArcs.size()]);
    }

    public Arc[] getPredecessors(){
    	return (Arc[]) predecessorArcs.toArray(new Arc[predecessorArcs.size()]);
    }

    /**
     * Unlike getSuccessors, which copies into a new array, this returns the block's own list, so
     * changes made through it alter the block.
     */
    public List getSuccessorsList(){
    	return successorArcs;
    }

    public int getIndex() {
    	return blockIndex;
    }

    public boolean isCallSite () {
        // Every bit of GCOV_BLOCK_CALL_SITE must be set, not just one of them.
        if ( (flags & GCOV_BLOCK_CALL_SITE) == GCOV_BLOCK_CALL_SITE) {
            return true;
        }
        return false;
    }

    public void setFlag (long flag) {
    	// Bits are only ever added; nothing in this class clears a flag.
    	flags |= flag;
    }

    public String toString() {
        return "BasicBlock:"  + blockIndex  + "\n\t" + //$NON-NLS-1$//$NON-NLS-2$
            (countValid?exeCount.toString():"<inValid Count>") + //$NON-NLS-1$
            " Flags:" + Long.toHexString(flags) + "\n\t" + //$NON-NLS-1$//$NON-NLS-2$
            " pred=" + Integer.toString(predecessor_count) + //$NON-NLS-1$
            " suss=" + Integer.toString(successor_count) + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
