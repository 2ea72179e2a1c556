/*
 * Keeps table items in numbered slots and hands out ids by scanning for the first empty slot after
 * the last id given. addItem moves the freeId cursor forward, stamps the item with that id and
 * stores it through the subclass's setItem. Slot lookups go through getItem, so a null slot counts
 * as unused. nextIndex, prevIndex and the iterator skip the unused slots to walk only the stored
 * items.
 */
package com.alrarix.tools.ide.profiler2.core.db;

import java.util.Iterator;

public abstract class PTableSequential extends PTable {
	/**
	 * Starts at -1 so that the first scan begins at slot 0.
	 */
	private transient int freeId = -1;

	public PTableSequential() {
	}

	/**
	 * Synchronized so that picking an id and storing the item happen together with respect to
	 * other synchronized calls on this table.
	 */
	public synchronized PTableItem addItem(final PTableItem aElement) {
		advanceId();
		aElement.setId(freeId);
		return setItem(freeId, aElement);
	}

	// implemented by subclasses
	abstract PTableItem setItem(long id, PTableItem item);

	abstract PTableItem getItem(long id);

	@Override
	public synchronized void copy(PTable source) {
		// A source of any other table type makes this cast throw ClassCastException.
		PTableSequential sset = (PTableSequential) source;
		this.freeId = sset.freeId;
	}

	boolean isSet(long id) {
		if (getItem(id) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns size() when no set slot follows.
	 */
	public int nextIndex(int index) {
		index++;
		int size = size();
		if (index >= size) {
			return size;
		}
		while (index < size && !isSet(index)) {
			index++;
		}
		return index;
	}

	public int prevIndex(int index) {
		index--;
		if (index < 0) {
			return -1;
		}
		int size = size();
		// An index past the end jumps straight to the last slot.
		if (index >= size) {
			return size - 1;
		}

		while (index >= 0 && !isSet(index)) {
			index--;
		}
		return index;
	}

	private int nextFreeIndex(int index) {
		index++;
		int size = size();
		// Example: with slots 0 and 1 filled and size 2, a cursor at -1 checks 0 and 1 and returns
		// 2.
		if (index >= size) {
			return size;
		}
		while (index < size && isSet(index)) {
			index++;
		}
		return index;
	}

	// moves freeId to the next unused slot
	private synchronized void advanceId() {
		freeId = nextFreeIndex(freeId);
	}

	class PTableIterator implements Iterator {
		int last = 0;
		int current = 0;
		public boolean hasNext() {
			if (current < size()) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Remembers the slot it returned, then jumps current to the next set slot, or to size() so
		 * that hasNext turns false.
		 */
		public Object next() {
			last = current;
			PTableItem ret = getItem(current);
			current = PTableSequential.this.nextIndex(current);
			return ret;
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	public Iterator iterator() {
		return new PTableIterator();
	}

}
