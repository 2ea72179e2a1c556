/*
 * Orders memory events for sorted tables by one chosen key and direction. setColumn picks a key
 * constant, and setDirection or reverseDirection set the order. compare casts both objects to the
 * event type that key needs, compares that field, negates the result for DESCENDING and then
 * breaks any remaining tie by identity hash. With the defaults, column 0 and direction 0, events
 * sort ascending by process id.
 */
package com.alrarix.tools.ide.mat.internal.ui.editor;

import com.alrarix.tools.ide.mat.core.collection.IBacktraceLocator;
import com.alrarix.tools.ide.mat.core.collection.IMemoryErrorEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryTraceEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryUsageEvent;

import java.util.Comparator;

public class MemoryEventComparator  implements Comparator {

	/**
	 * The direction values; reverseDirection relies on them being exactly 0 and 1.
	 */
	public static final int ASCENDING = 0;
    public static final int DESCENDING = 1;
    
    // sort keys 
    public static final int EVENT_PID = 0;
    public static final int EVENT_TIMESTAMP = 1;
    public static final int TRACE_KIND = 2;
    public static final int TRACE_REQUESTED = 3;
    public static final int TRACE_ALLOCATED = 4;
    public static final int TRACE_POINTER = 5;
    public static final int TRACE_TID = 6;
    public static final int TRACE_CPU = 7;
    
    public static final int ERROR_SEVERITY = 8;
    public static final int ERROR_POINTER = 9;
    public static final int ERROR_TID = 10;
    public static final int ERROR_CPU = 11;
    
    public static final int STAT_OVERHEAD = 12;
    public static final int STAT_FREE = 13;
    public static final int STAT_USE = 14;    
   
    public static final int BAND_SIZE = 15;
    public static final int BAND_USE = 16;
    public static final int BAND_FREE = 17;
    public static final int EVENT_ID = 18;
    
    /**
     * The selected sort key, one of the key constants; it defaults to 0, which is EVENT_PID.
     */
    int column;

    /**
     * ASCENDING or DESCENDING; it defaults to 0, ascending.
     */
    int direction;

