package com.alrarix.tools.ide.profiler2.core.arcs;

import com.alrarix.tools.ide.profiler2.core.db.Function;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Basic implementation of the IArc interface.
 * This class implements most of the IArc functionality.
 * The user may use this class to implement its own arc.
 */

public abstract class Arc extends AbstractArc {

   /** list of the out arcs */
   protected ArrayList		outArcs;

   /** this arc role */
   protected ArcRole			role;
   
   /** calls and caller values,. (like function to or from) */
   protected ArcValue		value;
   
   
	/**
	 * @param value
	 * @param role
	 */
	protected Arc(ArcValue value, ArcRole role) {
		super();
		this.value = value;
		this.role = role;
		
		// The list is created lazily by getReferences(). reset() and copy() return the arc to this
		// null state.
		outArcs = null;
	}


	/*
	 * -----------------------------------------------------------------
	 *  Arc creation 
	 * ----------------------------------------------------------------- 
	 */
	/**
	 * Create a new ArcInstrument.
	 * 
	 * @param value  the arcs value
	 * @param role   the arcs role
	 * @return newly created ArcInstrument
	 */
	public static ArcInstrument createArc(ArcValue value, ArcRole role) {
		return new ArcInstrument(value, role);
	}

	/**
	 * Create a new ArcInstrument with the child role.
	 * 
	 * @param value  the arcs value
	 * @return newly created ArcInstrument
	 */
	public static ArcInstrument createArc(ArcValue value) {
		return createArc(value, ArcRole.CHIELD_NODE);
	}
	
	/**
	 * Create a new ArcSampling.
	 * 
	 * @param value  the arcs value
	 * @param role   the arcs role in the genereated child arc
	 * @return newly created ArcSampling
	 */
	public static ArcSampling createArcSampling(ArcValue value, ArcRole role) {
		return new ArcSampling(value, role);
	}

	
	/**
	 * Create a new ArcSampling.
	 * 
	 * @param value  the arcs value
	 * @return newly created ArcSampling
	 */
	public static ArcSampling createArcSampling(ArcValue value) {
		return createArcSampling(value, ArcRole.CHIELD_NODE);
	}
	
	/**
	 * Creates a placeholder arc with the fake role.
	 * @return the fake arc created
	 */
	public static Arc createFakeArc() {
		return new ArcSampling(new ArcValueEntry("fake"),	ArcRole.FAKE_NODE);
	
	}


	public abstract void setCount(long count);

	public abstract void setMax(long max);

	public abstract void setMin(long min);

	public abstract void setDeepTime(long deepTime);


	/**
	 * @return copy of the given IArc
	 */
	public static Arc copy(IArc arc) {
		// clone() gives the copy its own reference list, and this line then drops it. The result
		// keeps value, role and times but has no references.
		Arc clone = (Arc) arc.clone();
		clone.outArcs = null;
		return clone;
	}

	/**
	 * Adds given arc as next call from this arc.
	 * @param arc
	 */
	public void addOutArc(IArc arc) {
		checkFreeze();

		getReferences().add(arc);
	}

	
	public abstract void appendCount(long count) ;
	public abstract void appendTime(long duration) ;
	public abstract void appendOwn(long duration) ;

	public void appendValues(IArc arc) {
		appendTime(arc.getDeepTime());
		appendCount(arc.getCount());
		appendOwn(arc.getOwnTime());
	}
	
	///////////////////////////////////////////////////////////////////////////
	//  only IArc functions  only IArc functions  only IArc functions 

	/**
	 * @return copy of the IArc
	 */
	public Object clone() {
		// Shallow list copy: the clone can add or replace references without touching this arc's
		// list, but the child arcs themselves are shared.
		Arc arc2 = (Arc) super.clone();
		if (outArcs != null) {
			arc2.outArcs = (ArrayList) outArcs.clone();
		}
		return arc2;
	}

	/**
	 * Uses IArcValue objects to compare the arcs
	 * @return true if IArcValue objects are equal.
	 */
	public boolean equalCall(AbstractArc other) {
		if (getValue().equalCall(other.getValue()))
			return true;
		return false;
	}

	/**
	 * Uses IArcValue objects to compare the ends of the arcs
	 * @return true if both arcs have the same ends.
	 */
	public boolean equalEnds(AbstractArc other) {
		if (getValue().equalEnds(other.getValue()))
			return true;
		return false;
	}

	/**
	 * @return one of this arc calls
	 */
	public IArc getOutArc(int index) {
		return (IArc) getReferences().get(index);
	}

	public List getReferences() {
		if (outArcs == null)
			outArcs = new ArrayList();

		return outArcs;
	}

	
	/**
	 * Merges this arc with the given arc.
	 * Merge all values and, unless refreshReferences is set, merge all out arcs.
	 * 
	 * @param lookAt      comparator to find the arcs in arclist.
	 * @param refreshReferences if true, only the values are merged, not the callees
	 * @param that arc to merge
	 */
	public void merge(IArc that, Comparator lookAt, boolean refreshReferences) {
		appendValues(that);

		if (!refreshReferences) {
			// Only child and focus callees of 'that' are merged. Its stack, self, fake and
			// overhead references are not carried over.
			for (Iterator iter = that.getCalleesIterator(); iter.hasNext();) {
				IArc c = (IArc) iter.next();
				// copy and merge next
				mergeOutArc(c, lookAt, refreshReferences);
			}
		}
	}

