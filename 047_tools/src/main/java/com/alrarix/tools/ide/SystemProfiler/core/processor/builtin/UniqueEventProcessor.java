/*
 * Collects the set of distinct event headers that occur in a trace event stream and keeps them as
 * a sorted array. initialize walks the provider's events by index from 0 until the provider
 * returns null, builds a header from each event's class and code, and inserts each new value in
 * sorted position. getUniqueHeaders returns a copy of that array, so it stays empty until
 * initialize has run.
 */
package com.alrarix.tools.ide.SystemProfiler.core.processor.builtin;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.processor.ITraceEventProcessor;

import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * UniqueEventProcessor.
 * 
 * This class examines an event stream and determines 
 * which events are included.
 */
public class UniqueEventProcessor implements ITraceEventProcessor {
    private final String PROCESSOR_NAME = "Unique Event Processor";
    /**
     * Kept ascending with no duplicates so that Arrays.binarySearch works on it. It starts empty
     * and grows by one element for each header not seen before.
     */
    int[] headers = new int[0];

    /**
     * getUniqueHeaders
     * 
     * Returns headers - presorted.
     * 
     * @return int[]
     */
    public int[] getUniqueHeaders() {
        // Hands out a copy, so a caller that changes or reorders the result cannot break the
        // sorted order this processor relies on.
        return (int[]) headers.clone();
    }

    /**
     * Initialize the processor with data provider
     * 
     * @param monitor - the progress monitor to track progress
     * @param provider - the datat provider
     */
    public void initialize(ITraceEventProvider provider, IProgressMonitor monitor) {
        IProgressMonitor progress = monitor;
        long lastindex = provider.getEventCount();
        long index = 0;
        if (progress == null)
            progress = new NullProgressMonitor();
        // The task total is one unit per 1000 events, which matches the single worked(1) call made
        // every 1000 events below. With fewer than 1000 events the total is 0.
        int length = (int) provider.getEventCount() / 1000;
        progress.beginTask("Parsing unique events from event stream", length);
        // The loop ends when the provider returns null for an index, not when lastindex is
        // reached. lastindex is used only in the progress text.
        for (;;) {
            TraceEvent ev = provider.getEventByIndex(index++);
            if (ev == null)
                break;
            int value = TraceCodes.makeEventHeader(ev.getEventClass(), ev.getEventCode());

            // index has already been incremented, so this fires after the 1000th, 2000th and later
            // events.
            if ((index % 1000) == 0) {
                progress.subTask("Event " + index + " of " + lastindex);
                progress.worked(1);
            }
            // A missing value gives -(insertion point) - 1. For headers {3, 7} and value 5 the
            // search returns -2, which becomes insert position 1.
            int insert = Arrays.binarySearch(this.headers, value);
            if (insert < 0) {
                insert = -1 * (insert + 1);
                // Builds an array one element longer: the elements before insert, then the new
                // value, then the rest shifted right by one. {3, 7} with 5 at position 1 becomes
                // {3, 5, 7}.
                int[] newHeaders = new int[headers.length + 1];

                if (insert != 0)
                    System.arraycopy(headers, 0, newHeaders, 0, insert);
                newHeaders[insert] = value;
                if (insert != headers.length)
                    System.arraycopy(headers, insert, newHeaders, insert + 1, headers.length
                            - insert);
                headers = newHeaders;
            }
        }
        progress.done();
    }

    /**
     * Dispose any remaining resources
     *  
     */
    public void dispose() {
    }

    /**
     * getName
     * 
     * Returns the name of the processor
     * 
     * @return java.lang.String
     */
    public String getName() {
        return PROCESSOR_NAME;
    }
}
