/*
 * Records, for one MI debug session, whether that session should end once the debugged program
 * exits, and exposes the flag through the CDI configuration getter and setter.
 */
package com.alrarix.tools.ide.qde.debug.internal.core;

import org.eclipse.cdt.debug.core.cdi.ICDISessionConfiguration;
import org.eclipse.cdt.debug.mi.core.cdi.Session;
import org.eclipse.cdt.debug.mi.core.cdi.SessionObject;

public class QDESessionConfiguration extends SessionObject implements ICDISessionConfiguration {
    private boolean fTerminateSessionOnExit;
    
    /**
     * Protected, so only this package or a subclass can create one; the SessionObject base keeps
     * the given session.
     */
    protected QDESessionConfiguration(Session session) {
        super(session);
        // Defaults to true, so the session ends on program exit unless
        // terminateSessionOnExit(false) is called.
        fTerminateSessionOnExit = true;
    }

    /* (non-Javadoc)
     * @see org.eclipse.cdt.debug.core.cdi.ICDISessionConfiguration#terminateSessionOnExit()
     */
    public boolean terminateSessionOnExit() {
        return fTerminateSessionOnExit;
    }

    /* (non-Javadoc)
     * @see org.eclipse.cdt.debug.core.cdi.ICDISessionConfiguration#terminateSessionOnExit(boolean)
     */
    public void terminateSessionOnExit(boolean doTerminate) {
        fTerminateSessionOnExit = doTerminate;
    }    
}
