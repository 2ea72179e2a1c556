/*
 * Represents an arc end that is a profiled Function: both names come from the function, and file,
 * line, binary name and address are read from its location. Matching is by object identity of the
 * wrapped function, and deepEquals loosens that to an equal function name.
 */
package com.alrarix.tools.ide.profiler2.core.arcs;

import com.alrarix.tools.ide.profiler2.core.db.Function;

public class ArcValueFunction implements ArcValue {
	Function entry;

	/**
	 * A null function is rejected here because every getter and hashCode dereference entry.
	 */
	public ArcValueFunction(Function entry) {
		if (entry == null)
			throw new NullPointerException();
		this.entry = entry;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler2.core.arcs.ArcValue#getFilename()
	 */
	public String getFilename() {
		return entry.getLocation().getFilename();
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler2.core.arcs.ArcValue#getLine()
	 */
	public int getLine() {
		return entry.getLocation().getLine();
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler2.core.arcs.ArcValue#getFromName()
	 */
	public String getFromName() {
		return entry.getName();

	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler2.core.arcs.ArcValue#getName()
	 */
	public String getName() {
		return getToName();

	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler2.core.arcs.ArcValue#getToName()
	 */
	public String getToName() {
		return entry.getName();
	}

	public void setFunction(Function function) {
		this.entry = function;
	}

	public String toString() {
		return getName();

	}

	public Function getEntry() {
		return entry;
	}

	public boolean equalCall(ArcValue value) {
		return equalEnds(value);
	}

	/**
	 * Matches only another ArcValueFunction holding the very same Function object; equalCall
	 * delegates here, so for this class call-site matching and end matching are the same test.
	 */
	public boolean equalEnds(ArcValue value) {
		if (value instanceof ArcValueFunction) {
			ArcValueFunction en = (ArcValueFunction) value;
			if (en.getEntry() == getEntry())
				return true;
		}
		return false;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj instanceof ArcValueFunction) {
			ArcValue v = (ArcValue) obj;
			if (v.getTo() == getTo())
				return true;
			else
				return false;
		}
		return false;
	}

	public int hashCode() {
		return entry.hashCode();
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler2.core.arcs.ArcValue#getTo()
	 */
	public Function getTo() {
		return entry;
	}

	public String getBinaryName() {
		return entry.getLocation().getBinaryName();
	}

	/**
	 * Tries identity through equals first, then accepts a different Function object with the same
	 * name, so two distinct Function objects both named main match here but not under equals.
	 */
	public boolean deepEquals(ArcValue value) {
		if (equals(value))
			return true;
		if (!(value instanceof ArcValueFunction))
			return false;
		if (getTo().getName().equals(value.getTo().getName()))
			return true;
		return false;
	}

	public long getAddress() {
		return entry.getLocation().getAddr();
	}

}
