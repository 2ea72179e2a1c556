package com.alrarix.tools.ide.profiler2.core.db;

/**
 * One node of an aggregated call tree. It records a call from a location to a function, with total
 * count and duration, and links to its parent, first child and next sibling.
 */
public class AggrRecord extends PTableItem {

	long firstEnterTime;

	long lastEnterTime;

	int tid;

	int cpu;

	long totalDuration;

	Location from;

	long totalCount;

	AggrRecord firstChild;

	AggrRecord sibling;

	AggrRecord parent;

	long min;

	long max;

	Location toLoc;

	Function to;

	transient boolean closed;

	public AggrRecord() {
	}

	/**
	 * min starts at -1 to mean that no duration has been recorded yet. Only the callee's Location
	 * is kept, not the Function.
	 */
	public AggrRecord(long enterTime, Location from, Function to, int tid) {
		this.firstEnterTime = enterTime;
		this.lastEnterTime = enterTime;
		this.from = from;
		toLoc = to != null ? to.getLocation() : null;
		this.tid = tid;
		min = -1;
	}

	public void appendCount(long count) {
		totalCount += count;
	}

	/**
	 * Adds one call's duration to the total and widens the range. The first call always sets min
	 * because -1 marks it unset. max starts at 0, so durations of 0 or below never raise it.
	 */
	public void appendDuration(long duration) {
		totalDuration += duration;
		if (duration > max)
			max = duration;
		if (min == -1 || duration < min)
			min = duration;
	}

	/**
	 * Records match by id alone, not by contents.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof AggrRecord) {
			AggrRecord id = (AggrRecord) obj;
			if (this.id == id.id)
				return true;
			return false;
		}
		return false;
	}

	/**
	 * @return Returns the count.
	 */
	public final long getCount() {
		return totalCount;
	}

	/**
	 * @return Returns the duration.
	 */
	public final long getDuration() {
		return totalDuration;
	}

	/**
	 * @return Returns the enterTime.
	 */
	public final long getEnterTime() {
		return firstEnterTime;
	}

	/**
	 * @return Returns the firstChild.
	 */
	public final AggrRecord getFirstChild() {
		return firstChild;
	}

	/**
	 * @return Returns the from.
	 */
	public final Location getFrom() {
		return from;
	}

	/**
	 * @return Returns the lastEnterTime.
	 */
	public final long getLastEnterTime() {
		return lastEnterTime;
	}

	/**
	 * @return Returns the max.
	 */
	public final long getMax() {
		return max;
	}

	/**
	 * @return Returns the min.
	 */
	public final long getMin() {
		return min;
	}

	/**
	 * @return Returns the parent.
	 */
	public final AggrRecord getParent() {
		return parent;
	}

	/**
	 * @return Returns the sibling.
	 */
	public final AggrRecord getSibling() {
		return sibling;
	}

	/**
	 * @return Returns the tid.
	 */
	public final int getTid() {
		return tid;
	}

	/**
	 * @return Returns the location to.
	 */
	public final Location getTo() {
		// When only a Function is held, the location is resolved once here and the Function
		// reference is dropped.
		if (toLoc == null && to != null) {
			toLoc = to.getLocation();
			to = null;
		}
		return toLoc;
	}

	/**
	 * @return Returns the to function.
	 */
	public final Function getToFunc() {
		// Throws NullPointerException when no callee location is set.
		return getTo().getFunction();
	}

	/**
	 * @return Returns the closed.
	 */
	public final boolean isClosed() {
		return closed;
	}

