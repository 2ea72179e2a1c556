/*
 * Holds one function's ident and checksum, its basic blocks in creation order, and the arc
 * counters that GcovDataInfo.readDataFile fills in. setNumCount gives the expected counter count,
 * which the reader checks against the record length before calling setCounts for indices 0 upward.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import java.math.BigInteger;
import java.util.ArrayList;

public class GcovFunction extends CoverageFunctionInfo
{
    private final long ident;
    private final long checksum;

    private int num_counts;
    private ArrayList counts;
    
    /**
     * List of BasicBlock in which each block's index equals its position, since addBlock passes
     * the current size.
     */
    ArrayList blocks = new ArrayList();

    public GcovFunction(String name, long ident, long checksum, long lineno, String filename)
    {
        super(name, filename);
        this.ident = ident;
        this.checksum = checksum;
    }

    public void addBlock(long flags)
    {
        blocks.add(new BasicBlock(blocks.size(), flags));
    }

    public int getNumBlocks()
    {
        return blocks.size();
    }

    public BasicBlock getBlock(int index)
    {
        // blocks are 0 based for clarity ie. blocks.get(0) = block 0
        return (BasicBlock) blocks.get(index);
    }

    public int getNumCounts()
    {
        return num_counts;
    }

    public void setNumCount(int num_counts)
    {
        this.num_counts = num_counts;
    }


    public long getIdent()
    {
        return ident;
    }

    public long getChecksum()
    {
        return checksum;
    }

    public void setCounts(int i, BigInteger readCounter)
    {
        if (counts == null)
            counts = new ArrayList(num_counts);
        // Inserts at position i, so indices must come in order from 0. The capacity argument only
        // presizes the list.
        counts.add(i, readCounter);
    }

    public BigInteger getCount(int i)
    {
        // Before any counters are set, every index reads as zero.
        if (counts == null)
            return new BigInteger("0");
        return (BigInteger)counts.get(i);
    }

    public BasicBlock[] getBlocks()
    {
        // Returns a new array, so changes to it do not reach the block list.
        return (BasicBlock[])blocks.toArray(new BasicBlock[blocks.size()]);
    }
}
