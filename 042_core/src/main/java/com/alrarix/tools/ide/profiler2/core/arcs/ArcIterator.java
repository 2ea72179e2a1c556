package com.alrarix.tools.ide.profiler2.core.arcs;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * General iterator for the IArc children.
 * By default the iterator goes through ALL of the children.
 * And may be overriden using the function "goodNode". In this case
 * this iterator will skip all of the nodes which I consider are bad.
 *
 */
public class ArcIterator implements Iterator {

	/** Internal IArc children iterator. */
	Iterator refi;
	/** Pointer for the next element. */
	IArc			next;

  
  /**
   * Creates the iterator.
   * For the information about the behaviour
   * see {@link #goodNode(IArc)}
   * @param arc the arc to be iterated
   */
	
  
	public ArcIterator(IArc arc){
		// The first accepted element is fetched here, so an overriding goodNode runs during this
		// constructor and must not depend on subclass fields.
		refi = arc.getReferences().iterator();
    setNext();
  }
  
  /**
   * Move the iterator to the next element
   * of the inherited from this class.
   * If the next element does not exist then
   * the next is set to null.
   */
  private void setNext() {
		while (refi.hasNext()) {
			// One-element look-ahead: next holds the following accepted reference, and null means
			// exhausted. A null reference therefore ends iteration.
			next = (IArc) refi.next();
			if (goodNode(next)) {
				return;
			}
		}
		next = null;
	}

  protected boolean goodNode(IArc cur) {
		return true;
	}
  
	/**
	 * {@link Iterator}
	 */
	public boolean hasNext() {

		if (next != null) {
			return true;
		}

		return false;
	}
  
	/**
	 * {@link Iterator}
	 */
	public Object next() {
	
		if(next == null) {
			throw new NoSuchElementException();
		}
		
		Object ret = next;
		setNext();
		
		return ret;
	}
	
	/**
	 * {@link Iterator}
	 */
	public void remove() {
		// Removal is refused because the look-ahead has already advanced the underlying iterator
		// past the element returned.
		throw new UnsupportedOperationException("remove is not supported");
	}

	/**
	 * 
	 * @param arc
	 * @return iterator over the child and focus references
	 */
	public static Iterator getCalleesIterator(IArc arc) {
		return new ArcIterator(arc) {
			protected boolean goodNode(IArc cur) {
				// Accepts child and focus roles only, so stack, self, fake and overhead references
				// are skipped.
				if (cur.getRole() == ArcRole.CHIELD_NODE
						|| cur.getRole() == ArcRole.FOCUS_NODE) {
					return true;
				}
				return false;
			}
		};
	}
	
	/**
	 * @param arc
	 * @return iterator over the child, focus and self references
	 */
	public static Iterator getCalleesAndSelfIterator(IArc arc) {
		return new ArcIterator(arc) {
			protected boolean goodNode(IArc cur) {
				if (cur.getRole() == ArcRole.CHIELD_NODE
						|| cur.getRole() == ArcRole.FOCUS_NODE
						|| cur.getRole() == ArcRole.SELF_NODE)
					return true;
				return false;
			}
		};
	}
	
	public static Iterator getCallersIterator(IArc arc) {
		return new ArcIterator(arc) {
			protected boolean goodNode(IArc cur) {
				// Callers are stored in the same reference list as callees, marked by the stack
				// role.
				if (cur.getRole() == ArcRole.STACK_NODE) {
					return true;
				}
				return false;
			}
		};
	}
}
