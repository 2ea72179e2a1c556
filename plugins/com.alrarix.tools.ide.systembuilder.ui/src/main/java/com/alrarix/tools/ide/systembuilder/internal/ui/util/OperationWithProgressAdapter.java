package com.alrarix.tools.ide.systembuilder.internal.ui.util;

import com.alrarix.tools.ide.systembuilder.core.operations.IAdvisableOperation;
import com.alrarix.tools.ide.systembuilder.core.operations.IArguments;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * An adapter of an invocable {@link IAdvisableOperation} as an {@link IRunnableWithProgress}.
 * 
 *
 * @param <T> the result type of the {@link IAdvisableOperation}
 */
public class OperationWithProgressAdapter<T> implements IRunnableWithProgress {
	private final IAdvisableOperation<? extends T, ?> operation;
	private final Object arguments;
	private T result;

	/**
	 * Arguments are stored as Object. Type agreement between operation and arguments is enforced
	 * only by the signature of adapt().
	 */
	private OperationWithProgressAdapter(IAdvisableOperation<? extends T, ?> operation, Object arguments) {
		super();
		
		this.operation = operation;
		this.arguments = arguments;
	}
	
	public static <T, A extends IArguments<A>> OperationWithProgressAdapter<T> adapt(
			IAdvisableOperation<? extends T, ? extends A> operation, A arguments) {
		
		return new OperationWithProgressAdapter<T>(operation, arguments);
	}

	//
	// IRunnableWithProgress protocol
	//

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void run(IProgressMonitor monitor) throws InvocationTargetException {
		try {
			// Raw casts are needed because the wildcard argument type of the operation cannot be
			// named here.
			this.result = (T) ((IAdvisableOperation) this.operation).execute((IArguments) this.arguments, monitor);
		} catch (CoreException e) {
			// IRunnableWithProgress only allows InvocationTargetException, so the CoreException is
			// wrapped as its cause.
			throw new InvocationTargetException(e);
		}
	}
	
	/**
	 * Obtain the result of the execution of this operation.
	 * 
	 * @return the execution result
	 */
	public T getResult() {
		return result;
	}
	
}
