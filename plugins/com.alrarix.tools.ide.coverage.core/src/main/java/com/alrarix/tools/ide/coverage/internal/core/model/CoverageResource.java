/*
 * Base for coverage model resources, each identified by factory id, session id, path in the
 * session area and type code. The session is not held but looked up through the model manager and
 * its factory on each call. Resource info is created lazily by that factory and cached in the
 * manager under the session and path. The parent is derived from the session's project paths, the
 * project is found by walking parents upward, and workspace files and folders are exposed through
 * getAdapter.
 */
package com.alrarix.tools.ide.coverage.internal.core.model;

import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFactory;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFile;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFolder;
import com.alrarix.tools.ide.coverage.core.model.ICoverageParent;
import com.alrarix.tools.ide.coverage.core.model.ICoverageProject;
import com.alrarix.tools.ide.coverage.core.model.ICoverageResource;
import com.alrarix.tools.ide.coverage.core.model.ICoverageResourceInfo;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;
import com.alrarix.tools.ide.coverage.internal.core.gcc.CoverageLocator;
import com.alrarix.tools.ide.coverage.internal.core.gcc.CoverageSession;
import com.alrarix.tools.ide.coverage.internal.core.gcc.SessionManager;

import java.util.ArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.PlatformObject;

public abstract class CoverageResource extends PlatformObject implements ICoverageResource {

	private final IPath fPathInSessionArea;
	private final int fType;
	/**
	 * The session is kept only as these two ids; getSession resolves them back through the factory
	 * each time.
	 */
	private final String factoryId;
	private final String sessionId;

	protected CoverageResource(ICoverageSession session, IPath pathInSessionArea, int type) {
		factoryId = session.getFactoryID();
		sessionId = session.getID();
		fPathInSessionArea = pathInSessionArea;
		fType = type;
		// Assert.isNotNull throws AssertionFailedException, so every constructed resource has
		// non-null ids and path, which equals relies on.
		Assert.isNotNull(factoryId,"factory id must not be null"); //$NON-NLS-1$
		Assert.isNotNull(sessionId,"session id must not be null"); //$NON-NLS-1$
		Assert.isNotNull(fPathInSessionArea,"path must not be null"); //$NON-NLS-1$
	}

	/**
	 * @return the path in the session area of this resource
	 */
	public IPath getPathInSessionArea() {
		return fPathInSessionArea;
	}

