/*
 * Arc key for a code location: line, file, binary and address come from the wrapped Location, and
 * the function is the one that location belongs to. Equality and hashCode use only that function,
 * while equalCall also needs the same Location object. getTo is always null.
 */
package com.alrarix.tools.ide.profiler2.core.arcs;

import com.alrarix.tools.ide.profiler2.core.db.Function;
import com.alrarix.tools.ide.profiler2.core.db.Location;

public class ArcValueAddress implements ArcValue {

	private Location from; // TODO: reconsider -- maybe String?

	public ArcValueAddress(Location from) {
		this.from = from;
	}

	public int getLine() {
		return from.getLine();
	}

	public String getFilename() {
		return from.getFilename();
	}

	public String getFromName() {
		String name = getFrom().getName();
		return (name);
	}

	public String getName() {
		if(getLine() <= 0) {
			return getFromLoc().getAddrHex();
		}
		return getFrom() + ":" + getLine();
	}

	public String toString() {
		return getName();
	}

	public boolean equalCall(ArcValue value) {
		if (!equalEnds(value)) {
			return false;
		}
		
		if (value instanceof ArcValueAddress) {
			ArcValueAddress call = (ArcValueAddress) value;
			// Compared by reference, so two equal Location objects that are distinct instances do
			// not match.
			if ((call.getFromLoc() == getFromLoc()))
				return true;
		}

		return false;
	}

	public boolean equalEnds(ArcValue value) {
		if (value instanceof ArcValueAddress) {
			ArcValueAddress call = (ArcValueAddress) value;
			// getTo is null on both sides here, so this reduces to the two functions being the
			// same object.
			if ((call.getFrom() == getFrom()) && (call.getTo() == getTo()))
				return true;
		}

		return false;
	}

	public Function getTo() {
		return null;
	}

	public Function getFrom() {
		return from.getFunction();
	}

	public Location getFromLoc() {
		return from;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (obj instanceof ArcValueAddress) {
			ArcValueAddress v = (ArcValueAddress) obj;

			return v.getFrom().equals(this.getFrom());
		}
		
		return false;
	}

	public int hashCode() {
		return this.getFrom().hashCode();
	}

	public String getBinaryName() {
		return from.getBinaryName();
	}

    /**
     * Looser than equals: functions with the same name match even when they are different objects.
     */
    public boolean deepEquals(ArcValue obj) {
        if (obj instanceof ArcValueAddress) {
            ArcValueAddress v = (ArcValueAddress)obj;

            return getFrom().getName().equals(v.getFrom().getName());
        }
        return false;
    }

	public long getAddress() {
		return from.getAddr();
	}

    /**
     * Returns the line as decimal text, e.g. "42".
     */
    public String getToName() {
        return getLine() + "";
    }
}
