package com.alrarix.tools.ide.profiler2.core.arcs;

import java.util.Iterator;

/**
 * Basic arc IArc implementation.
 * With access to the source attributes.
 */
public abstract class AbstractArc extends Freezable implements IArc, IProfilerSourceElement {

	/**
	 * @return iterator over the callees of this arc
	 */
	public Iterator getCalleesIterator() {
		return ArcIterator.getCalleesIterator(this);
	}
	
	/**
	 * @return iterator over the callers of this arc
	 */
	public Iterator getCallersIterator() {
		return ArcIterator.getCallersIterator(this);
	}
	
	/**
	 * @return count of callees for this arc..
	 */
	public int getCalleesCount() {
		// An empty reference list returns without building an iterator. Otherwise the count walks
		// the filtered iterator, so it is linear in the reference count and includes only child
		// and focus roles.
		if( getReferences().size() == 0) {
			return 0;
		}
		int i = 0;
		for (Iterator iter = getCalleesIterator(); iter.hasNext();) {
			iter.next();
			i++;
		}
		return i;
	}
	
	/**
	 * @return count of callers for this arc
	 */
	public int getCallersCount() {
		// Callers are the references with the stack role, counted by a full walk of the filtered
		// iterator.
		if( getReferences().size() == 0) {
			return 0;
		}

		int i = 0;
		for (Iterator iter = getCallersIterator(); iter.hasNext();) {
			iter.next();
			i++;
		}
		return i;
	}
	
	/**
	 * @return copy of the IArc
	 */
	public Object clone() {
		try {
			// This relies on Object.clone, so each concrete subclass must implement Cloneable. If
			// it does not, the empty catch falls through to the Error.
			IArc arc2 = (IArc) super.clone();
			return arc2;
		} catch (CloneNotSupportedException e) {}
		throw new Error("This class must implement Cloneable");
	}

	/**
	 * Uses two IArc objects
	 * @return true if this arc is equal to the other arc
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof IArc))
			return false;
		IArc arc = (IArc) obj;

		// Equality and hash rest only on getValue(), so arcs with equal values but different roles
		// or times compare equal. getValue() must not be null here.
		if (!getValue().equals(arc.getValue()))
			return false;
		return true;
	}

	/**
	 * Uses IArcValue objects hash code 
	 * @return hash code of the arc
	 */
	public int hashCode() {
		return getValue().hashCode();
		
	}

	public String getBinaryName() {
		return getValue().getBinaryName();
	}

	public String getSourceFileName() {
		return getValue().getFilename();
	}

	public String getName() {
		return getValue().getName();
	}

	public int getSourceLine() {
		return getValue().getLine();
	}

}
