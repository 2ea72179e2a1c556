package com.alrarix.tools.ide.coverage.core;

import java.util.EventListener;

/**
 * Listener interface to receive notifications of changes in coverage sessions.
 */
public interface ICoverageChangeListener extends EventListener {

    /**
     * A coverage session was created, deleted or changed.
     * 
     * @param event the event describing the session and the kind of change
     */
    public void coverageChanged(CoverageChangeEvent event);
}
