package com.alrarix.tools.ide.dbgmalloc.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * A checked exception of the analysis model, carrying an IAnalysisModelStatus.
 */
public class AnalysisModelException extends CoreException {

	private static final long serialVersionUID = 1L;

	public AnalysisModelException(IStatus status) {
		super(status);
	}
}
