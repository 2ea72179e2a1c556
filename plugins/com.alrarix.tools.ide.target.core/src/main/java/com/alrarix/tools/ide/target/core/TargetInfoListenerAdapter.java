package com.alrarix.tools.ide.target.core;

/**
 * Use this adapter if you are only interested in one or two events, and are too lazy to
 * empty the other three methods:
 *
 * @see ITargetInfoListener
 */
public class TargetInfoListenerAdapter implements ITargetInfoListener {

    /**
     * All four methods do nothing, so subclasses override only the events they need.
     */
    public void change(Object element, boolean removed) {
    }

    public void update(Object element, String what) {
    }

    public void loaded(Object source, boolean failed) {
    }

    public void progress(String message) {
    }
}
