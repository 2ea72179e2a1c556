package com.alrarix.tools.ide.remotepackage.core.model;

/**
 * Base of the nodes of the remote package tree; holds the name, the subclasses hold parent and
 * children.
 */
public abstract class RemotePackageModel implements IRemotePackageModel {

	protected String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
