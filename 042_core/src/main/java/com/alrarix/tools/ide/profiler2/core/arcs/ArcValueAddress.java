package com.alrarix.tools.ide.profiler2.core.arcs;

import com.alrarix.tools.ide.profiler2.core.db.Function;
import com.alrarix.tools.ide.profiler2.core.db.Location;

/**
 * Call presentation for graph building.
 */
public class ArcValueAddress implements ArcValue {
	private Location from;
	/**
	 * Construct arc value.
	 * 
	 * @param from
	 */
	public ArcValueAddress(Location from) {
		this.from = from;
	}


	/**
	 * @return the ValueArc line
	 */
	public int getLine() {
		// only call line is used for this arc
		return from.getLine();
	}
	
	/**
	 * @return the ValueArc file name
	 */
	public String getFilename() {
		// only call file is used for this arc
		return from.getFilename();
	}

	/**
	 * @return Level from name
	 */
	public String getFromName() {
		 String name = getFrom().getName();
		 
		 return name;
	}

	/**
	 * @return call name
	 */
	public String getName() {		
		// A line of 0 or less means no source line is known, so the hex address is used as the
		// name.
		if(getLine() <= 0) {
			return getFromLoc().getAddrHex();
		}
		return getFrom() + ":" + getLine();
	}

	public String toString() {
		return getName();
	}
	
	public boolean equalCall(ArcValue arg0) {
		if( ! equalEnds(arg0)) {
			return false;
		}
		if (arg0 instanceof ArcValueAddress) {
			ArcValueAddress call = (ArcValueAddress) arg0;
			// The call location is compared by identity, so equal but separate Location objects do
			// not match.
			if (call.getFromLoc() == getFromLoc()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * getTo() is always null here, so this effectively compares only the calling functions, by
	 * identity.
	 */
	public boolean equalEnds(ArcValue arg0) {
		if (arg0 instanceof ArcValueAddress) {
			ArcValueAddress call = (ArcValueAddress) arg0;
			if (call.getFrom() == getFrom() 
					&& call.getTo() == getTo()) {
				return true;
			}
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
		if( this == obj) {
			return true;
		}
		
		if (obj instanceof ArcValueAddress) {
			ArcValueAddress v = (ArcValueAddress) obj;
			// Equality and hash use only the calling function. Two addresses within one function
			// compare equal.
			return v.getFrom().equals(getFrom());
		}
		return false;
	}

	public int hashCode() {
		return getFrom().hashCode();
	}


	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler2.core.arcs.ArcValue#getBinaryName()
	 */
	public String getBinaryName() {
		return from.getBinaryName();
	}


	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler2.core.arcs.ArcValue#deepEquals(com.alrarix.tools.ide.profiler2.core.arcs.ArcValue)
	 */
	public boolean deepEquals(ArcValue obj) {
		if( obj instanceof ArcValueAddress) {
			ArcValueAddress v = (ArcValueAddress) obj;
			// Compares by function name, so values from separately loaded data can still match.
			return getFrom().getName() .equals (  v.getFrom().getName() ) 
			;
		}
		return false;
	}


	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler2.core.arcs.ArcValue#getAddress()
	 */
	public long getAddress() {
		return from.getAddr();
	}


	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler2.core.arcs.ArcValue#getToName()
	 */
	public String getToName() {
		// call line is used for this arc
		return getLine() + "";
		
	}


}
