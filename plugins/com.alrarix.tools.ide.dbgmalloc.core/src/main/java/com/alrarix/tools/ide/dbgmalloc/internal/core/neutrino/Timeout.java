package com.alrarix.tools.ide.dbgmalloc.internal.core.neutrino;

/**
 * Runs one daemon thread. Once started, the listener is called on that thread every delay
 * milliseconds until stop or dispose; firing does not disable the timeout, so it repeats. Calling
 * start while running restarts the wait.
 */
public class Timeout {
    private String fName;
    private int fDelay;
    private ITimeoutListener fListener;
    private Runnable fRunnable;
    private Thread fThread;
    private boolean fTimeoutEnabled;
    private boolean fTimeoutReset;
    private static final int PRIORITY = Thread.MIN_PRIORITY + 1;
    
    /**
     * Construct a Timeout instance.
     * @param name the name of the timeout thread
     * @param delay the timeout delay in milliseconds
     * @param listener the object to notify of a timeout event
     */
    public Timeout( String name, int delay, ITimeoutListener listener ) {
        fName = name;
        fDelay = delay;
        fListener = listener;
        fThread = null;
        fRunnable = new Runnable() {
            public void run() {
                Thread thisThread = Thread.currentThread();
                while ( fThread == thisThread ) {
                    boolean timedOut = false;
                    // this is the Runnable, i.e. fRunnable, the same monitor that start, stop and
                    // dispose notify.
                    synchronized ( this ) {
                        fTimeoutReset = false;
                        try {
                            if ( ! fTimeoutEnabled ) {
                                // stop parks the thread here until the next start; the loop also
                                // absorbs spurious wakeups.
                                while ( ! fTimeoutEnabled && fThread == thisThread ) {
                                    wait();
                                }
                            } else {
                                // A delay of 0 waits until notified, so no timeout fires; a
                                // negative delay makes wait throw on the timer thread.
                                wait( fDelay );
                                if ( fTimeoutEnabled && ! fTimeoutReset ) {
                                    // We timed out.
                                    timedOut = true;
                                }
                            }
                        } catch (InterruptedException e) {
                            // Catch this and fall through.
                            timedOut = false;
                        } 
                    } // synchronized
                    // The listener runs after the lock is released, so start, stop and dispose are
                    // not blocked while it runs.
                    if ( timedOut && ! fTimeoutReset && fTimeoutEnabled ) {
                        fListener.timeoutReached();
                    }
                } // while
            }
        };
    }

    /**
     * Start the timer with a potentially new delay.
     * @param delay the timeout delay in milliseconds
     */
    public void start( int delay ) {
        synchronized ( fRunnable ) {
            fDelay = delay;
            if ( fThread == null ) {
                fThread = new Thread( fRunnable, fName );
                fThread.setDaemon( true );
                fThread.setPriority( PRIORITY );
                fTimeoutEnabled = true;
                fThread.start();
            } else {
                // Restarting a running timeout, or one stopped while its thread has not yet
                // woken; this assignment keeps the pending wait from notifying the listener.
                fTimeoutReset = true;
                fTimeoutEnabled = true;
                fRunnable.notify();
            }
        }
    }

    /**
     * Start the timer with the current delay.
     */
    public void start() {
        start( fDelay );
    }
        
    /**
     * Stop the timer
     */
    public void stop() {
        synchronized( fRunnable ) {
            if ( fThread != null && fTimeoutEnabled ) {
                fTimeoutEnabled = false;
                fRunnable.notify();
            }
        }
    }
    
    /**
     * Release any references to other objects and kill 
     * the Timeout Thread.
     */
    public void dispose() {
        synchronized( fRunnable ) {
            if ( fThread != null ) {
                // Clearing fThread ends the loop once the thread wakes; a later start creates a
                // new thread.
                fThread = null;
                fTimeoutEnabled = false;
                fRunnable.notify();
            }
        }
    }
    
    public interface ITimeoutListener {
        /**
         * Called to advise the receiver of a timeout condition.
         */
        public void timeoutReached();
    }
}
