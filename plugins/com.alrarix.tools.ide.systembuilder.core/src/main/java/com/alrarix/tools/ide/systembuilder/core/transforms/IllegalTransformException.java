/*
 * Unchecked exception that carries the diagnostic that failed a transform and takes its message
 * from that diagnostic.
 */
package com.alrarix.tools.ide.systembuilder.core.transforms;

import org.eclipse.emf.common.util.Diagnostic;

public class IllegalTransformException extends IllegalStateException {
	private static final long serialVersionUID = 1L;

	private final Diagnostic diagnostics;
	
	public IllegalTransformException(Diagnostic diagnostics) {
		super(diagnostics.getMessage());
		
		this.diagnostics = diagnostics;
	}
	
	public Diagnostic getDiagnostics() {
		return diagnostics;
	}
}
