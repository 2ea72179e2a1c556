package com.alrarix.tools.ide.systembuilder.core.operations;

/**
 * Input to advice representing the context in which it is being executed. Advice may obtain the
 * {@link #getArguments() arguments} with which the advised operation is executed (possibly after modifying them to
 * influence the execution), and the {@link #getResult() result} of the advised operation.
 */
public interface IAdviceContext<R, A extends IArguments<A>> {

    /**
     * Queries whether I am in the before phase.
     * 
     * @return whether I am currently in a before phase
     */
    public boolean isBefore();

    /**
     * Queries whether I am in an instead phase.
     * 
     * @return whether I am currently in an instead phase
     */
    public boolean isInstead();

    /**
     * Queries whether I am in an after phase.
     * 
     * @return whether I am currently in an after phase
     */
    public boolean isAfter();

    /**
     * Obtains the arguments with which the advised operation is to be executed.
     * 
     * @return the operation arguments
     */
    public A getArguments();

    /**
     * Updates the {@link #getArguments() arguments} with which the advised operation is to be executed.
     * 
     * @param arguments
     *            the updated operation arguments
     */
    public void updateArguments(A arguments);

    /**
     * Obtain the result of the advised operation.
     * 
     * @return the result of the advised operation
     */
    public R getResult();

    /**
     * Updates the result of the advised operation.
     * 
     * @param result
     *            the updated result
     */
    public void updateResult(R result);

}
