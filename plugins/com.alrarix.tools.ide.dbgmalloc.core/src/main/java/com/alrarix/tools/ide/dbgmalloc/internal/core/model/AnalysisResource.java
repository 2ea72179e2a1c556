/*
 * Wraps a workspace project, folder or file so it can sit in the analysis tree under a session.
 * The wrapper's children come from the session's SessionManager, which lists the members of a
 * container that belong to the session; each member is wrapped again through
 * ModelManager.createAnalysisResource. Resource queries such as path, existence and adapters are
 * passed straight to the wrapped IResource.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.core.model;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisProject;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisResource;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * A workspace resource (project, folder or file) seen inside an analysis session: its children
 * are the members the session's events refer to.
 */
public abstract class AnalysisResource extends AnalysisElement implements IAnalysisResource {

	private static final IAnalysisElement[] NO_CHILDREN = new IAnalysisElement[0];
	private IResource fResource;

	protected AnalysisResource(IAnalysisElement parent, IResource resource) {
		// The element kind is chosen from the resource type: a project gives ANALYSIS_PROJECT, a
		// folder gives ANALYSIS_FOLDER, and any other type gives ANALYSIS_FILE; the element name
		// is the resource name.
		super(resource.getType() == IResource.PROJECT ? ANALYSIS_PROJECT : resource.getType() == IResource.FOLDER ? ANALYSIS_FOLDER : ANALYSIS_FILE, parent, resource.getName());
		fResource = resource;
	}

	public IResource getResource() {
		return fResource;
	}

	public IPath getFullPath() {
		return fResource.getFullPath();
	}

	public boolean exists() {
		return fResource.exists();
	}

	public boolean isAccessible() {
		return fResource.isAccessible();
	}

	public IAnalysisProject getProject() {
		// Walks up while the parent is still a resource wrapper, so for file, folder, project and
		// then session it stops at the project; the cast holds only when that topmost wrapper is
		// an AnalysisProject.
		IAnalysisElement e = this;
		while (e.getParent() instanceof AnalysisResource) {
			e = e.getParent();
		}
		return (IAnalysisProject) e;
	}

	public IAnalysisElement[] getChildren() throws CoreException {
		// Files, and wrappers not attached to a session, share one empty array instead of querying
		// a session manager.
		if (!(fResource instanceof IContainer) || getSession() == null) {
			return NO_CHILDREN;
		}
		// New wrapper objects are built on every call, so children are not cached, and repeated
		// calls give equal content but distinct instances.
		IResource[] members = ModelManager.getDefault().getSessionManager(getSession()).getAnalysisResources((IContainer) fResource);
		IAnalysisElement[] children = new IAnalysisElement[members.length];
		for (int i = 0; i < members.length; i++) {
			children[i] = ModelManager.getDefault().createAnalysisResource(this, members[i]);
		}
		return children;
	}

	public boolean hasChildren() {
		// Builds the full child array just to test its length; a CoreException counts as having no
		// children.
		try {
			return getChildren().length > 0;
		} catch (CoreException e) {
			return false;
		}
	}

	public Object getAdapter(Class adapter) {
		// When the requested adapter type is compatible with the wrapped resource (IResource,
		// IFile and so on), the resource itself is returned.
		if (adapter.isInstance(fResource)) {
			return fResource;
		}
		return super.getAdapter(adapter);
	}
}
