package com.alrarix.tools.ide.coverage.core;

import java.util.EventObject;

/**
 * Event indicating a change in state or project binding
 * 
 */
public class CoverageCollectionEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    /**
     * The attached state of the target has changed. In general listeners should
     * query the state of the target to determine the exact state
     */
    static public final int STATE_CHANGED = 1;

    /**
     * The project set for the target has changed
     */
    static public final int SESSION_CHANGED = 2;
    
    private final int type;
    /**
     * This stays null unless the three-argument constructor is used. It is not final because that
     * constructor sets it after delegating to this(source, type).
     */
    private Throwable exception;

    public CoverageCollectionEvent(ICoverageCollectionSession source, 
            int type) {
        super(source);
        this.type = type;
    }
    
    public CoverageCollectionEvent(ICoverageCollectionSession source, 
            int type, Throwable exception) {
        this(source, type);
        this.exception = exception;
    }

    public int getType() {
        return type;
    }
    
    public Throwable getException() {
        return this.exception;
    }
    
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // An unknown type adds no label, so the string is then just a newline followed by the
        // source text.
        switch (type) {
        case STATE_CHANGED:
            buffer.append("---STATE_CHANGED---");
            break;
        case SESSION_CHANGED:
            buffer.append("---SESSION_CHANGED---");
            break;
        }
        buffer.append("\n");
        buffer.append(source.toString());
        return buffer.toString();
    }
}
