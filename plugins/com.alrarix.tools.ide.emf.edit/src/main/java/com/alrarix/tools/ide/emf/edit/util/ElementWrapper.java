package com.alrarix.tools.ide.emf.edit.util;

import org.eclipse.emf.ecore.EObject;

/**
 * Common interface for {@link IWrapperItemProvider}s representing a wrapper over an
 * {@link EObject} to facilitate functional operations.
 * 
 * @see IWrapperItemProvider
 * @see EObjects#unwrap(Object)
 */
public interface ElementWrapper {
	/**
	 * Obtains the {@link EObject} that was wrapped by me.
	 * 
	 * @return my {@link EObject} value
	 */
	EObject getEObject();
}
