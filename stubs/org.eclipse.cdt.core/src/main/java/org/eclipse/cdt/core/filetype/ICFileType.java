/*
 * Stand-in for CDT's ICFileType (CDT is not served): the C/C++ kind of a file (source, header ...), by its content type.
 */
package org.eclipse.cdt.core.filetype;

public interface ICFileType {
	int TYPE_UNKNOWN = 0;
	int TYPE_SOURCE = 1;
	int TYPE_HEADER = 2;

	int getType();

	boolean isSource();

	boolean isHeader();
}
