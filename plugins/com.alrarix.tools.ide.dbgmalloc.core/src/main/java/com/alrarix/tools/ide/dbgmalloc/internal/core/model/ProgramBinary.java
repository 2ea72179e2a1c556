/*
 * Describes a session's program binary by its name and location. It always reports debug
 * information and is never a shared library.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.core.model;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.core.model.IBinary;

import org.eclipse.core.runtime.IPath;

/**
 * The program binary of an analysis session.
 */
public class ProgramBinary implements IBinary {

	private IAnalysisSession fSession;
	private String fName;
	private IPath fLocation;

	public ProgramBinary(IAnalysisSession session, String name, IPath location) {
		fSession = session;
		fName = name;
		fLocation = location;
	}

	public IAnalysisSession getSession() {
		return fSession;
	}

	public String getName() {
		return fName;
	}

	public IPath getLocation() {
		return fLocation;
	}

	public boolean hasDebug() {
		// Fixed answers: debug information is always reported, and since isSharedLib is always
		// false, isExecutable is always true.
		return true;
	}

	public boolean isExecutable() {
		return !isSharedLib();
	}

	public boolean isSharedLib() {
		return false;
	}

	public boolean equals(Object o) {
		// Equal only for the same class, the very same session object, and an equal name; the hash
		// uses the name alone, so it stays consistent with this.
		return o != null && o.getClass() == getClass() && ((ProgramBinary) o).fSession == fSession && fName.equals(((ProgramBinary) o).fName);
	}

	public int hashCode() {
		return fName.hashCode();
	}
}