	/**
	 * @return the project path for this resource as resolved by the session's locator,
	 * or null if the locator is not available
	 */
	public IPath getProjectRootPath() {
		try {
			// The session is cast to CoverageSession to get its locator; a locator failure is
			// printed and null is returned.
			CoverageLocator locator = SessionManager.getDefault().getLocator((CoverageSession)getSession());
			return locator.getProjectPath(fPathInSessionArea);
		} catch (CoreException e) {
			e.printStackTrace();
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.coverage.core.model.ICoverageResource#getType()
	 */
	public int getType() {
		return fType;
	}

	protected ICoverageResourceInfo getResourceInfo() throws CoreException {
		return getResourceInfo(fPathInSessionArea,fType,this);
	}

	protected final static ICoverageResourceInfo getResourceInfo(IPath path, int type,ICoverageResource thisResource) throws CoreException {
		// Locking the manager makes lookup, creation and store one step, so two threads asking for
		// the same path cannot each create info and overwrite one another; hasResourceInfo takes
		// the same lock.
		synchronized (CoverageModelManager.getDefault()) {
			ICoverageSession session = thisResource.getSession();
			ICoverageResourceInfo info = CoverageModelManager.getDefault().getInfo(session,path);
			if (info == null) {
				// A missing factory throws CoreException out of this method and nothing is cached.
				ICoverageFactory factory = CoverageModelManager.getDefault().getInfoFactory(session.getFactoryID());
				info = factory.createResourceInfo(type,thisResource);
				CoverageModelManager.getDefault().putInfo(session,path,info);
			}
			return info;
		}
	}

	protected boolean hasResourceInfo() {
		synchronized (CoverageModelManager.getDefault()) {
			ICoverageSession session = getSession();
			ICoverageResourceInfo info = CoverageModelManager.getDefault().getInfo(session,fPathInSessionArea);
			return info != null;
		}
	}

	public Object getAdapter(Class adapter) {
		// Only IResource is answered here; other adapter types go to PlatformObject.
		if (adapter == IResource.class) {
			return getWorkspaceResource();
		}
		return super.getAdapter(adapter);
	}

	private IResource getWorkspaceResource() {
		// The file test comes first, so a resource implementing both interfaces maps to a
		// workspace file; one implementing neither gives null.
		if (this instanceof ICoverageFile) {
			return CoverageLocator.getWorkspaceFile(fPathInSessionArea);
		} else {
			if (this instanceof ICoverageFolder) {
				return CoverageLocator.getWorkspaceFolder(fPathInSessionArea);
			} else {
				return null;
			}
		}
	}

	private static IResource[] filterNonExistentFiles(IResource[] resources) {
		// Null input gives null; otherwise only resources whose exists() is true are kept, in
		// their original order, so an empty or all-missing input gives an empty array.
		if (resources == null) {
			return null;
		}

		int length = resources.length;
		ArrayList existentFiles = new ArrayList(length);
		for (int i =0; i < length; i++) {
			if (resources[i].exists()) {
				existentFiles.add(resources[i]);
			}
		}
		return (IResource[])existentFiles.toArray(new IResource[existentFiles.size()]);
	}

	public ICoverageProject getProject() {
		// Recurses through getParent until a resource that is an ICoverageProject is reached.
		if (this instanceof ICoverageProject) {
			return (ICoverageProject)this;
		}
		return ((ICoverageResource)getParent()).getProject();
	}

	public ICoverageParent getParent() {
		ICoverageSession session = getSession();
		if (session != null) {
			IPath pPaths[] = ((CoverageSession)session).getProjectPathsInSessionArea();
			// The first project path that is a prefix of this path decides. If it equals the path,
			// this resource is the project root and the session is its parent. Otherwise the
			// parent is the resource one segment up, fetched from the session with code 6: project
			// /p and path /p/src/a.c give /p/src.
			for (int i = 0; i < pPaths.length; i++) {
				if (pPaths[i].isPrefixOf(fPathInSessionArea)) {
					if (pPaths[i].equals(fPathInSessionArea)) {
						return session;
					} else {
						return (ICoverageParent)session.getCoverageResource(fPathInSessionArea.removeLastSegments(1), 6);
					}
				}
			}
			// No project path contains this path, so there is no parent.
			return null;
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.coverage.core.model.ICoverageResource#getSession()
	 */
	public ICoverageSession getSession() {
		ICoverageFactory factory;
		try {
			// Resolved anew on each call; an unknown factory id raises CoreException inside
			// getInfoFactory and ends up as null here.
			factory = CoverageModelManager.getDefault().getInfoFactory(factoryId);
			if (factory == null) {
				return null;
			}
			return factory.getSession(sessionId);
		} catch (CoreException e) {
			return null;
		}
	}

	public ICoverageElement[] getChildren() throws CoreException {
		// Children come from this resource's info, which is created and cached on first use.
		return getResourceInfo().getChildren(this);
	}

	

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.coverage.core.model.ICoverageElement#getName()
	 */
	public String getName() {
		// IPath.lastSegment gives null for a path with no segments.
		return fPathInSessionArea.lastSegment();
	}


	/**
	 * Uses the same four fields as equals, so equal resources hash alike.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fPathInSessionArea == null) ? 0 : fPathInSessionArea.hashCode());
		result = prime * result + fType;
		result = prime * result + ((factoryId == null) ? 0 : factoryId.hashCode());
		result = prime * result + ((sessionId == null) ? 0 : sessionId.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class comparison means instances of different subclasses are never equal, even
		// when all fields match.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final CoverageResource other = (CoverageResource)obj;
		if (!fPathInSessionArea.equals(other.fPathInSessionArea)) {
			return false;
		}
		if (fType != other.fType) {
			return false;
		}
		if (!factoryId.equals(other.factoryId)) {
			return false;
		}
		if (!sessionId.equals(other.sessionId)) {
			return false;
		}
		return true;
	}

	public String toString() {
		// The fields are joined with no separator after the bracketed factory id: factory f,
		// session s1 and path /p/a.c give [f]s1/p/a.c.
		return new StringBuilder().append("[").append(factoryId).append("]")
								  .append(sessionId)
								  .append(fPathInSessionArea.toPortableString()).toString();
	}

}
