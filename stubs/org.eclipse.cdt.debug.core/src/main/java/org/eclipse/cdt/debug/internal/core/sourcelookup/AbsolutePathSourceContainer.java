/*
 * Stand-in for CDT's absolute path source container (CDT is not served): a source name that is an
 * absolute path of an existing file is found as that file (the workspace file when it has one).
 */
package org.eclipse.cdt.debug.internal.core.sourcelookup;

import java.io.File;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.sourcelookup.ISourceContainerType;
import org.eclipse.debug.core.sourcelookup.containers.AbstractSourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.LocalFileStorage;

public class AbsolutePathSourceContainer extends AbstractSourceContainer {
	public static final String TYPE_ID = "org.eclipse.cdt.debug.core.containerType.absolutePath"; //$NON-NLS-1$

	@Override
	public Object[] findSourceElements(String name) throws CoreException {
		File file = name == null ? null : new File(name);
		if (file == null || !file.isAbsolute() || !file.isFile())
			return EMPTY;
		IFile[] ws = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(URIUtil.toURI(new Path(file.getAbsolutePath())));
		for (IFile f : ws)
			if (f.exists())
				return new Object[] { f };
		return new Object[] { new LocalFileStorage(file) };
	}

	@Override
	public String getName() {
		return "Absolute File Path"; //$NON-NLS-1$
	}

	@Override
	public ISourceContainerType getType() {
		return getSourceContainerType(TYPE_ID);
	}
}
