/*
 * Named function bound to a Location. The constructor rejects null arguments and points the
 * location's function field back at this object. Identity follows that Location: getIndex returns
 * it and hashCode uses its address hash.
 */
package com.alrarix.tools.ide.profiler2.core.db;

public class Function extends PTableItem{
	String name;
	Location loc;
	transient AggrRecord lastRecord;
	
	public Function(String name, Location loc) {
		if (name  == null) {
			throw new NullPointerException();
		}
		if (loc == null) {
			throw new NullPointerException();
		}
		this.name = name;
		this.loc = loc;
		this.loc.function = this;
	}
	
	public Function() {
	}
	public Object getIndex() {
		return loc;
	}
	
	public Location getLocation() {
		return loc;
	}
	
	public String getName() {
		return name;
	}

	public int hashCode() {
		return loc.hashCode();
	}
	public boolean equals(Object obj) {
		if (obj instanceof Function) {
			// Reference comparison: two Functions holding distinct Location objects with the same
			// address are not equal, even though their hash codes match.
			if (this.loc == ((Function)obj).loc )
				return true;
			else
				return false;
		} else {
			return false;
		}
	}
	public String toString() {
		return name;
	}
	public final AggrRecord getLastRecord() {
		return lastRecord;
	}
	public final void setLastRecord(AggrRecord lastRecord) {
		this.lastRecord = lastRecord;
	}
	public void setName(String name) {
		this.name = name;
	}
}
