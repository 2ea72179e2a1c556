/*
 * Immutable millisecond timestamp that marks one refresh; equality, ordering and hashing all use
 * that time alone. The no-argument constructor stamps the current system clock.
 */
package com.alrarix.tools.ide.target.core.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class RefreshIndex implements IRefreshIndex, Serializable {

    private static final long serialVersionUID = 3716076617165570779L;
    /**
     * NOW holds a time of -1, so it sorts before any non-negative timestamp.
     */
    public static final IRefreshIndex NOW = new RefreshIndex(-1L);

    private final long time;

	public RefreshIndex() {
		this.time = System.currentTimeMillis();
	}
	
	/**
	 * @param time in milliseconds
	 */
	public RefreshIndex(long time) {
		this.time = time;
	}

	/**
	 * The cast means the other object must be a RefreshIndex.
	 */
	public int compareTo(Object o) {
		long l1 = time;
		long l2 = ((RefreshIndex) o).time;
		return (l1 < l2 ? -1 : (l1 == l2 ? 0 : 1));
	}

	public long getTime() {
		return time;
	}

	public int hashCode() {
		return (int) time ^ (int) ((time) >> 32);
	}

	public boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (!(o instanceof RefreshIndex)) {
			return false;
		} else {
			return ((RefreshIndex)o) .time == time;
		}
	}
	
    /**
     * SimpleDateFormat is not thread-safe, so toString formats under a lock on this one shared
     * instance.
     */
    private static final SimpleDateFormat fmt = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy"); //$NON-NLS-1$
	public String toString() {
		synchronized (fmt) {
			return fmt.format(new Date(getTime()));
		}
	}
}
