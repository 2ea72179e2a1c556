/*
 * Leaf source entry of a project that holds a location, an optional depth and a main flag, and
 * never has children.
 */
package com.alrarix.tools.ide.remotepackage.core.model;

import com.alrarix.tools.ide.remotepackage.core.IRemotePackageConstants;

public class RemoteSource extends RemotePackageModel implements IRemoteSource {
	private String sourceLocation;
	private String depth;
	private boolean isMain = false;
	private IRemoteProject parent;
	
	public Object[] getChildren() {
		return null;
	}

	public Object getFirstChild() {
		return null;
	}

	public Object getParent() {
		return parent;
	}

	public boolean hasChild() {
		return false;
	}

	/**
	 * Parents that are not projects are ignored.
	 */
	public void setParent(Object parent) {
		if (parent instanceof IRemoteProject)
			this.parent = (IRemoteProject) parent;
	}

	public String getSourceLocation() {
		return sourceLocation;
	}
	
	public String getDepth() {
		// When no depth element was read, or after setDepth(null), the shared default constant is
		// returned instead of null.
		if (depth != null) {
			return depth;
		}
		
		return IRemotePackageConstants.REMOTESOURCEDEFAULTDEPTH;
	}
	
	public boolean isMain() {
		return isMain;
	}
	
	public void setMain(boolean isMain) {
		this.isMain = isMain;
	}
	
	public void setSourceLocation(String sourceLocation) {
		this.sourceLocation = sourceLocation;
	}
	
	public void setDepth(String depth) {
		this.depth = depth;
	}
}