	/**
	 * merges the arc 'two' to the refernece list.
	 * If an arc matching by comparator and role is found then the function 'merge' is called
	 * 
	 * @param two
	 * @param lookAt
	 * @param refreshReferences
	 * @return returns the arc which two was merged with or two if nothing found
	 */
	public IArc mergeOutArc(IArc two, Comparator lookAt, boolean refreshReferences) {
		int size = getReferences().size();
		for (int i = 0; i < size; i++) {
			IArc one = getOutArc(i);

			// A match needs comparator equality and the identical role, so one callee with two
			// roles stays as two references. The first match wins.
			if (lookAt.compare(one, two) == 0 && one.getRole() == two.getRole()) {
				if (one instanceof Arc) {
					// The match is cloned before merging and the clone replaces it in the list.
					// The original object, which another tree may share, is left unchanged.
					Arc clone = (Arc) one.clone();
					clone.merge(two, lookAt, refreshReferences);
					getReferences().set(i, clone);
					return clone;
				} else {
					// A match that is not an Arc cannot be merged, so 'two' replaces it outright
					// and the old values are lost.
					getReferences().set(i, two);
					return two;
				}
			}
		}
		// With no match, 'two' itself is stored, not a copy, so later merges into it change the
		// caller's object.
		addOutArc(two);
		return two;
	}

	/**
	 * @param arc
	 */
	public void removeOutArc(IArc arc) {
		getReferences().remove(arc);
	}


	/**
	 * Fills in deep time for arcs that recorded none, using the sum of their callees, recursively.
	 * Example: deep time 0 with callees returning 3 and 5 sets and returns 8. Callees must be Arc
	 * instances.
	 */
	public long adjustUnclosed() {
	  if(getDeepTime() == 0 && getCalleesCount() > 0 ) {
	  	long sumTotal = 0;
			for (Iterator iter = getCalleesIterator(); iter.hasNext();) {
	  		Arc element = (Arc)iter.next();
	  		long total = element.adjustUnclosed();
	  		sumTotal += total;
	  	}
			setDeepTime(sumTotal);
	  	return sumTotal;
	  } 
	  return getDeepTime();
	}
	
  /**
   * An arc whose target is func (compared by identity) counts wholly as overhead. Otherwise callee
   * overhead is summed and subtracted from this deep time. Example: deep 100, callee overhead 30
   * sets 70 and returns 30.
   */
  public long removeOverhead(Function func) {
    if(value.getTo() == func ) {
			return getDeepTime();
    }
    if( getCalleesCount() > 0 ) {
    	long sumOverhead = 0;
			for (Iterator iter = getCalleesIterator(); iter.hasNext();) {
    		Arc element = (Arc)iter.next();
    		long total = element.getDeepTime();
    		long over = element.removeOverhead(func);
				// decide the arc is the overhead
    		if( total == over && over != 0) {
    			element.role = ArcRole.OVERHEAD;
    		}
    		sumOverhead += over;
    	}

    	long deepTime = getDeepTime();
			long dt = deepTime - sumOverhead;
			if(dt < 0) {
				dt = 0;
			}
			setDeepTime(dt);
    	return sumOverhead;
    } 
    // A leaf that does not target func contributes no overhead.
    return 0;
  }
	public void reset() {
		outArcs= null;
	}

	public abstract void setMaxStartTime(long startTime);


	
	/**
	 * @return String representation of this arc
	 */
	public String toString() {
		return value.toString() + " " + getDeepTime() + "(" + getCount() + ")";
	}



	public ArcValue getValue() {
		return value;
	}

	/**
	 * @return this arc role.
	 */
	public final ArcRole getRole() {
		return role;
	}

	public final void setRole(ArcRole role) {
		this.role = role;
	}


	/**
	 * Builds a fresh arc with the child role that carries only the value. Counts, times and
	 * references are not copied. Lazy and wrapper arcs are unwrapped recursively, and any other
	 * type throws.
	 */
	public static IArc copyValue(IArc child) {
		if(child instanceof ArcInstrument){
			return new ArcInstrument(child.getValue());
		} else if(child instanceof ArcSampling) {
			return new ArcSampling(child.getValue());
		} else if(child instanceof ArcLazy) {
			ArcLazy x = (ArcLazy)child;
			return copyValue(x.getWrappedNode());
		} else if(child instanceof ArcWrapper) {
			ArcWrapper x = (ArcWrapper)child;
			return copyValue(x.getWrappedNode());
		}
		throw new IllegalArgumentException("finish this..." + child.getClass());
	}
	/**
	 * Replace this arc value
	 * @param newValue
	 */
	public void setValue(ArcValue newValue) {
		this.value = newValue;
	}


	/**
	 * No-op here; ArcSampling overrides it to store probs.
	 */
	public void setOwnTime(int ownTime) {
		// empty
	}


}
