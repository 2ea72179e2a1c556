package com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates;

import org.eclipse.core.runtime.CoreException;

/**
 * A subclass of {@link RuntimeException} that wraps a {@link CoreException},
 * for use to propagate that exception that is declared checked up through
 * layers of code where its declaration would be cumbersome and onerous.
 */
class WrappedCoreException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Callers unwrap it with getCause() and rethrow the checked exception.
	 */
	public WrappedCoreException(CoreException cause) {
		super(cause);
	}

	@Override
	public CoreException getCause() {
		// The cast cannot fail, because the only constructor sets a CoreException as the cause.
		return (CoreException) super.getCause();
	}
}
