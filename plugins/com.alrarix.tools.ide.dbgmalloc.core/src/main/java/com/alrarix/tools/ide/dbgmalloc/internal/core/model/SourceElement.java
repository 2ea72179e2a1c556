/*
 * Holds a location in a binary: a function name with its offset, and an optional source path and
 * line. equals and hashCode compare all five values, so equal locations can share one map entry.
 * getResource turns the source path into a workspace file through PathUtil.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.core.model;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.core.model.IBinary;
import com.alrarix.tools.ide.dbgmalloc.core.model.ISourceElement;
import com.alrarix.tools.ide.dbgmalloc.internal.core.util.PathUtil;
import com.alrarix.tools.ide.dbgmalloc.internal.core.util.Util;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * A source location (function, offset, file and line) in a binary. Elements with equal values
 * are equal, so they serve as their own hash keys.
 */
public class SourceElement implements ISourceElement {

	private IBinary fBinary;
	private String fFunction;
	private int fOffset;
	private IPath fSourcePath;
	private int fLine;

	/**
	 * binary must not be null, because getSession, equals, hashCode and the library getters all
	 * call it.
	 */
	public SourceElement(IBinary binary, String function, int offset, IPath sourcePath, int line) {
		fBinary = binary;
		fFunction = function;
		fOffset = offset;
		fSourcePath = sourcePath;
		fLine = line;
	}

	public IAnalysisSession getSession() {
		return fBinary.getSession();
	}

	public IBinary getBinary() {
		return fBinary;
	}

	public boolean isSourceAvailable() {
		return fSourcePath != null;
	}

	public IPath getSourcePath() {
		return fSourcePath;
	}

	public int getSourceLine() {
		return fLine;
	}

	public IResource getResource() {
		IAnalysisSession session = getSession();
		// Gives null when no source path is known, since PathUtil returns null for a null path.
		return session == null ? null : PathUtil.getWorkspaceFile(session.getSessionProject(), fSourcePath);
	}

	public boolean isLibrary() {
		return fBinary.isSharedLib();
	}

	public String getFunctionName() {
		return fFunction;
	}

	public int getFunctionOffset() {
		return fOffset;
	}

	public String getLibraryName() {
		// Gives null for an element of the session's own program.
		return fBinary.isSharedLib() ? fBinary.getName() : null;
	}

	public boolean equals(Object o) {
		if (!(o instanceof SourceElement)) {
			return false;
		}
		SourceElement e = (SourceElement) o;
		// The function and source path may be null on either side; the binary must not be.
		return fBinary.equals(e.fBinary) && fOffset == e.fOffset && fLine == e.fLine
				&& Util.equalsOrBothNull(fFunction, e.fFunction) && Util.equalsOrBothNull(fSourcePath, e.fSourcePath);
	}

	public int hashCode() {
		// Combines the same fields that equals compares, so equal elements hash equally.
		int h = Util.addHashCode(fBinary.hashCode(), fFunction);
		h = Util.addHashCode(h, fSourcePath);
		return Util.addHashCode(Util.addHashCode(h, fOffset), fLine);
	}

	public String toString() {
		return fSourcePath != null ? fSourcePath.lastSegment() + ":" + fLine : String.valueOf(fFunction); //$NON-NLS-1$
	}
}
