/*
 * One-way write guard: after freeze, checkFreeze throws IllegalStateException, and only subclasses
 * can lift it through unfreeze.
 */
package com.alrarix.tools.ide.profiler2.core.arcs;

public class Freezable {
    private boolean frozen = false;

    /**
     * Call before each change; returns silently while not frozen.
     */
    public void checkFreeze() {
    	if (frozen) {
        	throw new IllegalStateException("Object is forzen and cannot be modified: " + this);
        }
    }

    public void freeze() {
        frozen = true;
    }

    protected void unfreeze() {
        frozen = false;
    }

    protected boolean isFrozen() {
        return frozen;
    }
}
