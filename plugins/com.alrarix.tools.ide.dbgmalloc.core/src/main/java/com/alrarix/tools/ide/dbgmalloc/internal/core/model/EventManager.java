package com.alrarix.tools.ide.dbgmalloc.internal.core.model;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryErrorEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryEventDelta;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryTraceEvent;
import com.alrarix.tools.ide.dbgmalloc.internal.core.util.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.cdt.core.IAddress;

/**
 * Processes memory events received from the debug target
 * It handles batching, caching, and stuff...
 */
public class EventManager implements Runnable { 
	/**
	 * The interval is in milliseconds.
	 */
	public static final int DEFAULT_REPORTING_INTERVAL = 300;
	
	private IAnalysisSession fSession;
	private int fInterval;
	private volatile boolean fThreadRunning = false;
	private int fMaxNewEventCount = 0;
	private Thread fReporterThread;
	private ArrayList /*IMemoryEvent */fNewEvents = null;
	private Set /*IAddress*/ fLeakedPointers;
	private ArrayList /*IMemoryEvent */fOutgoingTraceEvents;
	private ArrayList /*IMemoryEvent */fOutgoingErrorEvents;
	private ArrayList /*IMemoryEvent */fOutgoingLeakEvents;
	private boolean bFlushEvents = false;
	
	public EventManager(IAnalysisSession session) {
		fReporterThread = new Thread(this, "Memory Event Reporting Thread"); //$NON-NLS-1$
        fInterval = DEFAULT_REPORTING_INTERVAL;
		fNewEvents = new ArrayList();
		fLeakedPointers = new HashSet();
		fOutgoingTraceEvents = new ArrayList();
		fOutgoingErrorEvents = new ArrayList();
		fOutgoingLeakEvents = new ArrayList();
        fSession = session;
	}

	/**
	 * Zero stops the reporter thread and wakes it at once. acceptEvents only starts the thread
	 * while the interval is positive.
	 */
	public void setReportingInterval(int millis) {
		fInterval = millis;
		if (millis == 0) {
			synchronized(this) {
				fThreadRunning = false;
				notify();
			}
		}
	}


    public void dispose() {
    	dispose(false);
    }
    
    /**
     * Disposes this manager and optionally flushes all pending events 
     * before exiting
     * 
     * @param flush true if all event that are waiting to be reported
     * are flushed as if the interval was set to 0 and automatically
     * reported.
     */
    public void dispose(boolean flush) {
    	Util.debugMessage("EventManager: disposed");	//$NON-NLS-1$
    	// This is set before the notify, so the reporter thread sees it in its finally block when
    	// it wakes.
    	bFlushEvents = flush;
		synchronized(this) {
			fThreadRunning = false;
			notify();
		}
        if (!flush) {
            clear();
        }
    }
    
    public void clear() {
        Util.debugMessage("EventManager: cleared"); //$NON-NLS-1$
        synchronized(fNewEvents) {
	        fNewEvents.clear();
	        synchronized(fLeakedPointers) {
		        fOutgoingTraceEvents.clear();
		        fOutgoingErrorEvents.clear();
		        fOutgoingLeakEvents.clear();
		        fLeakedPointers.clear();
	        }
        }
    }
    
    public void acceptEvents( IMemoryEvent[] events ) {
		synchronized(fNewEvents) {
			for (int j = 0; j < events.length; ++j) { 
			    Util.debugMessage("EventManager: got event " + events[j]); //$NON-NLS-1$
				fNewEvents.add(events[j]);
			}
		}
		// The reporter thread is started by the first batch of events that arrives while the
		// interval is positive.
		synchronized(this) {
			if (fInterval > 0 && !fThreadRunning) {
				fThreadRunning = true;
				fReporterThread = new Thread(this, "Memory Event Reporting Thread"); //$NON-NLS-1$
				fReporterThread.start();
			}
		}
    }
    
    public void flushEvents() {
		// This wakes the reporter early, so pending events are reported now instead of after the
		// interval.
		synchronized(this) {
			notify();
		}		
    }
    
    private void reportEvents() {
		ArrayList anEvents = null;
		synchronized (fNewEvents) {
			if (!fNewEvents.isEmpty()) {
				// The list is swapped under the lock so acceptEvents can keep adding while the
				// batch is sorted outside it. The new list is pre-sized to the largest batch seen.
				anEvents = fNewEvents;
				if (fMaxNewEventCount < anEvents.size()) {
					fMaxNewEventCount = anEvents.size();
				}
				fNewEvents = new ArrayList(fMaxNewEventCount);
			}
		}
		if (anEvents != null) {
			synchronized (fLeakedPointers) {
				sortEvents(anEvents);
			}
		}    	
    }
    
