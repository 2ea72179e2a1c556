/*
 * Leaf node for any element the tree handler does not model; it keeps only a name and a parent and
 * never has children.
 */
package com.alrarix.tools.ide.remotepackage.core.model;

public class RemoteElement extends RemotePackageModel {
	protected IRemotePackageModel parent;

	public Object[] getChildren() {
		return null ;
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

	public void setParent(Object parent) {
		if (parent instanceof IRemotePackageModel)
			this.parent = (IRemotePackageModel) parent;
	}

}
