/*
 * Answers which trace element is running on a given CPU at a given event index by looking back
 * through the events of the provider set in initialize, which must be called first.
 * getRunningAtIndex remembers the last query and its answer, including a null answer, and
 * otherwise calls findRunningViaBacktrack. That method accepts the event at the index itself if it
 * is of class 2, 5 or 7 on that CPU. Otherwise it scans windows reaching further back each time,
 * up to 350 events, and takes the latest qualifying event, where class 4 also qualifies when its
 * event id is 1.
 */
package com.alrarix.tools.ide.SystemProfiler.addressxlator.dataextractor;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.processor.ITraceEventProcessor;

import java.util.TreeMap;

import org.eclipse.core.runtime.IProgressMonitor;

public class RunningProcessor implements ITraceEventProcessor {

    private final String PROCESSOR_NAME = "Running Event Processor";
    ITraceEventProvider fEventProvider;
    
    TreeMap fOwnerMap;
    long fLastIndex;
    int fLastCPU;
    ITraceElement fLastOwner;

    public RunningProcessor() {
        // -1 keeps the first query with non-negative arguments from hitting the empty cache.
        fLastIndex = -1;
        fLastCPU = -1;            
    }
    
    /* (non-Javadoc)
     * @see com.alrarix.tools.ide.SystemProfiler.core.processor.ITraceEventProcessor#dispose()
     */
    public void dispose() {
    }

    public void initialize(ITraceEventProvider provider,IProgressMonitor monitor) {
        fEventProvider = provider;
    }

    public String getName() {
        return PROCESSOR_NAME;
    }

    public ITraceElement getRunningAtIndex(long index, int cpu) {
        // A repeated query returns the stored owner, even null, without rescanning.
        if (index == fLastIndex && cpu == fLastCPU) {
            return fLastOwner;
        }
        
        fLastIndex = index;
        fLastCPU = cpu;
        
        fLastOwner = findRunningViaBacktrack(fEventProvider,index,cpu);
           
        return fLastOwner;
    }
    
    private ITraceElement findRunningViaBacktrack(ITraceEventProvider provider,long index, int cpu) {
            
        // Distances back from index for successive windows; nothing earlier than 350 events before
        // index is searched.
        long[] range = { 4,10,25,50,75,100,150,250,350};
        long backIndex;
        TraceEvent event;
        ITraceElement owner = null;

        // Exclusive end of the first window, which therefore includes the event at index.
        long end = index + 1;
        
        // Class 4 is not accepted in this quick check, but the event at index is looked at again
        // in the first window, where class 4 with event id 1 counts.
        event = provider.getEventByIndex(index); // Check current
        if (event.getCPU() == cpu) {
            // Event classes 2, 5 and 7 carry the running owner
            switch (event.getClassId()) {
            case 2:
            case 5:
            case 7:
                return event.getOwner();
            default:
                break;
            }
        }
        
        /*
         * Go backwards. for each range check if required information.
         * If found, return found item. Starting off from the previous 
         * range and going backwards will avoid duplicate checking.
         */
        for (int i=0;i<range.length;i++) {
            owner = null;
            // Clamped at 0 so windows near the start of the trace never read a negative index.
            backIndex = Math.max(index - range[i],0);

            // Scanning forward lets a later match overwrite an earlier one, so owner ends up as
            // the latest qualifying event in the window.
            for (long j=backIndex;j<end;j++) {     
                event = provider.getEventByIndex(j);
                if (event.getCPU() == cpu) {
                    switch (event.getClassId()) {
                        case 2:
                        case 5:
                        case 7:
                                owner = event.getOwner();
                                break;
                        case 4:
                                if (event.getEventId() == 1) {
                                    owner = event.getOwner();
                                }
                        default:
                                break;
                    }
                }
            }
        
            if (owner != null) {
                return owner;
            }

            // The next window ends where this one began, so no event is read twice. For index 100
            // the windows are [96,101), [90,96), [75,90), [50,75), [25,50), [0,25), then empty
            // ones since backIndex stays 0.
            end = backIndex;
        }
                    
        // No qualifying event on this CPU within 350 events before index.
        return null;
    }

    
}
