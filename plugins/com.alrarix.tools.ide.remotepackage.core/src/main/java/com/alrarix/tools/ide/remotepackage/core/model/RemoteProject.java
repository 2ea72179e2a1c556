/*
 * Project node holding an ordered list of sources plus a main-source reference, which addSource
 * updates whenever the added source is flagged as main.
 */
package com.alrarix.tools.ide.remotepackage.core.model;

import java.util.ArrayList;
import java.util.List;

public class RemoteProject extends RemotePackageModel implements IRemoteProject {
	private List<IRemoteSource> sources;	
	private IRemotePackage parent;
	private IRemoteSource mainSource ;
	
	public RemoteProject() {
		sources = new ArrayList<IRemoteSource>();
	}
	
	public RemoteProject(String name) {
		this();
		this.name = name;
	}

	public List<IRemoteSource> getSources() {
		return sources;
	}

	public void addSource(IRemoteSource source) {
		sources.add(source);
		source.setParent(this);
		if (source.isMain()) {
			// If several main sources are added, the last one wins.
			setMainSource(source);
		}
	}
	
	public IRemoteSource getMainSource() {
		return mainSource;
	}

	public void setMainSource(IRemoteSource mainSource) {
		this.mainSource = mainSource;
	}

	public Object[] getChildren() {
		return sources.toArray();
	}

	public Object getFirstChild() {
		// Throws IndexOutOfBoundsException when there are no sources, so callers should check
		// hasChild first.
		return sources.get(0);
	}

	public Object getParent() {
		return parent;
	}

	public boolean hasChild() {
		return !sources.isEmpty();
	}

	/**
	 * Only a package parent is accepted; anything else, including a category, leaves parent
	 * unchanged.
	 */
	public void setParent(Object parent) {
		if (parent instanceof IRemotePackage)
			this.parent = (IRemotePackage) parent;
	}
}
