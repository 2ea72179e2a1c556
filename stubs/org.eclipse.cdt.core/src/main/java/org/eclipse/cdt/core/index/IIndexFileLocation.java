/*
 * Stand-in for CDT's IIndexFileLocation (CDT is not served): where an indexed file lives.
 */
package org.eclipse.cdt.core.index;

import java.net.URI;

public interface IIndexFileLocation {
	URI getURI();

	String getFullPath();
}
