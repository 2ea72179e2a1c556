/*
 * Models a leaf source entry under a project, holding a location, a depth and a main flag. It
 * reports no children and accepts only a project as its parent.
 */
package com.alrarix.tools.ide.remotepackage.core.model;

public class RemoteSource extends RemotePackageModel implements IRemoteSource {
	private String sourceLocation;
	private String depth;
	private boolean isMain =false;
	private IRemoteProject parent;
	

	@Override
	public Object[] getChildren() {
		// Returns null rather than an empty array, so callers should test hasChild before walking
		// children.
		return null;
	}

	@Override
	public Object getFirstChild() {
		return null;
	}

	@Override
	public Object getParent() {
		return this.parent;
	}

	@Override
	public boolean hasChild() {
		return false;
	}

	@Override
	public void setParent(Object parent) {
		// Any non-project value, including null, leaves the current parent unchanged.
		if (parent instanceof IRemoteProject)
			this.parent = (IRemoteProject)parent;
	}

	@Override
	public String getSourceLocation() {
		return this.sourceLocation;
	}

	@Override
	public String getDepth() {
		// The depth is "dir" when it was never set or was set to null.
		if (this.depth != null)
			return this.depth;
		return "dir";
	}

	@Override
	public boolean isMain() {
		return this.isMain;
	}

	@Override
	public void setMain(boolean isMain) {
		// A project reads this flag only when the source is added, so set it before addSource.
		this.isMain = isMain;
	}

	@Override
	public void setSourceLocation(String sourceLocation) {
		this.sourceLocation = sourceLocation;
	}

	@Override
	public void setDepth(String depth) {
		this.depth = depth;
	}

}
