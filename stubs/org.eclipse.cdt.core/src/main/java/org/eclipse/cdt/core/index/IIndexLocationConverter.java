/*
 * Stand-in for CDT's IIndexLocationConverter (CDT is not served).
 */
package org.eclipse.cdt.core.index;

public interface IIndexLocationConverter {
	IIndexFileLocation fromInternalFormat(String raw);

	String toInternalFormat(IIndexFileLocation location);
}
