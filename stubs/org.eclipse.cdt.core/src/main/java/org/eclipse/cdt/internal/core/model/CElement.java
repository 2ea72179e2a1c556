/*
 * Part of the stand-in for CDT's C model (CDT is not served): the base of the model elements, each
 * standing for a workspace resource (or a part of one).
 */
package org.eclipse.cdt.internal.core.model;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public abstract class CElement implements ICElement {
	private final ICElement parent;
	private final String name;
	protected final IResource resource;

	protected CElement(ICElement parent, String name, IResource resource) {
		this.parent = parent;
		this.name = name;
		this.resource = resource;
	}

	@Override
	public String getElementName() {
		return name;
	}

	@Override
	public ICElement getParent() {
		return parent;
	}

	@Override
	public ICProject getCProject() {
		for (ICElement e = this; e != null; e = e.getParent())
			if (e instanceof ICProject)
				return (ICProject) e;
		return null;
	}

	@Override
	public IResource getResource() {
		return resource;
	}

	@Override
	public IResource getUnderlyingResource() throws CModelException {
		return resource != null ? resource : parent == null ? null : parent.getUnderlyingResource();
	}

	@Override
	public IPath getPath() {
		return resource != null ? resource.getFullPath() : parent.getPath();
	}

	@Override
	public boolean exists() {
		return resource == null || resource.exists();
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter.isInstance(this))
			return (T) this;
		if (resource != null && adapter.isInstance(resource))
			return (T) resource;
		return null;
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((CElement) o).getPath().equals(getPath())
				&& ((CElement) o).getElementName().equals(getElementName());
	}

	@Override
	public int hashCode() {
		return getPath().hashCode();
	}

	@Override
	public String toString() {
		return getElementName();
	}
}
