/*
 * Arc key known only by a name, for entries without a function or location. Every comparison,
 * including equalCall, equalEnds and deepEquals, and the hashCode use the name alone, and the
 * location getters return fixed answers (line -1, address 0, nulls).
 */
package com.alrarix.tools.ide.profiler2.core.arcs;

import com.alrarix.tools.ide.profiler2.core.db.Function;

public class ArcValueEntry implements ArcValue {

	/**
	 * Free attachment for callers; it takes no part in equality or hashing, so two entries with
	 * one name but different data are equal.
	 */
	private Object data;

	private String name;

	public final Object getData() {
		return data;
	}

	public final void setData(Object data) {
		this.data = data;
	}

	public ArcValueEntry(String name) {
		this.name = name;
	}

	public String getFilename() {
		return null;
	}

	public int getLine() {
		return -1;
	}

	public String getFromName() {
		return name;
	}

	public String getName() {
		return (getFromName());
	}

    public String getToName() {
        return name;
    }

    public String toString() {
		return getName();
	}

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
			if (en.name.equals(this.name))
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
