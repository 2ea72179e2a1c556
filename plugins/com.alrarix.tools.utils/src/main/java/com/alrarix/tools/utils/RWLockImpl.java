package com.alrarix.tools.utils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * {@link RWLock} over a {@link ReentrantReadWriteLock}. Locks are held per thread: a thread
 * releases what it acquired. Taking the write lock gives up this thread's read locks first (not
 * atomically), as the interface describes.
 */
public class RWLockImpl implements RWLock {

	private final ReentrantReadWriteLock lock;
	private final boolean reentrantWrites;
	/** Read holds given up by upgrade, given back by downgrade. */
	private final ThreadLocal<Integer> upgradedReads = new ThreadLocal<Integer>();

	public RWLockImpl() {
		this(false, false);
	}

	/**
	 * @param fair
	 *            true to grant the lock in arrival order
	 * @param reentrantWrites
	 *            true to let a thread that holds the write lock take it again; when false that
	 *            throws {@link UpgradeNotAllowed}
	 */
	public RWLockImpl(boolean fair, boolean reentrantWrites) {
		this.lock = new ReentrantReadWriteLock(fair);
		this.reentrantWrites = reentrantWrites;
	}

	public boolean forReading() {
		lock.readLock().lock();
		return true;
	}

	public boolean forReading(int miliseconds) {
		try {
			return lock.readLock().tryLock(miliseconds, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	public boolean forWriting() throws UpgradeNotAllowed {
		return forWriting(-1);
	}

	public boolean forWriting(int miliseconds) throws UpgradeNotAllowed {
		if (lock.isWriteLockedByCurrentThread()) {
			if (!reentrantWrites)
				throw new UpgradeNotAllowed();
			lock.writeLock().lock();
			return true;
		}
		int mine = lock.getReadHoldCount();
		if (mine > 0 && lock.getReadLockCount() > mine)
			throw new UpgradeNotAllowed();
		for (int i = 0; i < mine; i++)
			lock.readLock().unlock();
		return acquireWrite(miliseconds);
	}

	private boolean acquireWrite(int miliseconds) {
		if (miliseconds < 0) {
			lock.writeLock().lock();
			return true;
		}
		try {
			return lock.writeLock().tryLock(miliseconds, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	public boolean upgrade() throws UpgradeNotAllowed, LockNotHeld {
		return upgrade(-1);
	}

	public boolean upgrade(int miliseconds) throws UpgradeNotAllowed, LockNotHeld {
		if (lock.isWriteLockedByCurrentThread())
			throw new UpgradeNotAllowed();
		int mine = lock.getReadHoldCount();
		if (mine == 0)
			throw new LockNotHeld();
		for (int i = 0; i < mine; i++)
			lock.readLock().unlock();
		if (acquireWrite(miliseconds)) {
			upgradedReads.set(Integer.valueOf(mine));
			return true;
		}
		// timed out: take the read locks back
		for (int i = 0; i < mine; i++)
			lock.readLock().lock();
		return false;
	}

	public boolean downgrade() throws LockNotHeld {
		if (!lock.isWriteLockedByCurrentThread())
			throw new LockNotHeld();
		Integer reads = upgradedReads.get();
		upgradedReads.remove();
		int count = reads != null ? reads.intValue() : 1;
		for (int i = 0; i < count; i++)
			lock.readLock().lock();
		lock.writeLock().unlock();
		return true;
	}

	public void release() throws LockNotHeld {
		if (lock.isWriteLockedByCurrentThread()) {
			lock.writeLock().unlock();
		} else if (lock.getReadHoldCount() > 0) {
			lock.readLock().unlock();
		} else {
			throw new LockNotHeld();
		}
	}
}
