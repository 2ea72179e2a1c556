package com.alrarix.tools.ide.profiler2.core.input;

/**
 * Profiler import event listener interface. Implementers of this interface
 * can listen to events caused by <code>IProfilerImporter</code> objects.
 * Usual listener should use events to monitor import progress and construct
 * useable summary reports from the imported data. 
 * 
 * @see IProfilerImporter
 * 
 * @listener
 */
public interface IProfilerImporterEventListener {

    /**
     * Handles profiler import event. 
     * 
     * @param evt
     */
    public void handleEvent(ProfilerImporterEvent evt);

    /**
     * Handles a chunk of events. To avoid overhead of handling single event 
     * one by one, a set of events can be distributed to listeners in single call. 
     * 
     * @param evtArray
     */
    public void handleEvents(ProfilerImporterEvent evtArray[]);
}
