package com.alrarix.tools.ide.dbgmalloc.core.service;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * Exception thrown when an error occurred processing an Analysis
 * Service request.
 */
public class AnalysisServiceException extends CoreException {
	/**
	 * Error code indicating a target request failed. 
	 */
	public static final int TARGET_REQUEST_FAILED = 5010;
	
	/**
	 * Creates an exception with the given status. 
	 *  
	 * @param status the status object describing the exception
	 */
	public AnalysisServiceException(IStatus status) {
		// All detail, including a code such as TARGET_REQUEST_FAILED, travels in the status; this
		// class keeps no fields.
		super(status);
	}
}
