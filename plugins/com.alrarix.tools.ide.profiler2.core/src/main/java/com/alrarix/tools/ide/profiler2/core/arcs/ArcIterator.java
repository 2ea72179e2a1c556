/*
 * Iterates an arc's references, skipping nodes that goodNode rejects. One accepted node is fetched
 * ahead: the constructor loads the first, and each next returns the buffered node and advances, so
 * hasNext is a null check. The static factories select callees by CHIELD_NODE or FOCUS_NODE role,
 * optionally with SELF_NODE, or callers by STACK_NODE.
 */
package com.alrarix.tools.ide.profiler2.core.arcs;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class ArcIterator implements Iterator {

	Iterator refi;

	IArc next;

	public ArcIterator(IArc n) {
		refi = n.getReferences().iterator();
		setNext();
	}

	private void setNext() {
		while (true) {
			if (!refi.hasNext()) {
				next = null;
				return;
			}
			next = (IArc) refi.next();
			if (goodNode(next)) {
				return;
			}
		}
	}

	/**
	 * The base filter accepts every node; the factories override it.
	 */
	protected boolean goodNode(IArc cur) {
		return true;
	}

	public boolean hasNext() {
		if (next != null) {
			return true;
		} else {
			return false;
		}
	}

	public Object next() {
		if (next == null) {
			throw new NoSuchElementException();
		}
		Object ret = next;
		setNext();
		return ret;
	}

	public void remove() {
		throw new UnsupportedOperationException("remove is not supported");
	}

	public static Iterator getCalleesIterator(final IArc arc) {
		return new ArcIterator(arc) {
			protected boolean goodNode(IArc cur) {
				if (cur.getRole() == ArcRole.CHIELD_NODE
						|| cur.getRole() == ArcRole.FOCUS_NODE) {
					return true;
				}
				return false;
			}
		};
	}

	public static Iterator getCalleesAndSelfIterator(final IArc arc) {
		return new ArcIterator(arc) {
			protected boolean goodNode(IArc cur) {
				if (cur.getRole() == ArcRole.CHIELD_NODE
						|| cur.getRole() == ArcRole.FOCUS_NODE
						|| cur.getRole() == ArcRole.SELF_NODE) {
					return true;
				}
				return false;
			}
		};
	}

	public static Iterator getCallersIterator(final IArc arc) {
		return new ArcIterator(arc) {
			protected boolean goodNode(IArc cur) {
				if (cur.getRole() == ArcRole.STACK_NODE) {
					return true;
				}
				return false;
			}
		};
	}
}
