/*
 * Accumulates call statistics for one caller location and callee pair on one thread: entry count,
 * total, minimum and maximum duration, and first and last entry times. Records form a tree through
 * parent and children, built by mergeRecord, which folds an incoming record into an existing child
 * with the same callee function and caller location instead of adding a duplicate. The closed flag
 * tells a merge whether the incoming record carries a finished duration or a new entry. Equality
 * uses the table id only, while tree merging uses the structural comparison.
 */
package com.alrarix.tools.ide.profiler2.core.db;

import java.util.ArrayList;
import java.util.Iterator;

public class AggrRecord extends PTableItem {

    long firstEnterTime;
    long lastEnterTime;
    Location toLoc;
    // resolved lazily into toLoc by getTo()
    Function to;
    Location from;
    long totalCount;
    long totalDuration;
    /**
     * A value of -1 marks that no duration has been appended yet; appendDuration replaces it with
     * the first duration it sees.
     */
    long min;
    long max;
    int tid;
    int cpu;

    AggrRecord parent;
    private ArrayList<AggrRecord> children;
    /**
     * Transient, so Java serialization leaves it out; mergeRecord reads it to decide whether the
     * incoming record is a completed call.
     */
    transient boolean closed;

    public AggrRecord() {
    }

    public AggrRecord(long enterTime, Location from, Function to, int tid) {
        this.firstEnterTime = enterTime;
        this.lastEnterTime = enterTime;
        this.from = from;
        // Only the callee's location is kept; the function is recovered later through
        // Location.getFunction.
        this.toLoc = to != null ? to.getLocation() : null; 
        this.tid = tid;
        min = -1;
        
    }

    public void appendCount(long count) {
        totalCount += count;
    }

    public void appendDuration(long duration) {
        totalDuration += duration;
        // Example: appending 5, then 3, then 8 gives totalDuration 16, max 8 and min 3, because
        // min takes the first value while it is still -1.
        if (duration > max)
            max = duration;
        if (min == -1 || duration < min)
            min = duration;
    }

    public boolean equals(Object obj) {
        if(obj instanceof AggrRecord){
            // Compares only the table id, so two records with the same call ends but different ids
            // are not equal.
            if( id == ((AggrRecord)obj).id ){
                return true;
            }
            return false;
        }
        return false;
    }
    
    public final long getCount() {
        return totalCount;
    }

    public final long getDuration() {
        return totalDuration;
    }

    public final long getEnterTime() {
        return firstEnterTime;
    }

    public final Location getFrom() {
        return from;
    }

    public final long getLastEnterTime() {
        return lastEnterTime;
    }

    public final long getMax() {
        return max;
    }

    public final long getMin() {
        return min;
    }

    public final AggrRecord getParent() {
        return parent;
    }

    public final int getTid() {
        return tid;
    }

    public final Location getTo() {
        // Converts a Function held in the to field into its Location once and then drops the
        // function reference, so later calls return the cached toLoc.
        if(toLoc == null && to != null){
            toLoc = to.getLocation();
            to = null;
        }
        return toLoc;
    }
    public final Function getToFunc() {
        // Throws NullPointerException when no target location is set.
        return getTo().getFunction();
    }

    public final boolean isClosed() {
        return closed;
    }

    /**
     * Attaches rec as a child of this record, merging it into an existing
     * child with the same call ends if there is one.
     * @param rec node to be added
     * @return merged child node
     */
    public AggrRecord mergeRecord(AggrRecord rec) {
        // The parent is set before the search. When rec is merged into an existing child, rec
        // itself still ends up pointing to this record.
        rec.setParent(this);
        if (children == null) {
            // The list is created on the first merge, with room for five children.
            children = new ArrayList<AggrRecord>(5);
            children.add(rec);
            return rec;
            
        }
        for (Iterator iterator = children.iterator(); iterator.hasNext();) {
            AggrRecord exChild = (AggrRecord) iterator.next();
            // rec is already attached, so it is returned without touching any counts.
            if(exChild == rec) return rec;
            if (exChild.structEquals(rec)){
                // A closed record adds its duration to the matching child and closes it. An open
                // one counts as a new entry: for example, a child with count 2 merged with an open
                // record entered at 700 ends with count 3 and lastEnterTime 700.
                if(rec.isClosed()){
                    exChild.appendDuration(rec.getDuration());
                    exChild.setClosed(true);
                }else{
                    exChild.setLastEnterTime(rec.getLastEnterTime());
                    exChild.appendCount(1);
                    exChild.setClosed(false);
                }
                exChild.setParent(this);
                return exChild;
            }

        }
        // No structural match, so rec becomes a new child at the end, in insertion order.
        children.add(rec);
        return rec;
    }

    public final void setClosed(boolean closed) {
        this.closed = closed;
    }

    public final void setCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public final void setDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    /**
     * Sets both enter times, so the record starts with the first and last entry equal.
     */
    public final void setEnterTime(long firstEnterTime) {
        this.firstEnterTime = firstEnterTime;
        this.lastEnterTime = firstEnterTime;
    }

    public final void setFrom(Location from) {
        this.from = from;
    }

    public final void setLastEnterTime(long lastEnterTime) {
        this.lastEnterTime = lastEnterTime;
    }

    public final void setMax(long max) {
        this.max = max;
    }

    public final void setMin(long min) {
        this.min = min;
    }

    /**
     * Use {@link #mergeRecord(AggrRecord)} to attach to the tree.
     * 
     * @param parent
     */
    public final void setParent(AggrRecord parent) {
        this.parent = parent;
    }

    public final void setTid(int tid) {
        this.tid = tid;
    }
    
    public  final void setTo(Location to){
        this.toLoc = to;
    }
    
    public final void setToFunc(Function to) {
        // Stores only the function's location, as the full constructor does.
        this.toLoc = to.getLocation();
    }

    
    
    public int getCpu() {
        return cpu;
    }

    public void setCpu(int cpu) {
        this.cpu = cpu;
    }

    public String toString() {
        return ((from == null)?"null":from.getFunction()) + ":" + from
        + "->" + ((toLoc == null)?"null":toLoc.getFunction());
    }
    
    private boolean structEquals(AggrRecord rec){
        
        // Matches when the callee functions are equal and the caller locations are equal, with two
        // nulls counting as equal on each side; getTo here may first resolve a pending function
        // into its location.
        Location toA = getTo(), toB = rec.getTo();
        Function fA = toA == null ? null : toA.getFunction();
        Function fB = toB == null ? null : toB.getFunction();
        if(fA == null ? fB == null : fA.equals(fB))
            if(getFrom() == null ? rec.getFrom() == null : getFrom().equals(rec.getFrom()))
                return true;
        return false;
    }

}
