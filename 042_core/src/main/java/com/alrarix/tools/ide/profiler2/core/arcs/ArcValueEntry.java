/*
 * Represents an arc end by a bare name, with no function, source location or address behind it.
 * Both the from and to names are that name, the location getters return null or -1, and getAddress
 * returns 0. Identity rests on the name alone, so equals, hashCode and every arc comparison agree
 * on it.
 */
package com.alrarix.tools.ide.profiler2.core.arcs;

import com.alrarix.tools.ide.profiler2.core.db.Function;

public class ArcValueEntry implements ArcValue {
	private String name;

	/**
	 * Arbitrary payload attached by callers; it takes no part in equals or hashCode.
	 */
	private Object data;

	public final Object getData() {
		return data;
	}

	public final void setData(Object data) {
		this.data = data;
	}

	public ArcValueEntry(String name) {
		this.name = name;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler2.core.arcs.ArcValue#getFilename()
	 */
	public String getFilename() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler2.core.arcs.ArcValue#getLine()
	 */
	public int getLine() {
		return -1;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler2.core.arcs.ArcValue#getFromName()
	 */
	public String getFromName() {
		return name;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler2.core.arcs.ArcValue#getName()
	 */
	public String getName() {
		return getFromName();
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler2.core.arcs.ArcValue#getToName()
	 */
	public String getToName() {
		return name;
	}

	public String toString() {
		return getName();
	}

	/**
	 * equalCall, equalEnds and deepEquals all reduce to name equality, so LOCATION_COMPARE and
	 * ENDS_COMPARE in IArc treat two entries with the same name as equal. TO_COMPARE does not,
	 * because getTo is null here.
	 */
	public boolean equalCall(ArcValue value) {
		return equals(value);
	}

	public boolean equalEnds(ArcValue value) {
		return equals(value);
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj instanceof ArcValueEntry) {
			ArcValueEntry en = (ArcValueEntry) obj;
			if (en.name.equals(name))
				return true;
		}
		return false;
	}

	public int hashCode() {
		return name.hashCode();
	}

	public Function getTo() {
		return null;
	}

	public String getBinaryName() {
		return null;
	}

	public boolean deepEquals(ArcValue value) {
		return equals(value);
	}

	public long getAddress() {
		return 0;
	}

}
