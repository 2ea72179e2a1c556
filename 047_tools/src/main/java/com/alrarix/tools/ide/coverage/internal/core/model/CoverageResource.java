package com.alrarix.tools.ide.coverage.internal.core.model;

import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFactory;
import com.alrarix.tools.ide.coverage.core.model.ICoverageProject;
import com.alrarix.tools.ide.coverage.core.model.ICoverageResource;
import com.alrarix.tools.ide.coverage.core.model.ICoverageResourceInfo;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Implements ICoverageResource
 * 
 */
public abstract class CoverageResource extends CoverageElement implements
		ICoverageResource {

	private IResource fResource;

	/**
	 * Constructs a new CoverageResource.
	 * 
	 * @param parent
	 *             the parent element
	 * @param resource
	 *             the workspace resource this element represents
	 */
	protected CoverageResource(ICoverageElement parent, IResource resource) {
		// The resource must not be null, because its name becomes the element name.
		super(parent, resource.getName());
		fResource = resource;
	}

	public IResource getResource() {
		return fResource;
	}

	public IPath getPath() {
		return getResource().getProjectRelativePath();
	}

	/**
	 * Returns the resource info for this element.
	 * 
	 * @return the resource info for this element
	 * @throws CoreException
	 *             if coverage information cannot be retrieved
	 */
	protected ICoverageResourceInfo getResourceInfo() throws CoreException {
		return getResourceInfo(fResource);
	}

	/**
	 * Returns resource info for the given resource. If none is cached for the
	 * current session yet, it is created with the session's info factory and
	 * cached.
	 * 
	 * @param resource
	 *             the resource to get the info for
	 * @return resource info for the given resource
	 * @throws CoreException
	 *             if the resource info cannot be obtained
	 */
	protected synchronized ICoverageResourceInfo getResourceInfo(
			IResource resource) throws CoreException {
		// Locking the shared manager makes the lookup, creation and caching one step, so two
		// elements for the same resource and session cannot each create and cache their own info.
		synchronized (CoverageModelManager.getDefault()) {
			ICoverageResourceInfo info = null;
			ICoverageSession session = getSession();
			info = CoverageModelManager.getDefault().getInfo(session, resource);
			if (info == null) {
				ICoverageFactory factory = CoverageModelManager.getDefault()
						.getInfoFactory(session);
				// Any resource that is not a file is cast to IFolder.
				if (resource.getType() == IResource.FILE) {
					info = factory.createFileInfo(getSession(), (IFile) resource);
				} else {
					info = factory.createFolderInfo(getSession(), (IFolder) resource);
				}
				CoverageModelManager.getDefault().putInfo(session, resource, info);
			}
			return info;
		}
	}

	/**
	 * The IResource class is looked up once and kept here. Threads racing on the first call may
	 * each look it up, but they all store the same value.
	 */
	static Class resourceClass;

	public Object getAdapter(Class adapter) {
		Class resourceType = resourceClass;
		if (resourceType == null) {

			try {
				resourceType = Class.forName("org.eclipse.core.resources.IResource"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				// A missing IResource class is rethrown as an error, not a checked exception.
				throw new NoClassDefFoundError(e.getMessage());
			}
			resourceClass = resourceType;
		}
		if (adapter == resourceType) {
			return getResource();
		}
		return super.getAdapter(adapter);
	}

	public ICoverageProject getProject() {
		// The parent must be an ICoverageResource, so the project is found by walking up the
		// parent chain.
		return ((ICoverageResource) getParent()).getProject();
	}

	public ICoverageElement[] getChildren() throws CoreException {
		return getResourceInfo().getChildren(this);
	}
}
