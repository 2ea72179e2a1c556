package com.alrarix.tools.ide.coverage.core;

/**
 * CoverageTarget implements this to turn session state changes into platform debug events.
 */
public interface ICoverageCollectionListener  {
    /**
     * Handle a coverage collection event
     * 
     * @param event
     */
    public void handleEvent(CoverageCollectionEvent event);
}
