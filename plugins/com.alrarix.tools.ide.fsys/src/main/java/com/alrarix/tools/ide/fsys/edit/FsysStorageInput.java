package com.alrarix.tools.ide.fsys.edit;

import com.alrarix.tools.ide.fsys.core.IFsysResource;

import org.eclipse.core.resources.IStorage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;

/**
 * Editor input over a target file. Inputs of the same resource are equal, so a target file is
 * opened in one editor only.
 */
public class FsysStorageInput extends FsysStorage implements IStorageEditorInput {

	public FsysStorageInput(IFsysResource resource) {
		super(resource);
	}

	public IStorage getStorage() {
		return this;
	}

	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	/**
	 * The target name and the path of the file on it, e.g. "board:/tmp/a.txt".
	 */
	public String getToolTipText() {
		return getResource().getTarget().getName() + ':' + getResource().getFullPath().toString();
	}

	public boolean equals(Object object) {
		return object instanceof FsysStorageInput && getResource().equals(((FsysStorageInput) object).getResource());
	}

	public int hashCode() {
		return getResource().hashCode();
	}
}
