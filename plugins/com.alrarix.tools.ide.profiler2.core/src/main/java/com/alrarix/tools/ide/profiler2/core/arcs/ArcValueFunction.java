/*
 * Arc key for a Function: names, file, line, binary and address are read from the function and its
 * location. equals, equalEnds and equalCall all require the very same Function object, while
 * deepEquals also accepts a different Function object with the same name.
 */
package com.alrarix.tools.ide.profiler2.core.arcs;

import com.alrarix.tools.ide.profiler2.core.db.Function;

public class ArcValueFunction implements ArcValue {

	Function entry;

	/**
	 * Rejects null up front, since hashCode and every getter dereference entry.
	 */
	public ArcValueFunction(com.alrarix.tools.ide.profiler2.core.db.Function entry) {
		if(entry == null) {
			throw new NullPointerException();
		}
		this.entry = entry;
	}

	public String getFilename() {
		return entry.getLocation().getFilename();
	}

	public int getLine() {
		return entry.getLocation().getLine();
	}

	public String getFromName() {
		return entry.getName();
	}

	public String getName() {
		return getToName();
	}

    public String getToName() {
        return entry.getName();
    }

    /**
     * Replacing the function changes equals and hashCode, so it must not happen while this value
     * sits in a hash-based collection.
     */
    public void setFunction(com.alrarix.tools.ide.profiler2.core.db.Function function) {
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

	public boolean equalEnds(ArcValue value) {
		if (value instanceof ArcValueFunction) {
			ArcValueFunction en = (ArcValueFunction) value;
			if (en.getEntry() == this.getEntry())
				return true;

		}
		
		return false;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (obj instanceof ArcValueFunction) {
			ArcValue v = (ArcValue) obj;
			// getTo returns entry, so this compares the two Function objects by identity.
			return v.getTo() == this.getTo();
		}
		
		return false;
	}

	public int hashCode() {
		return entry.hashCode();
	}

	public Function getTo() {
		return entry;
	}

	public String getBinaryName() {
		return entry.getLocation().getBinaryName();
	}

    /**
     * E.g. two distinct Function objects both named "main" are deepEquals but not equals.
     */
    public boolean deepEquals(ArcValue value) {
        if (equals(value)) {
            return true;
        }
        
        if (!(value instanceof ArcValueFunction)) {
            return false;
        }
        
        if (getTo().getName().equals(value.getTo().getName())) {
            return true;
        }

        return false;
    }
    
	public long getAddress() {
		return entry.getLocation().getAddr();
	}
}
