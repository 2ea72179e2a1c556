/*
 * Wraps an IMElementDelta in an EventObject so it can be passed to IMElementChangedListener.
 */
package com.alrarix.tools.ide.mat.core.model;

import java.util.EventObject;

/**
 * Represents an element changed event
 */
public class MElementChangedEvent extends EventObject {
	
	private static final long serialVersionUID = 1L;

	public MElementChangedEvent(IMElementDelta delta) {
        super(delta);
    }
   
	public IMElementDelta getDelta() {
		// The constructor stores the delta as the EventObject source, so this cast returns that
		// delta.
		return (IMElementDelta)source;
    }
}
