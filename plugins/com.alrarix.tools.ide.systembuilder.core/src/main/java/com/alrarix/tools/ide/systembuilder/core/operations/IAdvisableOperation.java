package com.alrarix.tools.ide.systembuilder.core.operations;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An IAdvisableOperation is one that can be {@link IAdvice advised} to extend its execution. The phases of execution
 * supported are those defined by {@link IAdviceDescriptor.Phase}: before, instead and after.
 * 
 * @see IArguments
 * @see IAdvice
 * @see IAdviceContext
 */
public interface IAdvisableOperation<R, A extends IArguments<A>> {

    /**
     * Execute the operation.
     * 
     * @param arguments
     *            the operation arguments
     * @param monitor
     *            the operation's progress monitor
     * @return the result of the operation
     * @throws CoreException
     *             on failure of the operation
     */
    public R execute(A arguments, IProgressMonitor monitor) throws CoreException;

    /**
     * Create a new set of arguments for myself. This is used when advice needs to execute the operation with different
     * arguments for whatever reason.
     * 
     * @return the new arguments
     */
    public A createArguments();
}
