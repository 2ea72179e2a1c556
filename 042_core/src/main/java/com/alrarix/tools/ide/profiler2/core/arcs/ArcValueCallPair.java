/*
 * Represents one call edge as the calling location plus the called function, and serves as the
 * value that arcs compare and display by. Comparison comes in four strengths. equals and hashCode
 * look only at the caller function. equalEnds needs the very same caller and target function
 * objects. equalCall also needs the same Location object. deepEquals compares caller and target by
 * name only.
 */
package com.alrarix.tools.ide.profiler2.core.arcs;

import com.alrarix.tools.ide.profiler2.core.db.AggrRecord;
import com.alrarix.tools.ide.profiler2.core.db.Function;
import com.alrarix.tools.ide.profiler2.core.db.Location;

public class ArcValueCallPair implements ArcValue {
	private Location from;
	private Function to;




	/**
	 * Construct arc value.
	 * 
	 * @param from
	 * @param to
	 */
	public ArcValueCallPair(Location from, Function to) {
		this.from = from;
		this.to = to;
	}

	/**
	 * Takes the caller location and the target function from an aggregated record.
	 */
	public ArcValueCallPair(AggrRecord sample) {
		this.from = sample.getFrom();
		this.to = sample.getToFunc();
	}

	/**
	 * @return Level to name
	 */
	public String getToName() {
		return to.getName();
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
		// For a caller named "a" calling "b", this yields "a->b".
		return getFromName() + "->" + getToName();
	}

	public String toString() {
		return getFrom()+":"+ getLine()+ "->" + getTo();		
	}
	
	public boolean equalCall(ArcValue arg0) {
		if( ! equalEnds(arg0)) {
			return false;
		}
		if (arg0 instanceof ArcValueCallPair) {
			ArcValueCallPair call = (ArcValueCallPair) arg0;
			// Matching ends are not enough here; both values must hold the same Location object,
			// i.e. the same call site.
			if (call.getFromLoc() == getFromLoc()) {
				return true;
			}
		}
		return false;
	}

	public boolean equalEnds(ArcValue arg0) {
		if (arg0 instanceof ArcValueCallPair) {
			ArcValueCallPair call = (ArcValueCallPair) arg0;
			// Compared by reference, so equal-looking Function objects that are distinct instances
			// do not match.
			if (call.getFrom() == getFrom() 
			 && call.getTo() == getTo()) {
				return true;
			}
		}
		return false;
	}

	
	public Function getTo() {
		return to;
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
		
		if (obj instanceof ArcValueCallPair) {
			ArcValueCallPair v = (ArcValueCallPair) obj;
			// The target function is ignored, so two pairs from the same caller to different
			// targets are equal; hashCode below stays consistent with this.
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
		if( obj instanceof ArcValueCallPair) {
			// Matches by names, so functions held as different objects still compare equal; the
			// target is checked through the interface before the cast.
			if (getTo() .getName() .equals ( obj.getTo().getName() ) ) {
				ArcValueCallPair v = (ArcValueCallPair) obj;
				return getFrom().getName() .equals (  v.getFrom().getName() ) ;
			}
		}
		return false;
	}


	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler2.core.arcs.ArcValue#getAddress()
	 */
	public long getAddress() {
		return from.getAddr();
	}

}
