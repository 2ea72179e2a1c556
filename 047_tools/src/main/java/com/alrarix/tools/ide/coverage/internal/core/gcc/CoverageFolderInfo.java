/*
 * Lists the coverage resources under one container by asking the session's locator, and wraps each
 * one as a coverage element with the given element as parent. The resource list is cached in
 * fChildren only when the session has no collection session. During collection, every call queries
 * the locator again.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;
import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFolderInfo;
import com.alrarix.tools.ide.coverage.core.model.ICoverageResource;

import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class CoverageFolderInfo implements ICoverageFolderInfo {

	private CoverageSession fSession;
	/**
	 * Null until the first lookup made without an active collection session, and not cleared
	 * afterwards.
	 */
	private IResource[] fChildren;
	private IContainer fContainer;
	
	public CoverageFolderInfo(CoverageSession sess, IContainer folder){
		fSession = sess;
		fContainer = folder;
	}
	
	public ICoverageElement[] getChildren(ICoverageResource element) throws CoreException {
		IResource[] resourceChildren;
		if (fChildren == null){
			// children are only cached when no collection session is active
			if (fSession.getCollectionSession() == null)
				resourceChildren = fChildren = findChildrenResources();
			else
				resourceChildren = findChildrenResources();
		}
		else
			resourceChildren = fChildren;
		
		ArrayList children = new ArrayList();
		
		for (int i=0; i<resourceChildren.length; i++){
			// A new element is created on every call, even when the resource list comes from the
			// cache.
			children.add(CoverageCorePlugin.getDefault().createCoverageResource(element, resourceChildren[i]));
		}
		
		return (ICoverageResource[])children.toArray(new ICoverageResource[children.size()]);
	}

	private IResource[] findChildrenResources() throws CoreException {
		CoverageLocator locator = SessionManager.getDefault().getLocator(fSession);
		return locator.getCoverageResources(fContainer);
	}
	
	/**
	 * Follows the same caching rule as getChildren but returns the raw resources.
	 */
	public IResource[] getChildResources() throws CoreException {
		if (fChildren == null){
			if (fSession.getCollectionSession() != null)
				return findChildrenResources();
			fChildren = findChildrenResources();
		}
		return fChildren;
	}

	public int getType() {
		return 0;
	}

	public void dispose() {
	}

}
