/*
 * Pairs a node from an old profile with its counterpart in a new one so two call trees can be
 * compared. A null old arc means the node exists only in the new tree; the same object in both
 * slots means it exists only in the old tree. Statistics, value and role come from newArc, which
 * for old-only nodes is the old arc.
 */
package com.alrarix.tools.ide.profiler2.core.arcs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ArcDiff extends AbstractArc implements IArcDiff {

	IArc newArc;

	IArc oldArc;

	public IArc getOldArc() {
		return oldArc;
	}

	public IArc getNewArc() {
		return newArc;
	}

	public boolean isOnlyNewArc() {
		if (oldArc == null) {
			return true;
		}
		return false;
	}

	public boolean isOnlyOldArc() {
		if (newArc == oldArc) {
			return true;
		}
		return false;
	}

	public Object clone() {
		final ArcDiff clone = (ArcDiff) super.clone();
		if (oldArc != null) {
			clone.oldArc = (IArc) oldArc.clone();
			// Keeps the old-only rule on the copy: both slots must hold the same cloned object for
			// isOnlyOldArc to stay true.
			if (isOnlyOldArc()) {
				clone.newArc = clone.oldArc;
			}
		}
		return clone;
	}

	public ArcDiff(IArc old, IArc now) {
		this.newArc = now;
		this.oldArc = old;
	}

	public static ArcDiff onlyNew(IArc arc) {
		return new ArcDiff(null, arc);
	}

	public static ArcDiff onlyOld(IArc arc) {
		return new ArcDiff(arc, arc);
	}

	/**
	 * Builds a fresh list of child diffs on each call. Each new child pairs with the first
	 * remaining old child whose value is deepEquals, and that old child is removed so it pairs at
	 * most once; leftovers become old-only entries at the end. Example: old [A, B], new [B, C]
	 * gives [diff(B, B), new-only C, old-only A].
	 */
	public List getReferences() {
		final ArrayList res = new ArrayList();
		if (isOnlyNewArc() || isOnlyOldArc()) {
			for (final Iterator iterator = newArc.getReferences().iterator(); iterator
					.hasNext();) {
				IArc newChild = (IArc) iterator.next();
				if (isOnlyOldArc()) {
					res.add(onlyOld(newChild));
				} else if (isOnlyNewArc()) {
					res.add(onlyNew(newChild));
				}
			}
		} else {

			final List oldNodes = new ArrayList(oldArc.getReferences());
			for (final Iterator iterator = newArc.getReferences().iterator(); iterator
					.hasNext();) {
				IArc newChild = (IArc) iterator.next();
				boolean isOld = false;
				for (final Iterator iterator2 = oldNodes.iterator(); iterator2
						.hasNext();) {
					IArc oldChild = (IArc) iterator2.next();
					if (oldChild.getValue().deepEquals(newChild.getValue())) {
						res.add(new ArcDiff(oldChild, newChild));
						iterator2.remove();
						isOld = true;
						break;
					}
				}
				if (!isOld) {
					res.add(onlyNew(newChild));
				}
			}
			for (Iterator iter = oldNodes.iterator(); iter.hasNext();) {
				IArc oldChild = (IArc) iter.next();
				res.add(onlyOld(oldChild));
			}
		}
		return res;
	}

	public long getAverage() {
		return newArc.getAverage();
	}

	public long getCount() {
		return newArc.getCount();
	}

	public long getMax() {
		return newArc.getMax();
	}

	public long getMin() {
		return newArc.getMin();
	}

	public long getStartTimestamp() {
		return newArc.getStartTimestamp();
	}

	public long getDeepTime() {
		return newArc.getDeepTime();
	}

	public long getOwnTime() {
		return newArc.getOwnTime();
	}

	public ArcRole getRole() {
		return newArc.getRole();
	}

	public ArcValue getValue() {
		return newArc.getValue();
	}
}
