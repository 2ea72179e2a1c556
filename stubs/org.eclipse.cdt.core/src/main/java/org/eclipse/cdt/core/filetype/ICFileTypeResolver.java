/*
 * Stand-in for CDT's ICFileTypeResolver (CDT is not served): the C/C++ kind of file names.
 */
package org.eclipse.cdt.core.filetype;

public interface ICFileTypeResolver {
	ICFileType getFileType(String fileName);
}
