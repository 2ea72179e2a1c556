/*
 * Base for call-tree nodes that derives counts, equality and source location from the node's
 * ArcValue. Callee and caller counts walk the role-filtered ArcIterator views of getReferences, so
 * they count only children with matching roles, not every reference.
 */
package com.alrarix.tools.ide.profiler2.core.arcs;

import java.util.Iterator;

public abstract class AbstractArc extends Freezable implements IArc,
		IProfilerSourceElement {

	public Iterator getCalleesIterator() {
		return ArcIterator.getCalleesIterator(this);
	}

	public Iterator getCallersIterator() {
		return ArcIterator.getCallersIterator(this);
	}

	public int getCalleesCount() {
		if (getReferences().size() == 0)
			return 0;
		int i = 0;
		for (Iterator iter = getCalleesIterator(); iter.hasNext();) {
			iter.next();
			i++;
		}
		return i;
	}

	public int getCallersCount() {
		if (getReferences().size() == 0)
			return 0;
		int i = 0;
		for (Iterator iter = getCallersIterator(); iter.hasNext();) {
			iter.next();
			i++;
		}
		return i;
	}

	public Object clone() {
		try {
			return (IArc) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new Error("This class must implement Cloneable");
		}
	}

	/**
	 * Equality and hash code use only getValue, so two nodes with the same value but different
	 * roles, timings or children compare equal.
	 */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof IArc)) {
			return false;
		}
		IArc aa = (IArc) o;
		if (!getValue().equals(aa.getValue()))
			return false;
		return true;
	}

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
