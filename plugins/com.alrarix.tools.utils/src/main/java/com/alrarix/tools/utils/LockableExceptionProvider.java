package com.alrarix.tools.utils;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Provides <code>AbstractLockableException</code> instances. The exception to 
 * use can be set using the <code>setLockableException()</code> method. 
 * 
 * @see AbstractLockableException
 * @see LockNotHeld
 */
public class LockableExceptionProvider {

	public static String PLUGIN_ID = "com.alrarix.tools.utils"; //$NON-NLS-1$
	
	/**
	 * Holds one registered instance per exception class, keyed by its runtime class.
	 */
	private static Map<Class<AbstractLockableException>, AbstractLockableException> fExceptions = 
				new ConcurrentHashMap<Class<AbstractLockableException>, AbstractLockableException>();
	
	/**
	 * Holds one single-permit semaphore per class; it serializes creation of new instances in
	 * getLockableException.
	 */
	private static Map<Class<AbstractLockableException>, Semaphore> fLocks = 
				new ConcurrentHashMap<Class<AbstractLockableException>, Semaphore>();

	/**
	 * Once cancel sets this, nothing in this class clears it.
	 */
	private static volatile boolean fCancelationState = false;
	
	/**
	 * Used to set the lockable exception to use to the one passed as an argument.
	 * 
	 * @param lockableException - the lockable exception to use
	 * 
	 * @return true, unless the same exception (the same class) is already set
	 */
	synchronized public static boolean setLockableException(AbstractLockableException lockableException) {
		// Lookup is by runtime class, so a subclass instance is kept apart from its parent's.
		AbstractLockableException e = fExceptions.get(lockableException.getClass());
		if (e != null) {
			//an exception of the same class already exists. 
			return false;
		}
		Class<AbstractLockableException> eClass = (Class<AbstractLockableException>) lockableException.getClass();
		fExceptions.put(eClass, lockableException);
		
		Semaphore lock = fLocks.get(eClass);
		if (lock == null) {
			lock = new Semaphore(1);
			fLocks.put(eClass, lock);
		}
		return true;
	}
	
	/**
	 * Get a lockable exception using exception class reference
	 * 
	 * @param eClass - The exception class to use
	 * @param requestor - the instance that will hold the exception to use
	 * @param args - strings 'passed on' to the new instance in case it needs to 
	 * be created
	 * @return the lockable exception
	 * @throws InterruptedException 
	 */
	protected AbstractLockableException getLockableException(Class eClass,
			Object requestor, String...args) throws InterruptedException {
		AbstractLockableException e = fExceptions.get(eClass);
		// An instance is reused only when the requestor is the same object as its current owner;
		// otherwise a new one is built.
		if (e == null || requestor != e.getOwner()) {			
			Semaphore lock;
			synchronized (LockableExceptionProvider.class) {
				lock = fLocks.get(eClass);
				if (lock == null) {
					lock = new Semaphore(1);
					fLocks.put(eClass, lock);
				}
			}
			lock.acquire();
			
			try {
				// The class needs a public constructor taking Object, or Object and String. The
				// Object argument is always null, and only args[0] is passed.
				if(args.length == 0){
					e = (AbstractLockableException) 
						(eClass.getConstructor(Object.class)).newInstance(new Object[1]);
				}else{
					Constructor constructor = eClass.getConstructor(Object.class, String.class);
					e = (AbstractLockableException) 
						constructor.newInstance(new Object[]{null,args[0]});
				}
			} catch (Exception ex) {
				// On failure the error is logged, and e keeps the previously registered instance,
				// or null.
				Platform.getLog(Platform.getBundle(PLUGIN_ID)).log(
					new Status(IStatus.ERROR, PLUGIN_ID, "Invalid exception", ex)); //$NON-NLS-1$
			} finally {
				// After cancel, the new instance is not stored and the permit stays taken; otherwise
				// the permit is given back even when creating or logging threw.
				if(!fCancelationState){
					if (e != null) {
						fExceptions.put(eClass, e);
					}
					lock.release();
				}
			}
		}
			
		/* Deliver the interrupt upon return */
		if(fCancelationState){
			Thread.currentThread().interrupt();
		}
		
		return e;
	}
	
	/**
	 * Releases the exception
	 * 
	 * @param eClass - the exception class
	 */
	public static void releaseException (Class<?> eClass) {
		Semaphore lock = fLocks.get(eClass);
		if (lock != null){
			// Adds one permit; a class with no semaphore is ignored.
			lock.release();
		}
	}
	
	/**
	 * Sets the cancellation state. Afterwards, <code>getLockableException()</code>
	 * no longer stores newly created exceptions nor releases their locks, and it
	 * interrupts the calling thread before returning.
	 */
	public static void cancel(){
		fCancelationState = true;
	}
}
