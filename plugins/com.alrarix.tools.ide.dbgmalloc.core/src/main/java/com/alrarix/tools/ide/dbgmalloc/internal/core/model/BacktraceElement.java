/*
 * Represents one backtrace frame as a binary plus an address in it. Equality and hashing use both
 * parts, while ordering compares only the address.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.core.model;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.core.model.IBacktraceElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IBinary;

import org.eclipse.cdt.core.IAddress;

/**
 * An address in a binary, one frame of a backtrace.
 */
public class BacktraceElement implements IBacktraceElement {

	private IBinary fBinary;
	private IAddress fAddress;

	public BacktraceElement(IBinary binary, IAddress address) {
		fBinary = binary;
		fAddress = address;
	}

	public IAnalysisSession getSession() {
		return fBinary.getSession();
	}

	public IAddress getAddress() {
		return fAddress;
	}

	public IBinary getBinary() {
		return fBinary;
	}

	/**
	 * Orders by address alone, so frames from different binaries at the same address compare as 0
	 * yet are not equal.
	 */
	public int compareTo(Object o) {
		return fAddress.compareTo(((IBacktraceElement) o).getAddress());
	}

	public boolean equals(Object o) {
		if (!(o instanceof IBacktraceElement)) {
			return false;
		}
		IBacktraceElement e = (IBacktraceElement) o;
		return fBinary.equals(e.getBinary()) && fAddress.equals(e.getAddress());
	}

	public int hashCode() {
		// Combines both hashes so that equal frames, which match on binary and address, share a
		// hash.
		return fBinary.hashCode() * 17 + fAddress.hashCode();
	}

	public String toString() {
		// Prints the binary name followed by the address in base 16 inside brackets with a 0x
		// prefix.
		return fBinary.getName() + "[0x" + fAddress.toString(16) + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
