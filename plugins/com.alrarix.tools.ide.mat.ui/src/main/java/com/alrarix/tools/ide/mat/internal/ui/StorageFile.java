/*
 * Wraps a local java.io.File as a read-only IStorage so an editor can open a file that lies
 * outside the workspace. Contents come straight from the file, and equality and hashing follow the
 * wrapped File.
 */
package com.alrarix.tools.ide.mat.internal.ui;

import com.alrarix.tools.ide.mat.ui.MATUIPlugin;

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
import org.eclipse.debug.core.DebugPlugin;

/**
 * Simple implementation of a storage file
 * 
 */
public class StorageFile extends PlatformObject  implements IStorage {

	private File fFile;

	public StorageFile(File file) {
		super();
		setFile(file);
	}
	public InputStream getContents() throws CoreException {
		try {
			// Each call opens a new stream that the caller must close; an IOException, such as for
			// a missing file, is rethrown as an ERROR CoreException.
			return new FileInputStream(getFile());
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, MATUIPlugin.getUniqueIdentifier(), IStatus.OK, "File Storage", e));
		}
	}
	public IPath getFullPath() {
		try {
			// The canonical form resolves relative segments, so differently written paths to one
			// file give one IPath; on failure the error is logged and null is returned.
			return new Path(getFile().getCanonicalPath());
		} catch (IOException e) {
			DebugPlugin.log(e);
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
		this.fFile= file;
	}
	public File getFile() {
		return fFile;
	}
	/**
	 * Returns true if the files backing both storage objects are
	 * equal.
	 */
	public boolean equals(Object obj) {
		// File.equals compares abstract path strings, not canonical paths, so two spellings of one
		// file are unequal here.
		if(obj instanceof StorageFile && getFile().equals(((StorageFile)obj).getFile())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the hashcode of the file backing this storage
	 * object.
	 */
	public int hashCode() {
		return getFile().hashCode();
	}

}
