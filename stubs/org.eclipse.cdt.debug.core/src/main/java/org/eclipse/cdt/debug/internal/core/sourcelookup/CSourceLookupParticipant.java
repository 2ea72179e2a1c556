/*
 * Stand-in for CDT's CSourceLookupParticipant (CDT is not served): the source name of a looked-up
 * object is its file name (a String, a file or anything adapting to a file).
 */
package org.eclipse.cdt.debug.internal.core.sourcelookup;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupParticipant;

public class CSourceLookupParticipant extends AbstractSourceLookupParticipant {
	@Override
	public String getSourceName(Object object) throws CoreException {
		if (object instanceof String)
			return (String) object;
		if (object instanceof IPath)
			return ((IPath) object).toString();
		if (object instanceof File)
			return ((File) object).getPath();
		IFile file = Adapters.adapt(object, IFile.class);
		return file == null ? null : file.getLocation().toOSString();
	}
}
