/*
 * Exception whose constructors each take the one permit of a semaphore shared by all instances,
 * blocking until release() returns it and clears the owner.
 */
package com.alrarix.tools.utils;

import java.util.concurrent.Semaphore;

public class AbstractLockableException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * One permit, so a second constructor call waits until the current holder calls release() or
	 * cancel().
	 */
	private static Semaphore fLock = new Semaphore(1);

	private Object fOwner = null;

	public AbstractLockableException(Object owner) throws InterruptedException {
		super();
		synchronized (fLock) {
			fLock.acquire();
			fOwner = owner;
		}

	}

	public AbstractLockableException(Object owner, String message) throws InterruptedException {
		super(message);
		synchronized (fLock) {
			fLock.acquire();
			fOwner = owner;
		}
	}

	public void release() {
		fLock.release();
		fOwner = null;
		LockableExceptionProvider.releaseException(this.getClass());
	}

	public void cancel() {
		LockableExceptionProvider.cancel();
		release();
	}

	public Object getOwner() {
		return fOwner;
	}
}
