/*
 * Holds a parsed EMF object together with the Diagnostic produced for it, as an immutable pair
 * returned from parsing.
 */
package com.alrarix.tools.ide.emf.parser;

import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EObject;

public final class ParseResult<T extends EObject> {
	
	private final T result;
	private final Diagnostic diagnostic;

    public ParseResult(T result, Diagnostic diagnostic) {
        this.result = result;
        this.diagnostic = diagnostic;
    }

    public T getResult() {
        return result;
    }

    public Diagnostic getDiagnostic() {
        return diagnostic;
    }
}
