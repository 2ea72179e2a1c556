/*
 * Wraps a java.io.File as a read-only Eclipse IStorage so that file-system content can be handed
 * to code expecting storage. Contents are read from the file on each request, the full path comes
 * from the canonical path, and equality and hashing go through the wrapped File.
 */
package com.alrarix.tools.utils.ui.editors;

import com.alrarix.tools.utils.ui.core.UtilsUIPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;

public class StorageFile extends PlatformObject implements IStorage {

	private File fFile;

	public StorageFile(File file) {
		setFile(file);
	}

	public InputStream getContents() throws CoreException {
		try {
			// Each call opens a new stream that the caller must close.
			return new FileInputStream(getFile());
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.utils.ui", 0, "File Storage", e));
		}
	}

	public IPath getFullPath() {
		try {
			// The canonical form resolves relative segments; if that fails, the error is logged
			// and null is returned.
			return new Path(getFile().getCanonicalPath());
		} catch (IOException e) {
			UtilsUIPlugin.log(e);
			return null;
		}
	}

	public String getName() {
		return getFile().getName();
	}

	public boolean isReadOnly() {
		return true;
	}

	private void setFile(File file) {
		fFile = file;
	}

	public File getFile() {
		return fFile;
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof StorageFile) {
			if (getFile().equals(((StorageFile) object).getFile())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return getFile().hashCode();
	}
}
