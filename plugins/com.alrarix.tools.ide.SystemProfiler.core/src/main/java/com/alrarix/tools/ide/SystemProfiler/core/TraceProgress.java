package com.alrarix.tools.ide.SystemProfiler.core;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Turns event indices into progress steps of PERCENT_UPDATE percent, so the monitor is updated
 * about every 5% instead of for every event.
 */
public class TraceProgress {

    final static int PERCENT_UPDATE = 5;
    IProgressMonitor fProgressMonitor;
    
    //Data members
    int percent = PERCENT_UPDATE;
    int currentPercent = 0;
    long percentIndexLength;
    long lastIndexReported;
    
    /**
     * Adapter, which notifies state and allows event cancellation,
     * but allows implementating object to pass by without notification
     *
     * @param provider
     * @param monitor
     */
    public TraceProgress (ITraceEventProvider provider, IProgressMonitor monitor) {
        
        this(provider, provider.getStartCycle(), provider.getEndCycle(), monitor);
    }

    /**
     * Adapter, which notifies state and allows event cancellation,
     * but allows implementating object to pass by without notification
     *
     * @param provider
     * @param startcycle
     * @param endcycle
     * @param monitor
     */
    public TraceProgress (ITraceEventProvider provider, long startcycle, long endcycle, IProgressMonitor monitor) {
        
        fProgressMonitor = (monitor!=null?monitor:new NullProgressMonitor());
        
        // Boundries of searched period
        TraceEvent evStart = provider.getEventByCycle(startcycle);
        TraceEvent evEnd = provider.getEventByCycle(endcycle);
        
        // set initial % period
        percent = PERCENT_UPDATE;
        
        // If GLOBAL min or max not defined, don't count it (i.e. one event log)
        if(evStart==null || evEnd==null) {
            // With either end event missing there is no index range, so steps of 100
            // events are reported and checked for cancellation without adding work.
            percentIndexLength = 100;
            percent = 0;
            currentPercent = 0;
            lastIndexReported = 0;
        }
        // set initial progress bar values
        else {
            // Set initial bar value
            percentIndexLength = (evEnd.getIndex() - evStart.getIndex())*percent/100;
            
            // If whole is shorter than 5% set accordingly
            if(percentIndexLength==0) {
                // Example: indices 1000 to 3000 give a step of 2000*5/100 = 100 events. A span of
                // 10 events gives 0, so the whole 10 becomes one 100% step. A span of 0 keeps the
                // step at 0, and update never reports.
                percent = 100;
                percentIndexLength = (evEnd.getIndex() - evStart.getIndex());
            }
            currentPercent = 0;
            lastIndexReported = evStart.getIndex();        
        }
    }
    
    /**
     * (Re)starts progress dialog for whole file
     *
     * @param name Name of dialog, which is to be displayed
     */
    public void beginTask(String name) {
        fProgressMonitor.beginTask(name, 100);
    }
    
    /**
     * Shift progress bar every time another 5% of the events has been processed.
     * 
     * When bar is updated, event data is used for updated description
     * 1. how much events were processed, 2. what percent of file was processed.
     * 
     *
     * @param ev Processed event
     * @return True, if monitor was set to cancelled, otherwise false.
     */
    public boolean update(TraceEvent ev) {
        
        long diff;
        
        // Update only when range has been just reached
        if((diff = ev.getIndex()-lastIndexReported)>percentIndexLength &&
                percentIndexLength>0) {

            // How much has to be set?
            int w = (int)(diff/percentIndexLength)*percent;
            // Skipped steps are credited at once: a jump of 250 events with a step of 100 adds 2*5
            // = 10%.
            currentPercent += w;
            fProgressMonitor.worked(w);
            
            // Report new last index
            lastIndexReported = ev.getIndex();
            fProgressMonitor.subTask("Processing event "+lastIndexReported+
                    " ("+currentPercent+"%)");
            // Cancellation is checked only when a step is reported.
            if(fProgressMonitor.isCanceled()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Mark work as completed
     *
     */
    public void done () {
        fProgressMonitor.done();
    }
    
    /**
     * @return Currently used {@link IProgressMonitor}
     */
    public IProgressMonitor getProgressMonitor () {
        return this.fProgressMonitor;
    }
}
