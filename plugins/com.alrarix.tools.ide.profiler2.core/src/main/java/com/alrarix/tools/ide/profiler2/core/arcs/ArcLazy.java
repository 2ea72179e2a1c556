/*
 * Merges several IArc nodes whose values compare equal under a supplied Comparator into one node,
 * so a call tree can show them as a single entry. The first addArc builds the wrapped Arc from
 * that arc, and every addArc appends to the arcs list, resets the wrapped Arc and re-aggregates
 * counts and times from all merged arcs into it. Children are built only on first use:
 * getReferences walks the references of every merged arc, filters them by role and groups matching
 * ones into child ArcLazy nodes that share this node's root. Value getters read the stored totals
 * once resolved and otherwise sum the merged arcs directly.
 */
package com.alrarix.tools.ide.profiler2.core.arcs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ArcLazy extends com.alrarix.tools.ide.profiler2.core.arcs.ArcWrapper implements com.alrarix.tools.ide.profiler2.core.arcs.IArc {
	/**
	 * Decides which references fall into the same child in getReferences; every child gets this
	 * same comparator.
	 */
	Comparator arcComparator;
    /**
     * The merged arcs, null until the first addArc; the Hard getters and getReferences iterate it,
     * so they need at least one addArc first.
     */
    ArrayList arcs;
    /**
     * True once the wrapped Arc holds the sums over every arc in the list; each addArc clears it
     * before recounting.
     */
    boolean valuesResolved;
	
    /**
     * Passed unchanged to every child created in getReferences.
     */
    IArc root;
    
	/**
	 * Leaves wrappedNode null; it is created from the first arc passed to addArc.
	 */
	public ArcLazy(Comparator arcComparator) {
		super(null);
		this.arcComparator = arcComparator;
		valuesResolved = false;
		root = null;
	}

	public ArcLazy(IArc child, ArcRole role, Comparator comp) {
		this(comp);
		// The role is set only after addArc, because addArc is what creates the wrapped node.
		addArc(child);
		((Arc)wrappedNode).setRole(role);
	}

	public void addArc(com.alrarix.tools.ide.profiler2.core.arcs.IArc chi) {
		ArcValue v = chi.getValue();
		// The first arc decides the wrapped node, built from it by Arc.copyValue, and its value
		// and role stand for the whole group.
		if(arcs == null) {
			arcs = new ArrayList();
			wrappedNode = Arc.copyValue(chi);
		} else {
			if(arcComparator.compare(v, chi.getValue()) != 0) {
				throw new IllegalArgumentException();
			}
		}
		arcs.add(chi);
		((Arc)wrappedNode).reset();
		// Clearing the flag before resolveValues forces a full recount that includes the new arc.
		valuesResolved = false;
		resolveValues();
	}

	protected boolean isChildrenResolved() {
		if(((Arc)wrappedNode).outArcs != null) {
			return true;
		}
		
		return false;
	}

	protected boolean isValuesResolved() {
		return valuesResolved;
	}

	/**
	 * Deep time, count and own time are zeroed, then appendValues(this) reads this object's
	 * getters; because valuesResolved is still false at that point they return the Hard sums over
	 * the arcs list, not the zeroed fields. Setting the flag only afterwards is what keeps the
	 * recount from reading back zeros.
	 */
	private void resolveValues() {
		if(!valuesResolved) {
			Arc a = ((Arc)wrappedNode);
			a.setDeepTime(0);
			a.setCount(0);
			a.setOwnTime(0);
			a.appendValues(this);
			// reset may have cleared the start time, so the latest start of the arcs is put back.
			a.setMaxStartTime(getStartTimeHard());
			valuesResolved = true;
		}
	}

	/**
	 * Largest getMax over the merged arcs; starting from 0, the result is never negative.
	 */
	public long getMaxHard() {
		long max = 0;
		Iterator iter = arcs.iterator();
		while(iter.hasNext()) {
			IArc chi = (IArc) iter.next();
			long cur = chi.getMax();
			if(cur > max) {
				max = cur;
			}
		}
		return max;
	}

	/**
	 * Latest start timestamp among the merged arcs, e.g. starts 100 and 250 give 250.
	 */
	public long getStartTimeHard() {
		long max = 0;
		Iterator iter = arcs.iterator();
		while(iter.hasNext()) {
			IArc chi = (IArc) iter.next();
			long cur = chi.getStartTimestamp();
			if(cur > max) {
				max = cur;
			}
		}
		return max;
	}

	/**
	 * Smallest getMin over the merged arcs; an empty list gives Long.MAX_VALUE.
	 */
	public long getMinHard() {
		long min = Long.MAX_VALUE;
		Iterator iter = arcs.iterator();
		while(iter.hasNext()) {
			IArc arc = (IArc) iter.next();
			long cur = arc.getMin();
			if(cur < min) {
				min = cur;
			}
		}
		return min;
	}

	/**
	 * Builds children on the first call. For each reference of each merged arc that passes
	 * isRoleNeeded, looks for an existing child with a comparator-equal value and the same role
	 * and merges into it, otherwise makes a new ArcLazy. So if two merged arcs each call one
	 * function with equal values and the same role, both calls end up in one child whose count is
	 * their sum.
	 */
	public List getReferences() {
		if(!isChildrenResolved()) {
			Iterator iter = arcs.iterator();
			while(iter.hasNext()) {
				IArc containedArc = (IArc) iter.next();
				Iterator i = containedArc.getReferences().iterator();
				for_l1 : while(i.hasNext()) {
					IArc innerChild = (IArc) i.next();
					if(!isRoleNeeded(innerChild.getRole())) {
						continue;
					}
					
					// Linear search over the children built so far; a match needs both a
					// comparator-equal value and the identical role object.
					Iterator uiter = wrappedNode.getReferences().iterator();
					while(uiter.hasNext()) {
						IArc a = (IArc) uiter.next();
						ArcValue v = a.getValue();
						if(arcComparator.compare(v, innerChild.getValue()) == 0) {
							if(a.getRole() == innerChild.getRole()) {
								((ArcLazy)a).addArc(innerChild);
								continue for_l1;
							}
						}
					}
					// The new child starts with this reference and its role, and inherits this
					// node's root.
					ArcLazy g = new ArcLazy(innerChild, innerChild.getRole(), arcComparator);
					g.setRoot(this.root);
					((Arc)wrappedNode).addOutArc(g);
				}
			}
		}

		return wrappedNode.getReferences();
	}

	private boolean sameAsRoot(IArc arc) {
		if(root != null) {
			if(arc.getValue().getTo() == root.getValue().getTo()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * A FOCUS_NODE node keeps every reference; any other node keeps SELF_NODE references, and a
	 * CHIELD_NODE node also keeps CHIELD_NODE ones. A STACK_NODE node, for example, keeps only
	 * SELF_NODE references.
	 */
	private boolean isRoleNeeded(ArcRole role) {
		ArcRole my = wrappedNode.getRole();
		if (my == ArcRole.FOCUS_NODE) {
			return true;
		}
		
		if(role == ArcRole.SELF_NODE) {
			return true;
		}

		if (my == ArcRole.CHIELD_NODE) {
			if(role == my) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Sum of the merged arcs' deep times, e.g. 40 and 60 give 100; own time and count below add up
	 * the same way.
	 */
	public long getTotalHard() {
		long total = 0;
		Iterator iter = arcs.iterator();
		while(iter.hasNext()) {
			IArc arc = (IArc) iter.next();
			total += arc.getDeepTime();
		}

		return total;
	}

	public long getOwnHard() {
		long total = 0;
		Iterator iter = arcs.iterator();
		while(iter.hasNext()) {
			IArc arc = (IArc) iter.next();
			total += arc.getOwnTime();
		}

		return total;
	}

	public long getCountHard() {
		long total = 0;
		Iterator iter = arcs.iterator();
		while(iter.hasNext()) {
			IArc arc = (IArc) iter.next();
			total += arc.getCount();
		}

		return total;
	}

	public Object clone() {
		return super.clone();
	}

	public String toString() {
		return getValue().toString();
	}

	public void addArcs(Collection bb) {
		Iterator iter = bb.iterator();
		while(iter.hasNext()) {
			IArc element = (IArc) iter.next();
			addArc(element);
		}
		resolveValues();
	}

	/**
	 * Once resolved, reads the value stored in the wrapped node; before that, computes it from the
	 * merged arcs. The other value getters follow the same pattern.
	 */
	public long getMax() {
		if(isValuesResolved()) {
			return super.getMax();
		}
		return getMaxHard();
	}

	public long getStartTimestamp() {
		if(isValuesResolved()) {
			return super.getStartTimestamp();
		}
		return getStartTimeHard();
	}

	public long getMin() {
		if(isValuesResolved()) {
			return super.getMin();
		}
		return getMinHard();
	}

	/**
	 * getReferences runs first so the child list exists before the wrapped node's callee and
	 * caller views are read.
	 */
	public Iterator getCalleesIterator() {
		getReferences();
		return super.getCalleesIterator();
	}

	public int getCalleesCount() {
		getReferences();
		return super.getCalleesCount();
	}

	public Iterator getCallersIterator() {
		getReferences();
		return super.getCallersIterator();
	}

	public int getCallersCount() {
		getReferences();
		return super.getCallersCount();
	}

	public long getDeepTime() {
		if(isValuesResolved()) {
			return super.getDeepTime();
		}
		return getTotalHard();
	}

	public long getCount() {
		if(isValuesResolved()) {
			return super.getCount();
		}
		return getCountHard();
	}

	public long getOwnTime() {
		if(isValuesResolved()) {
			return super.getOwnTime();
		}
		return getOwnHard();
	}

	/**
	 * Equality and hashCode depend only on the ArcValue, so this node equals any IArc with an
	 * equal value, whatever its role or totals.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (!(obj instanceof IArc)) {
			return false;
		}
		
		IArc arc = (IArc) obj;
		
		if (!this.getValue().equals(arc.getValue())) {
			return false;
		}
		
		return true;
	}

	public int hashCode() {
		return this.getValue().hashCode();
	}

	public final IArc getRoot() {
		return root;
	}

	public final void setRoot(IArc root) {
		this.root = root;
	}

}
