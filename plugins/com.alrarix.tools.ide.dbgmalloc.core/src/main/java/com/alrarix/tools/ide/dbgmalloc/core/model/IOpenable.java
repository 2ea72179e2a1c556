package com.alrarix.tools.ide.dbgmalloc.core.model;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An Interface exhibited by resource objects which can be opened and
 * closed. Openable objects have unsaved state and consistency.
 */
public interface IOpenable {
	/**
	 * Closes this element. 
	 */
	void close() throws AnalysisModelException;
	/**
	 * Returns <code>true</code> if this openable has unsaved changes.
	 * @return <code>true</code> if it has unsaved changes, <code>false</code> otherwise
	 */
	boolean hasUnsavedChanges() throws AnalysisModelException;
	/**
	 * Returns whether this openable is consistent with its underlying resource
	 * or byte data, or <code>true</code> if there is no underlying resource.
	 * Openables are consistent by default.
	 * An openable is inconsistent when the underlying resource/byte data has been changed
	 * but the corresponding model object has not been updated.
	 * @return <code>true</code> if it is consistent with the used resources.
	 */
	boolean isConsistent() throws AnalysisModelException;
	/**
	 * Returns whether this openable is open or not.
	 * Child elements in an open project are open by default.
	 * @return <code>true</code> if is is open, <code>false</code> otherwise
	 */
	boolean isOpen();
	/**
	 * Makes the openable and its underlying resource/byte data consistent.
	 */
	void makeConsistent(IProgressMonitor monitor) throws AnalysisModelException;
	/**
	 * Makes the openable and its underlying resource/byte data consistent.
	 * 
	 * @param monitor a monitor to report progress to, or <code>null</code> indicating that no
	 * progress should be reported and that the operation cannot be cancelled
	 * @param ignoreAnalysisFile whether to force consistency on analysis files
	 */
	void makeConsistent(IProgressMonitor monitor, boolean ignoreAnalysisFile) throws AnalysisModelException;
	/**
	 * Opens an openable. This operation can be lengthy.
	 * 
	 * @param monitor a monitor to report progress to, or <code>null</code> indicating that no
	 * progress should be reported and that the operation cannot be cancelled
	 */
	void open(IProgressMonitor monitor) throws AnalysisModelException;
	/**
	 * Saves any changes in this element to its underlying resource/byte data.
	 * 
	 * @param monitor a monitor to report progress to, or <code>null</code> indicating that no
	 * progress should be reported and that the operation cannot be cancelled
	 * @param force whether to force the buffer save
	 */
	void save(IProgressMonitor monitor, boolean force) throws AnalysisModelException;
}
