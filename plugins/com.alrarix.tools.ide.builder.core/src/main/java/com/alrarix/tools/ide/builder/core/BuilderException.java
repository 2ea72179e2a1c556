/*
 * Defines a checked exception that callers must catch or declare, created with or without a
 * message.
 */
package com.alrarix.tools.ide.builder.core;

public class BuilderException extends Exception {
    /**
     * A fixed serial id keeps serialized instances readable after this class is recompiled.
     */
    static final long serialVersionUID = 3976675856884987953L;

    public BuilderException() {
        super();
    }

    /**
     * Constructor for BuilderException.
     * @param message
     */
    public BuilderException(String message) {
        super(message);
    }
}
