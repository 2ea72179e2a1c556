/*
 * Stand-in for CDT's IndexLocationFactory (CDT is not served): index locations of files outside
 * the workspace.
 */
package org.eclipse.cdt.core.index;

import java.net.URI;

import org.eclipse.core.runtime.IPath;

public class IndexLocationFactory {
	public static IIndexFileLocation getExternalIFL(IPath absolutePath) {
		final URI uri = absolutePath.toFile().toURI();
		return new IIndexFileLocation() {
			@Override
			public URI getURI() {
				return uri;
			}

			@Override
			public String getFullPath() {
				return null;
			}

			@Override
			public boolean equals(Object o) {
				return o instanceof IIndexFileLocation && uri.equals(((IIndexFileLocation) o).getURI());
			}

			@Override
			public int hashCode() {
				return uri.hashCode();
			}

			@Override
			public String toString() {
				return uri.toString();
			}
		};
	}
}
