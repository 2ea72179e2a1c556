package com.alrarix.tools.utils;

/**
 * A thread-safe list of listeners, in the style of the JFace/Eclipse ListenerList. Listeners are
 * compared by identity, so adding the same listener twice keeps one entry. {@link #getListeners()}
 * returns a snapshot that callers may walk while listeners are added or removed.
 */
public class ListenerList {

	private static final Object[] EMPTY = new Object[0];

	/**
	 * Snapshot of the listeners; replaced, never changed in place.
	 */
	private volatile Object[] listeners = EMPTY;

	public ListenerList() {
	}

	/**
	 * @param capacity
	 *            the expected number of listeners (a hint only)
	 */
	public ListenerList(int capacity) {
		if (capacity < 0)
			throw new IllegalArgumentException("negative capacity"); //$NON-NLS-1$
	}

	/**
	 * Adds a listener unless it is already in the list.
	 */
	public synchronized void add(Object listener) {
		if (listener == null)
			throw new IllegalArgumentException("null listener"); //$NON-NLS-1$
		Object[] current = listeners;
		for (Object next : current) {
			if (next == listener)
				return;
		}
		Object[] result = new Object[current.length + 1];
		System.arraycopy(current, 0, result, 0, current.length);
		result[current.length] = listener;
		listeners = result;
	}

	/**
	 * Removes a listener; does nothing when it is not in the list.
	 */
	public synchronized void remove(Object listener) {
		if (listener == null)
			throw new IllegalArgumentException("null listener"); //$NON-NLS-1$
		Object[] current = listeners;
		for (int i = 0; i < current.length; i++) {
			if (current[i] == listener) {
				if (current.length == 1) {
					listeners = EMPTY;
				} else {
					Object[] result = new Object[current.length - 1];
					System.arraycopy(current, 0, result, 0, i);
					System.arraycopy(current, i + 1, result, i, current.length - i - 1);
					listeners = result;
				}
				return;
			}
		}
	}

	/**
	 * Returns the listeners at the time of the call. The array must not be changed.
	 */
	public Object[] getListeners() {
		return listeners;
	}

	public boolean isEmpty() {
		return listeners.length == 0;
	}

	public int size() {
		return listeners.length;
	}

	public synchronized void clear() {
		listeners = EMPTY;
	}
}
