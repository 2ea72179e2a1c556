package com.alrarix.tools.ide.dbgmalloc.core.model;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

/**
 * Status object for other Memory Analysis model problems.
 */
public interface IAnalysisModelStatus extends IStatus {
	/** Status code constants */
	public static final int
		/** Status constant indicating an exception occurred while accessing a resource in core. */
		CORE_EXCEPTION = 966,
		/** Status constant indicating an element does not exist. */
		ELEMENT_DOES_NOT_EXIST = 969,
		/** Status constant indicating an operation was attempted on a read-only resource */
		READ_ONLY = 976,
		/** Status constant indicating a file input/output exception */
		IO_EXCEPTION = 985;

	/**
	 * Returns the analysis elements the status applies to, or an empty collection
	 * if none.
	 * 
	 * @return analysis elements the status applies to
	 */
	public IAnalysisElement[] getElements();
	/**
	 * Returns the path of the resource or file the status applies to,
	 * or <code>null</code> if none.
	 * 
	 * @return path, or <code>null</code> if none
	 */
	public IPath getPath();
	/**
	 * Returns the string object represented by the status,
	 * or <code>null</code> if none.
	 *
	 * @return string object represented by the status, or <code>null</code>
	 */
	public String getString();
	/**
	 * Returns whether the analysis element(s) specified in the status do not exist.
	 * 
	 * @return <code>true</code> if the status specifies that a path(s) does not exist,
	 * <code>false</code> otherwise
	 */
	public boolean doesNotExist();
}
