/*
 * Stand-in for CDT's ICExtensionReference (CDT is not served): a project's use of a contributed
 * extension (e.g. a binary parser), able to make the contributed object.
 */
package org.eclipse.cdt.core;

import org.eclipse.core.runtime.CoreException;

public interface ICExtensionReference {
	String getID();

	String getExtension();

	Object createExtension() throws CoreException;
}