	/**
	 * Adds rec as a child, or folds it into an existing child with the same callee function and
	 * caller location. Returns whichever record now stands for it; when rec is folded, rec itself
	 * stays out of the sibling chain.
	 */
	public AggrRecord mergeRecord(AggrRecord rec) {
		rec.setParent(this);
		// rec's parent is set before any check, so it points here even when rec ends up folded
		// into another child.
		if (getFirstChild() == null) {
			setFirstChild(rec);
			return rec;
		}
		AggrRecord first = getFirstChild();
		AggrRecord prev = null;
		do {
			if (first == rec)
				return rec;
			if (first.structEquals(rec)) {
				// A closed record adds its duration and closes the child. An open one adds one to
				// the count, carries over its last enter time and reopens the child.
				if (rec.isClosed()) {
					first.appendDuration(rec.getDuration());
					first.setClosed(true);
				} else {
					first.setLastEnterTime(rec.getLastEnterTime());
					first.appendCount(1);
					first.setClosed(false);
				}
				first.setParent(this);
				return first;
			}
			prev = first;
			first = first.getSibling();
		} while (first != null);
		// With no match, rec is appended at the end of the sibling chain, so children keep
		// insertion order.
		prev.setSibling(rec);
		return rec;
	}

	/**
	 * @param closed
	 *            The closed to set.
	 */
	public final void setClosed(boolean closed) {
		this.closed = closed;
	}

	/**
	 * @param totalCount
	 *            The count to set.
	 */
	public final void setCount(long totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * @param totalDuration
	 *            The duration to set.
	 */
	public final void setDuration(long totalDuration) {
		this.totalDuration = totalDuration;
	}

	/**
	 * @param firstEnterTime
	 *            The enterTime to set.
	 */
	public final void setEnterTime(long firstEnterTime) {
		// This resets both first and last enter time, so a setLastEnterTime must come after it to
		// take effect.
		this.firstEnterTime = firstEnterTime;
		this.lastEnterTime = firstEnterTime;
	}

	/**
	 * @param firstChild
	 *            The firstChild to set.
	 */
	public final void setFirstChild(AggrRecord firstChild) {
		this.firstChild = firstChild;
	}

	/**
	 * @param from
	 *            The from to set.
	 */
	public final void setFrom(Location from) {
		this.from = from;
	}

	/**
	 * @param lastEnterTime
	 *            The lastEnterTime to set.
	 */
	public final void setLastEnterTime(long lastEnterTime) {
		this.lastEnterTime = lastEnterTime;
	}

	/**
	 * @param max
	 *            The max to set.
	 */
	public final void setMax(long max) {
		this.max = max;
	}

	/**
	 * @param min
	 *            The min to set.
	 */
	public final void setMin(long min) {
		this.min = min;
	}

	/**
	 * @param parent
	 *            The parent to set.
	 */
	public final void setParent(AggrRecord parent) {
		this.parent = parent;
	}

	/**
	 * @param sibling
	 *            The sibling to set.
	 */
	public final void setSibling(AggrRecord sibling) {
		this.sibling = sibling;
	}

	/**
	 * @param tid
	 *            The tid to set.
	 */
	public final void setTid(int tid) {
		this.tid = tid;
	}

	/**
	 * @param to
	 *            The to to set.
	 * 
	 */
	public final void setTo(Location to) {
		this.toLoc = to;
	}

	/**
	 * @param to
	 *            The to to set.
	 * 
	 */
	public final void setToFunc(Function to) {
		this.toLoc = to.getLocation();
	}

	/**
	 * @return Returns the cpu.
	 */
	public int getCpu() {
		return cpu;
	}

	/**
	 * @param cpu
	 *            The cpu to set.
	 */
	public void setCpu(int cpu) {
		this.cpu = cpu;
	}

	public String toString() {
		return (from == null ? "null" : from.getFunction()) + ":" + from + "->" + (toLoc == null ? "null" : toLoc.getFunction());
	}

	/**
	 * Same callee function and an equal call-site location; a missing side matches only a
	 * missing side.
	 */
	private boolean structEquals(AggrRecord rec) {
		Location toA = getTo(), toB = rec.getTo();
		Function fA = toA == null ? null : toA.getFunction();
		Function fB = toB == null ? null : toB.getFunction();
		if ((fA == null ? fB == null : fA.equals(fB))
		&& (getFrom() == null ? rec.getFrom() == null : getFrom().equals(rec.getFrom())))
			return true;
		return false;
	}
}
