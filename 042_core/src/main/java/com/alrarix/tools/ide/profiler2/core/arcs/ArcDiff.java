package com.alrarix.tools.ide.profiler2.core.arcs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *  Node used for result of operation as subtracting or comparing.
 *  This node can be easily compared.
 */
public class ArcDiff extends AbstractArc implements IArcDiff {
	/** Base arc. null if the arc exists only in the updated tree */
	IArc		oldArc;
	
	/** 'updated' arc. non null */
	IArc		newArc;	
	/**
	 * @return Returns the base arc.
	 */
	public IArc getOldArc() {
		return oldArc;
	}
	
	/**
	 * @return Returns the updated arc.
	 */
	public IArc getNewArc() {
		return newArc;
	}
	
	/**
	 * @return true if this arc belongs to newArc only.
	 */
	public boolean isOnlyNewArc() {
		if(oldArc == null) {
			return true;
		}
		return false;
	}
	
	/**
	 * @return true if this arc belongs to oldArc only.
	 */
	public boolean isOnlyOldArc() {
		// An old-only diff is encoded by passing the same arc as both old and new, so identity is
		// the test. Getters read newArc, which then is the old arc.
		if(newArc == oldArc) {
			return true;
		}
		return false;
	}
	
	public Object clone() {
		ArcDiff diff = (ArcDiff)super.clone();
		if(oldArc != null) {
			// Only the old side is deep-cloned; the new arc stays shared with the original diff,
			// except in an old-only diff, where it is the same object as the old arc.
			diff.oldArc = (IArc) oldArc.clone();
			if(isOnlyOldArc()) {
				diff.newArc = diff.oldArc;
			}
		}
		return diff;
	}
	
	/**
	 * @param old
	 * @param now
	 */
	public ArcDiff(IArc old, IArc now) {
		super();
		this.newArc = now;
		this.oldArc = old;
	}
	
	/**
	 * Create only 'new' arc. If 'arc' goes as param
	 * @param arc
	 * @return the diff arc holding only the new arc
	 */
	static public ArcDiff onlyNew(IArc arc) {
		return new ArcDiff(null, arc);
	}
	
	/**
	 * Create only 'old' arc
	 * @param arc
	 * @return the diff arc holding only the old arc
	 */
	static public ArcDiff onlyOld(IArc arc) {
		return new ArcDiff(arc, arc);
	}
	 
	
	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler2.core.arcs.IArc#getReferences()
	 */
	public List getReferences() {
		// A new list of new ArcDiff objects is built on every call; nothing is cached.
		final ArrayList res = new ArrayList();
		
		// One-sided diffs wrap each child on the same side. newArc is read in both cases, since it
		// equals oldArc when only the old side exists.
		if ( isOnlyNewArc() || isOnlyOldArc() ) {
			for (Iterator iterator = newArc.getReferences().iterator(); iterator.hasNext();) {
				IArc newChild = (IArc) iterator.next();
				if ( isOnlyOldArc() ) {
					res.add(onlyOld(newChild));
				} else if (isOnlyNewArc()) {
					res.add(onlyNew(newChild));
				}				
			}
			return res;
			
		} else {
			
			// A working copy, so matched old children can be removed without changing oldArc's own
			// list.
			List oldNodes = new ArrayList(oldArc.getReferences());
			outer:
			for (Iterator iterator = newArc.getReferences().iterator(); iterator.hasNext();) {
				IArc newChild = (IArc) iterator.next();
				for (Iterator iterator2 = oldNodes.iterator(); iterator2.hasNext();) {
					IArc oldChild = (IArc) iterator2.next();
					// Matching is by deepEquals (names), not identity, so trees from separate
					// loads pair up. Each old child is used at most once.
					if( oldChild.getValue().deepEquals(newChild.getValue())
					) {
						res.add(new ArcDiff(oldChild, newChild));							
						iterator2.remove();
						continue outer;
					}
				}
				res.add(onlyNew(newChild));							
			}
		
			// Unmatched old children come after all new ones, so the result is new-side order
			// followed by old-only leftovers.
			for (Iterator iter = oldNodes.iterator(); iter.hasNext();) {
				IArc oldChild = (IArc) iter.next();
				res.add(onlyOld(oldChild));							
			}
			return res;
		}
		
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
