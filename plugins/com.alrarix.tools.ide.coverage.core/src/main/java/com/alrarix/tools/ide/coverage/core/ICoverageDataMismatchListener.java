package com.alrarix.tools.ide.coverage.core;

import java.util.EventListener;

/**
 * Listener interface used to catch data mismatches based on the gcov/gcno data
 *
 */
public interface ICoverageDataMismatchListener extends EventListener {
    /**
     * The event's getStatus carries the details of the mismatch found.
     */
    public void mismatchOccurred(DataMismatchEvent event);
}
