/*
 * Represents one call arc as a caller location paired with a callee function, and answers the
 * ArcValue queries from those two ends. The caller function, file, line, binary name and address
 * are all read through the from Location, and names combine as "caller->callee". There are several
 * levels of comparison: equalEnds and equalCall compare by identity, equals compares by value and
 * includes the call site, and deepEquals compares only function names.
 */
package com.alrarix.tools.ide.profiler2.core.arcs;

import com.alrarix.tools.ide.profiler2.core.db.AggrRecord;
import com.alrarix.tools.ide.profiler2.core.db.Function;
import com.alrarix.tools.ide.profiler2.core.db.Location;

public class ArcValueCallPair implements ArcValue {

	private Location from;
	private Function to;
	
	public ArcValueCallPair(Location from, Function to) {
		this.from = from;
		this.to = to;
	}
		
    /**
     * Copies the sample's from location and resolves its callee through getToFunc, so the sample's
     * target location must already be set.
     */
    public ArcValueCallPair(AggrRecord sample) {
		from = sample.getFrom();
        to = sample.getToFunc();
	}

	public String getToName() {
		return to.getName();
	}
 
	public int getLine() {
		return from.getLine();
	}

	public String getFilename() {
		return from.getFilename();
	}

	public String getFromName() {
		return getFrom().getName();
	}

	public String getName() {
		return getFromName() + "->" + getToName();
	}

	public String toString() {
		return getFrom() + ":" + getLine() + "->" + getTo();
	}

    public boolean equalCall(ArcValue value) {
        // Besides the same caller and callee objects, equalCall needs the very same call-site
        // Location object, so two calls from different lines of one function are not equal calls.
        if(!equalEnds(value)) return false;
        if(value instanceof ArcValueCallPair){
            ArcValueCallPair call = (ArcValueCallPair)value; 
            if(call.getFromLoc() == getFromLoc()) {
                return true;  
            }
        }
        return false;
    }

    public boolean equalEnds(ArcValue value) {
        if(value instanceof ArcValueCallPair){
            ArcValueCallPair call = (ArcValueCallPair)value; 
            // Reference comparison: Function objects that are equal in value but distinct don't
            // match here, unlike in equals.
            if(call.getFrom() == getFrom() &&
                call.getTo() == getTo()) {
                return true;  
            }
        }
        return false;
    }

    public Function getTo(){
        return to;
    }

    public Function getFrom(){
        return from.getFunction();
    }

    public Location getFromLoc(){
        return from;
    }
    
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj instanceof ArcValueCallPair) {
            ArcValueCallPair v = (ArcValueCallPair) obj;
            // Caller function, call-site location and callee must all be equal.
            if (v.getFrom().equals(getFrom()) && v.getFromLoc().equals(getFromLoc()) && v.getTo().equals(getTo()))
                return true;
            return false;
        }
        return false;
    }
    
    public int hashCode() {
        // Hashes only on the callee. This agrees with equals because equal arcs have equal
        // callees, and arcs to one function from many sites share a hash.
        return getTo().hashCode();
    }

    public String getBinaryName() {
        return from.getBinaryName();
    }

    /**
     * checks function names only
     * @param obj
     * @return true if obj and this ArcValue have the same caller and callee function names
     */
    public boolean deepEquals(ArcValue obj) {
        if (obj instanceof ArcValueCallPair) {
            
            // The other arc's callee is read through the ArcValue interface before the cast; only
            // the caller lookup needs the concrete type.
            if (!getTo().getName().equals(obj.getTo().getName()))
                return false;
            
            ArcValueCallPair v = (ArcValueCallPair) obj;
            return getFrom().getName().equals(v.getFrom().getName());
        }
        return false;
    }

    public long getAddress() {
        return from.getAddr();
    }

	
}