    /**
     * Events that are neither trace nor error events are dropped. A leaked pointer stays recorded
     * until clear, so each leak is reported once.
     */
    private void sortEvents(ArrayList events) {
		// split incoming events into trace, error and leak batches;
		// a leak is reported only once per pointer
		for (int m = 0; m < events.size(); ++m) {
			IMemoryEvent e = (IMemoryEvent) events.get(m);
			if (e instanceof IMemoryTraceEvent) {
				fOutgoingTraceEvents.add(e);
			} else if (e instanceof IMemoryErrorEvent) {
				IMemoryErrorEvent me = (IMemoryErrorEvent)e;
				// severity 2 marks a leak
				if (me.getSeverity() == 2) {
					IAddress p = me.getPointer();
					if (!fLeakedPointers.contains(p)) {
						fOutgoingLeakEvents.add(e);
						fLeakedPointers.add(p);
					}
				} else {
					fOutgoingErrorEvents.add(e);
				}
			}
		}
		
		// Now, do one or more saved state addition
		if (!fOutgoingTraceEvents.isEmpty()) {
		    // add these to the current session
		    ModelManager.getDefault().addEvents(fSession, (IMemoryTraceEvent[])fOutgoingTraceEvents.toArray(new IMemoryTraceEvent[fOutgoingTraceEvents.size()]));
			
            // then do a global event delta
            IMemoryEventDelta[] deltas = computeEventDeltas(fOutgoingTraceEvents);
            Util.debugMessage("EventManager: reporting "+deltas.length+" trace events "); //$NON-NLS-1$ //$NON-NLS-2$
            if (deltas != null && deltas.length > 0) {
            	ModelManager.getDefault().fireMemoryEventDelta(fSession,deltas);
            }
			// The batch is cleared after reporting, so the next call starts empty.
			fOutgoingTraceEvents.clear();
		}
		
		// Now do one or more error addition
		if (!fOutgoingErrorEvents.isEmpty()) {
			// As with traces, events are added to the session model before the delta is fired, so
			// listeners handling it find them stored.
			ModelManager.getDefault().addEvents(fSession, (IMemoryErrorEvent[])fOutgoingErrorEvents.toArray(new IMemoryErrorEvent[fOutgoingErrorEvents.size()]));
		    IMemoryEventDelta[] deltas = computeEventDeltas(fOutgoingErrorEvents);
		    Util.debugMessage("EventManager: reporting "+deltas.length+" error events "); //$NON-NLS-1$ //$NON-NLS-2$
			if (deltas != null && deltas.length > 0) {
				ModelManager.getDefault().fireMemoryEventDelta(fSession,deltas);
			}
			fOutgoingErrorEvents.clear();
		}
		
		// Now do one or more leak addition
		if (!fOutgoingLeakEvents.isEmpty()) {
			ModelManager.getDefault().addEvents(fSession, (IMemoryErrorEvent[])fOutgoingLeakEvents.toArray(new IMemoryErrorEvent[fOutgoingLeakEvents.size()]));
		    IMemoryEventDelta[] deltas = computeEventDeltas(fOutgoingLeakEvents);
		    Util.debugMessage("EventManager: reporting "+deltas.length+" leak events "); //$NON-NLS-1$ //$NON-NLS-2$
			if (deltas != null && deltas.length > 0) {
				ModelManager.getDefault().fireMemoryEventDelta(fSession,deltas);
			}
			fOutgoingLeakEvents.clear();
		}				
    }
    
	private static IMemoryEventDelta[] computeEventDeltas(ArrayList events) {
		ArrayList aDeltas = new ArrayList(events.size());
		for (int m = 0; m < events.size(); ++m) {
			IMemoryEvent e = (IMemoryEvent) events.get(m);
			// kind 1: event added
			IMemoryEventDelta delta = new MemoryEventDelta(1, e);
			aDeltas.add(delta);
		}
		return (IMemoryEventDelta[]) aDeltas.toArray(new IMemoryEventDelta[aDeltas.size()]);
	}    

    public void run() {
        try {
	        // Each pass reports and then waits. A flush, a dispose or a zero interval wakes the
	        // thread early.
	        while(fThreadRunning) {
				reportEvents();
				synchronized(this) {
					try {
						if (fThreadRunning) {
							wait(fInterval);
						}
					} catch(InterruptedException e) {
					}
				}
	        }
        } finally {
            fThreadRunning = false;
            // flush any pending events in the interest of exiting gracefully
            if (bFlushEvents) {
            	// Only dispose(true) asks for this last report, run on the reporter thread before
            	// it exits.
            	reportEvents();
            }
        }
    }

}
