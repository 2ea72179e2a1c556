/*
 * Guards one object with a ReentrantLock whose blocking acquire stays responsive on an SWT UI
 * thread: instead of parking, lock() and lockInterruptibly() retry in timed slices and dispatch
 * pending UI events between attempts, while off the UI thread they simply delegate. The withLock
 * and tryWithLock helpers apply a function to the guarded object while holding the lock and
 * release it in a finally block, so the lock is freed even if the function throws.
 */
package com.alrarix.tools.utils.ui.core;

import com.google.common.base.Function;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.swt.widgets.Display;

public class UISafeLock<T> implements Lock {

    private final Lock lock = new ReentrantLock();
    private final T guarded;

    /**
     * Construction goes through guard(); a null object is rejected with IllegalArgumentException.
     */
    private UISafeLock(T guarded) {
        if (guarded == null)
            throw new IllegalArgumentException("guarded is null");
        this.guarded = guarded;
    }

    public static <T> UISafeLock<T> guard(T object) {
        return new UISafeLock<T>(object);
    }

    @Override
    public void lock() {
        Display display = Display.getCurrent();
        if (display != null) {
            boolean interrupted = false;
            while (true) {
                try {
                    // Polls in 100 ms slices and drains pending UI events between tries. An
                    // interrupt is remembered, the loop goes on, and the interrupt status is
                    // restored once the lock is held.
                    if (lock.tryLock(100, TimeUnit.MILLISECONDS)) {
                        if (interrupted)
                            Thread.currentThread().interrupt();
                        return;
                    }
                } catch (InterruptedException e) {
                    interrupted = true;
                }
                
                // Empties the event queue before retrying, so UI work that the lock holder may be
                // waiting on can still run on this thread.
                while (display.readAndDispatch())
                    ;
            }
        } else {
            lock.lock();
        }
    }

    @Override
    public void lockInterruptibly() throws InterruptedException {
        Display display = Display.getCurrent();
        if (display != null) {
            while (true) {
                // Unlike lock(), an interrupt here propagates as InterruptedException out of
                // tryLock, leaving the lock unheld.
                if (lock.tryLock(100, TimeUnit.MILLISECONDS))
                    return;
                
                while (display.readAndDispatch())
                    ;
            }
        } else {
            lock.lockInterruptibly();
        }
    }

    @Override
    public boolean tryLock() {
        return lock.tryLock();
    }

    @Override
    public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
       return lock.tryLock(time, unit);
    }

    @Override
    public void unlock() {
        lock.unlock();
    }

    @Override
    public Condition newCondition() {
        return lock.newCondition();
    }
    
    public <R> R withLock(Function<? super T, R> function) {
        R result = null;
        
        lock();
        try {
           result = function.apply(guarded);
        } finally {
            unlock();
        }
        
        return result;
    }
    
    /**
     * Returns null both when the lock is busy and when the function itself returns null, so the
     * result alone does not tell the two apart.
     */
    public <R> R tryWithLock(Function<? super T, R> function) {
        R result = null;
        
        if (tryLock()) {
            try {
                result = function.apply(guarded);
            } finally {
                unlock();
            }
        }
        
        return result;
    }
    
    /**
     * Waits up to timeOut without dispatching UI events, so on the UI thread a long timeout
     * freezes the display for that time.
     */
    public <R> R tryWithLock(Function<? super T, R> function, long timeOut, TimeUnit unit) throws InterruptedException {
            R result = null;
            
            if (tryLock(timeOut, unit)) {
                try {
                    result = function.apply(guarded);
                } finally {
                    unlock();
                }
            }
            
            return result;
    }
   
}
