package com.alrarix.tools.utils.ui.editors;

import java.io.File;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;

/**
 * Editor input over the storage of a local file outside the workspace. Inputs of the same file
 * are equal, so the file is opened in one editor only.
 */
public class StorageEditorInput extends PlatformObject implements IStorageEditorInput {

	private IStorage fStorage;

	private File fFile;

	public StorageEditorInput(IStorage storage, File file) {
		fStorage = storage;
		fFile = file;
	}

	public IStorage getStorage() {
		return fStorage;
	}

	public boolean exists() {
		return fFile.exists();
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return fStorage.getName();
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return fFile.getAbsolutePath();
	}

	@Override
	public boolean equals(Object object) {
		return object instanceof StorageEditorInput && fFile.equals(((StorageEditorInput) object).fFile);
	}

	@Override
	public int hashCode() {
		return fFile.hashCode();
	}
}
