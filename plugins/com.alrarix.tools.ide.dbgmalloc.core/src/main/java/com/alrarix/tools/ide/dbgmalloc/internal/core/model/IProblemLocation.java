package com.alrarix.tools.ide.dbgmalloc.internal.core.model;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.core.runtime.IPath;

/**
 * Internal interface for use by elements that represent
 * executable locations in the program being debugged.
 */
public interface IProblemLocation {

	/**
	 * Accessors describing one executable location: its session, binary path, address, library and
	 * function.
	 */
	public IAnalysisSession getSession();
	
	public IPath getBinaryPath();

	public IAddress getAddress();
	
	public String getLibrary();

	public String getFunction();

}