    public int compare(Object o1, Object o2) {
        int result = 0;
        try {
            // Each key casts both objects to the event type it reads: trace keys need
            // IMemoryTraceEvent, error keys IMemoryErrorEvent and stat keys IMemoryUsageEvent, so
            // mixing types throws ClassCastException. A key with no case here, such as the band
            // keys, leaves result 0, and then only the identity tie-break orders the events.
            switch (column) {
                case EVENT_ID: {
                    IMemoryEvent ev1 = (IMemoryEvent)o1;
                    IMemoryEvent ev2 = (IMemoryEvent)o2;
                    // Orders by event id, using the sign of the id difference.
                    result = (int) (ev1.getEventID() - ev2.getEventID());
                    break;
                }
                case EVENT_PID: {
                    IMemoryEvent event1 = (IMemoryEvent) o1;
                    IMemoryEvent event2 = (IMemoryEvent) o2;
                    result = (int) (event1.getPID() - event2.getPID());
                    break;
                }
                case EVENT_TIMESTAMP: {
                    IMemoryEvent event1 = (IMemoryEvent) o1;
                    IMemoryEvent event2 = (IMemoryEvent) o2;
                    // Timestamps 10 and 20 give -1 here; with DESCENDING the finally block turns
                    // this into 1, putting 20 first.
                    result = Long.compare(event1.getTimeStamp(), event2.getTimeStamp());
                    break;                	
                }
                case TRACE_KIND: {
                    IMemoryTraceEvent trace1 = (IMemoryTraceEvent) o1;
                    IMemoryTraceEvent trace2 = (IMemoryTraceEvent) o2;               	
                    result = trace1.getTraceKind() - trace2.getTraceKind();
                    // Events of equal kind are ordered by the trap function of each event's
                    // locator when both locators exist.
                    if (result == 0 && trace1.getEventLocator() != null && trace2.getEventLocator() != null) {
                        result = trace1.getEventLocator().getTrapFunction().compareTo(trace2.getEventLocator().getTrapFunction());
                    }
                    break;                	
               }
                case TRACE_REQUESTED: {
                    IMemoryTraceEvent trace1 = (IMemoryTraceEvent) o1;
                    IMemoryTraceEvent trace2 = (IMemoryTraceEvent) o2;
                    // Requested sizes compare as longs, so a size of 64 sorts before 128 in
                    // ascending order.
                    result = Long.compare(trace1.getRequestedSize(), trace2.getRequestedSize());
                    break;                	
                }
                case TRACE_ALLOCATED: {
                    IMemoryTraceEvent trace1 = (IMemoryTraceEvent) o1;
                    IMemoryTraceEvent trace2 = (IMemoryTraceEvent) o2;
                    result = Long.compare(trace1.getAllocatedSize(), trace2.getAllocatedSize());  
                    break;
                }
                case TRACE_POINTER: {
                    IMemoryTraceEvent trace1 = (IMemoryTraceEvent) o1;
                    IMemoryTraceEvent trace2 = (IMemoryTraceEvent) o2;
                    IBacktraceLocator l1 = trace1.getEventLocator();
                    IBacktraceLocator l2 = trace2.getEventLocator();
                    // If either event lacks a locator, the result stays 0 and the tie-break
                    // decides.
                    if( l1 != null && l2 != null) {
                        result = l1.getPointer().compareTo(l2.getPointer()); 						
                    }
                    break;                	
                }
                case TRACE_TID: {
                    IMemoryTraceEvent trace1 = (IMemoryTraceEvent) o1;
                    IMemoryTraceEvent trace2 = (IMemoryTraceEvent) o2;
                    // Thread ids compare by their difference; equal ids fall through to the
                    // tie-break.
                    result = trace1.getTID() - trace2.getTID();
                    break;                	
                }
                case TRACE_CPU: {
                    IMemoryTraceEvent trace1 = (IMemoryTraceEvent) o1;
                    IMemoryTraceEvent trace2 = (IMemoryTraceEvent) o2;
                    result = trace1.getCPU() - trace2.getCPU();
                    break;                	
                }
                case ERROR_SEVERITY: {
                    IMemoryErrorEvent error1 = (IMemoryErrorEvent) o1;
                    IMemoryErrorEvent error2 = (IMemoryErrorEvent) o2;
                    result = error1.getSeverity() - error2.getSeverity();
                    break;                	
                }
                case ERROR_POINTER: {
                    IMemoryErrorEvent error1 = (IMemoryErrorEvent) o1;
                    IMemoryErrorEvent error2 = (IMemoryErrorEvent) o2;
                    // Severity stays the result when either locator is missing; when both locators
                    // exist, the pointer comparison replaces it.
                    result = error1.getSeverity() - error2.getSeverity();

                    IBacktraceLocator l1 = error1.getEventLocator();
                    IBacktraceLocator l2 = error2.getEventLocator();
                    if( l1 != null && l2 != null) {
                        result = l1.getPointer().compareTo(l2.getPointer());                     
                    }
                    
                    break;                	
                }
                case ERROR_TID:  {
                    IMemoryErrorEvent error1 = (IMemoryErrorEvent) o1;
                    IMemoryErrorEvent error2 = (IMemoryErrorEvent) o2;
                    result = error1.getTID() - error2.getTID();
                    break;                	
                }
                case ERROR_CPU: {
                    IMemoryErrorEvent error1 = (IMemoryErrorEvent) o1;
                    IMemoryErrorEvent error2 = (IMemoryErrorEvent) o2;
                    result = error1.getCPU() - error2.getCPU();
                    break;                	
                }
                case STAT_OVERHEAD : {
                    IMemoryUsageEvent usage1 = (IMemoryUsageEvent) o1;
                    IMemoryUsageEvent usage2 = (IMemoryUsageEvent) o2;
                    // The three stat keys compare usage amounts as longs: overhead, free or used
                    // memory.
                    result = Long.compare(usage1.getOverheadMemory(), usage2.getOverheadMemory());
                    break;                	
                }
                case STAT_FREE : {
                    IMemoryUsageEvent usage1 = (IMemoryUsageEvent) o1;
                    IMemoryUsageEvent usage2 = (IMemoryUsageEvent) o2;
                    result = Long.compare(usage1.getFreeMemory(), usage2.getFreeMemory());
                    break;                	
                }
                case STAT_USE: {
                    IMemoryUsageEvent stat1 = (IMemoryUsageEvent) o1;
                    IMemoryUsageEvent stat2 = (IMemoryUsageEvent) o2;
                    result = Long.compare(stat1.getUseMemory(), stat2.getUseMemory());
                    break;                	
               }
            }
        } finally {
        	// This runs in finally, but a failed cast still throws after it. The sign is flipped
        	// before the tie-break, so the order of tied events does not depend on direction.
        	if (direction == DESCENDING) {
        		result = -result;
        	} 
        	// Two distinct events with equal keys get the difference of their identity hashes, so
        	// the pair keeps one order within a run instead of being reported equal.
        	if( result == 0) {
        		//
        		// Add something here to ensure that we don't get -1 / 1 as compare 
        		// returns when entries aren't distinguishable, as this causes an infinite
        		// loop.
        		//
        		result = System.identityHashCode(o1) - System.identityHashCode(o2);
        	}
        }
        return result;
    }
    
    /**
     * Sets the column, using the columns index.
     * @param column the column to sort by, 0 for column one, 1 for column two, etc.
     */
    public void setColumn(int column) {
        // Changing the column does not reset direction, so the current order carries over to the
        // new key.
        this.column = column;
    }
    
    /**
     * Sets the column sort direction.
     * @param direction either ASCENDING or DESCENDING.
     */
    public void setDirection(int direction) {
        this.direction = direction;
    }
    
    /**
     * Reverse the current direction of the sort.
     */
    public void reverseDirection() {
        // Maps 0 to 1 and 1 to 0, so ASCENDING becomes DESCENDING and back.
        this.direction = 1 - this.direction;
    }
}
