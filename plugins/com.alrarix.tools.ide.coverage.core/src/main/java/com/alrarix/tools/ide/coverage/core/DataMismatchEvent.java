/*
 * Carries an IStatus that describes a coverage data mismatch, together with its source, to
 * mismatch listeners.
 */
package com.alrarix.tools.ide.coverage.core;

import java.util.EventObject;

import org.eclipse.core.runtime.IStatus;

/**
 * Event indicating a data mismatch
 *
 */
public class DataMismatchEvent extends EventObject {
        
    IStatus status;
	
    public DataMismatchEvent (Object source, IStatus status) {
    	super(source);
    	this.status = status;
    }
    
    public IStatus getStatus() {
    	return status;
    }
}
