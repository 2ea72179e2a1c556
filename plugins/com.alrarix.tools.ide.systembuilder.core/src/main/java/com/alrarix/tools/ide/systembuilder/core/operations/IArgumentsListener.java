package com.alrarix.tools.ide.systembuilder.core.operations;

import java.util.EventListener;

/**
 * A listener for changes in a {@link IArguments} object.
 * 
 * @see IArguments#addArgumentsListener
 * @see IArguments#removeArgumentsListener
 */
public interface IArgumentsListener<A extends IArguments<A>> extends EventListener {

    /**
     * Notification that a value in the arguments object has changed.
     * 
     * @param event
     *            the value update event
     */
    public void argumentChanged(ArgumentChangedEvent<? extends A> event);
}
