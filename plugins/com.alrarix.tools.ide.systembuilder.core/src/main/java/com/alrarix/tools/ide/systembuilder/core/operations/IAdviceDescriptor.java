package com.alrarix.tools.ide.systembuilder.core.operations;

import com.google.common.base.Predicate;

/**
 * The descriptor of an advice either as contributed via extension definition or as registered dynamically. As a
 * predicate, it tests whether the advice applies in a given phase.
 */
interface IAdviceDescriptor extends Predicate<IAdviceDescriptor.Phase> {

    /**
     * Resolve the described advice.
     * 
     * @return the advice
     */
    public abstract <R, A extends IArguments<A>> IAdvice<R, A> resolve();

    /**
     * The phase of an advice.
     */
    public enum Phase {
        /**
         * The advice is running in the "before" phase.
         */
        BEFORE,
        /**
         * The advice is running in the "instead" phase.
         */
        INSTEAD,
        /**
         * The advice is running in the "after" phase.
         */
        AFTER;
    }
}
