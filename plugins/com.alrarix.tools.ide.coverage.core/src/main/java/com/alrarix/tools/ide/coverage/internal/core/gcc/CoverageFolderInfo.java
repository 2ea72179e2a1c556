/*
 * Lists and resolves the children of one folder or project directory in a coverage session.
 * getChildren asks getChildrenNamesOfType for subfolder names (type 2) and then file names (type
 * 3), and turns each name into a resource through the session, using this folder's session path
 * with the name appended. The names come from the CoverageLocator that SessionManager keeps for
 * the session. They are cached per type, except while the session has a collection session. The
 * session path and the session itself are taken from the wrapped resource.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFolderInfo;
import com.alrarix.tools.ide.coverage.core.model.ICoverageResource;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * This class represents a folder. Project folders and dirctory
 * are both represented by this class.
 * 
 */
public class CoverageFolderInfo implements ICoverageFolderInfo {
	
	/**
	 * Cached subfolder names, null until the first lookup; never filled while a collection session
	 * exists.
	 */
	private  String [] fChildFolders;
	private  String [] fChildFiles;
	private final ICoverageResource fCoverageResource;

	
	public CoverageFolderInfo(ICoverageResource coverageResource) {
		fCoverageResource=coverageResource;
	}
	
	
	/**
	 * @see ICoverageFolderInfo#getCoverageResource()
	 */
	@Override
	public ICoverageResource getCoverageResource() {
		return fCoverageResource;
	}

	/**
	 * Get All the children in the folder
	 * @return Array of Children
	 * @throws CoreException
	 */
	@Override
	public ICoverageElement[] getChildren(ICoverageResource parent) throws CoreException {
		ArrayList children = new ArrayList();

		// resource type 2 is a folder, 3 is a file
		for (int i = 2;i<4;i++){
				// Types are walked in order 2 then 3, so every subfolder precedes every file in
				// the result.
				String [] childrenNames = this.getChildrenNamesOfType(i);
				for(int j=0;j<childrenNames.length;j++)  {
					// Each child is requested with the same type it was listed under.
					ICoverageResource newResource =this.getSession().getCoverageResource(getPathInSessionArea().append(childrenNames[j]),i);
					children.add(newResource);
				}	
		}	
		
		// The list holds only resources, so the array is built as a resource array.
		return (ICoverageResource[]) children.toArray(new ICoverageResource[children.size()]);
	}

	/**
	 * @see ICoverageFolderInfo#getChildResource(String, int)
	 */
	@Override
	public ICoverageResource getChildResource(String name, int resourceType)
			throws CoreException {
		IPath pathInSessionArea = getPathInSessionArea().append(name);
		return getSession().getCoverageResource(pathInSessionArea, resourceType);
	}
	

	private String [] findChildrenResources(int type) throws CoreException{
		// The session must be a CoverageSession instance or this cast throws ClassCastException.
		CoverageLocator locator = SessionManager.getDefault().getLocator((CoverageSession)getSession());
		return locator.getCoverageResources(getPathInSessionArea(), type);
	}
	
	/**
	 * @see ICoverageFolderInfo#getChildrenNamesOfType(int)
	 */
	@Override
	synchronized public String[] getChildrenNamesOfType(int type) throws CoreException {		
		// With a collection session present, names are fetched anew on each call and not cached.
		if(getSession().getCollectionSession()!= null){
			return findChildrenResources(type);		
		}
		switch(type){
			case 2:
				// Only null triggers a lookup, so an empty array is cached as a valid answer.
				return (fChildFolders !=null)?fChildFolders :(fChildFolders=findChildrenResources(type));
			case 3:
				return (fChildFiles !=null)?fChildFiles :(fChildFiles=findChildrenResources(type));
			default:	
				// Any other type, such as 1, gets an empty array without consulting the locator.
				return new String[] {};
		}
	}

	/**
	 * @see ICoverageResourceInfo#getPathInSessionArea()
	 */
	@Override
	public IPath getPathInSessionArea() {
		return fCoverageResource.getPathInSessionArea();
	}

	/**
	 * @see ICoverageResourceInfo#getType()
	 */
	@Override
	public int getType() {
		// Matches code 2, which createResourceInfo maps to CoverageFolderInfo.
		return 2;
	}


	/**
	 * @see ICoverageResourceInfo#getSession()
	 */
	@Override
	public ICoverageSession getSession() {
		return fCoverageResource.getSession();
	}


	/**
	 * @see ICoverageFolderInfo#dispose()
	 */
	@Override
	public void dispose()  {
	}



}
