/*
 * Assigns sequential integer ids to table items and navigates the id space, treating slots whose
 * getItem returns null as empty. freeId remembers the last id handed out, and the next id is the
 * first empty slot after it. Subclasses supply storage through setItem and getItem.
 */
package com.alrarix.tools.ide.profiler2.core.db;

import java.util.Iterator;

public abstract class PTableSequential extends PTable {

	private transient int freeId = -1;

	public PTableSequential() {
		super();
	}

	synchronized public PTableItem addItem(PTableItem element) {
		advanceId();
		element.setId(freeId);
		PTableItem item = setItem(freeId, element);
		return item;
	}

	abstract PTableItem setItem(long id, PTableItem element);

	abstract PTableItem getItem(long id);

	public synchronized void copy(PTable source) {
		freeId = ((PTableSequential) source).freeId;
	}

	boolean isSet(long id) {
		if (getItem(id) != null) {
			return true;
		}
		return false;
	}

	public int nextIndex(int start) {
		int index = start;
		index++;
		int size = size();
		if (index >= size) {
			return size;
		}
		for (; index < size; index++) {
			if (isSet(index)) {
				break;
			}
		}
		return index;
	}

	/**
	 * An index past the end returns size()-1 without checking that slot; otherwise the loop walks
	 * down to the nearest filled index, ending at -1 if none is filled.
	 */
	public int prevIndex(int start) {
		int index = start;
		index--;
		if (index < 0) {
			return -1;
		}
		int size = size();
		if (index >= size) {
			return size - 1;
		}
		for (; index >= 0; index--) {
			if (isSet(index)) {
				break;
			}
		}
		return index;
	}

	private int nextFreeIndex(int start) {
		int index = start;
		index++;
		int size = size();
		if (index >= size) {
			return size;
		}
		for (; index < size; index++) {
			if (!isSet(index)) {
				break;
			}
		}
		return index;
	}

	private synchronized void advanceId() {
		// The search starts after the last issued id, so empty slots below it are not revisited.
		// Starting from -1 on a table whose slots 0 to 2 are filled, the scan checks 0, 1 and 2
		// and yields 3.
		freeId = nextFreeIndex(freeId);
	}

	class PTableIterator implements Iterator {

		int last = 0;

		int current = 0;

		public boolean hasNext() {
			if (current < size())
				return true;
			return false;
		}

		/**
		 * Index 0 is returned without checking it, so the first call yields getItem(0) even when
		 * that slot is empty; later calls move to the next filled index or to size().
		 */
		public Object next() {
			last = current;
			PTableItem item = getItem(current);
			current = nextIndex(current);
			return item;

		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	public Iterator iterator() {
		return new PTableIterator();
	}

}
