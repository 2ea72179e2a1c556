package com.alrarix.tools.ide.coverage.core;

import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;

import java.util.EventObject;

/**
 * Event which is fired whenever a coverage session changed
 */
public class CoverageChangeEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final ICoverageSession session;

    /**
     * These are the values getType may return, but the constructor does not check its argument, so
     * any int passed in is stored and returned unchanged.
     */
    static public final int SESSION_DELETE = 0;
    static public final int SESSION_CREATE = 1;
    static public final int SESSION_CHANGED = 2;

    private final int type;

    /**
     * Create a coverage change event
     * @param source
     * @param type the type of change
     * @param session the new session
     */
    public CoverageChangeEvent(Object source, int type, ICoverageSession session) {
        super(source);
        this.session = session;
        this.type = type;
    }
    
    /**
     * Get the coverage session
     * @return the session
     */
    public ICoverageSession getSession() {
        return this.session;
    }
    
    /**
     * Get the coverage change type
     * @return the type of change that occured
     */
    public int getType() {
        return this.type;
    }
}
