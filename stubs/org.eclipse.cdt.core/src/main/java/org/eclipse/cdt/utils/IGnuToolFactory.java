/*
 * Stand-in for CDT's IGnuToolFactory (CDT is not served): hands out binutils wrappers.
 */
package org.eclipse.cdt.utils;

import org.eclipse.core.runtime.IPath;

public interface IGnuToolFactory {
	Addr2line getAddr2line(IPath path);

	CPPFilt getCPPFilt();

	CygPath getCygPath();
}
