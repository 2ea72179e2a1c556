/*
 * Models a project node in a tree: it keeps its sources in insertion order, links back to a parent
 * package, and tracks one main source. addSource appends a source, points it back at this project
 * and, if flagged main, makes it the main source, so a later main source replaces an earlier one.
 */
package com.alrarix.tools.ide.remotepackage.core.model;

import java.util.ArrayList;
import java.util.List;

public class RemoteProject extends RemotePackageModel implements IRemoteProject {
	private List<IRemoteSource> sources = new ArrayList<IRemoteSource>();
	private IRemotePackage parent;
	private IRemoteSource mainSource;
	
	public RemoteProject() {
	}
	
	public RemoteProject(String name){
		this();
		this.name = name; 
	}
	
	@Override
	public List<IRemoteSource> getSources() {
		// Returns the live list, so adding to it directly skips the parent link and main-source
		// check that addSource does.
		return this.sources;
	}

	@Override
	public void addSource(IRemoteSource source) {
		this.sources.add(source);	
		source.setParent(this);
		// The flag is read only here, so calling setMain on a source after it was added leaves
		// mainSource unchanged.
		if (source.isMain()){
			this.setMainSource(source);
		}
	}

	@Override
	public IRemoteSource getMainSource() {
		return this.mainSource;
	}

	@Override
	public void setMainSource(IRemoteSource mainSource) {
		this.mainSource = mainSource;
	}

	@Override
	public Object[] getChildren() {
		return this.sources.toArray();
	}

	@Override
	public Object getFirstChild() {
		// On an empty list get(0) throws IndexOutOfBoundsException, so check hasChild first.
		return this.sources.get(0);
	}

	@Override
	public Object getParent() {
		return this.parent;
	}

	@Override
	public boolean hasChild() {
		return !this.sources.isEmpty();
	}

	@Override
	public void setParent(Object parent) {
		// Any other type of parent, including null, is ignored and the previous parent is kept.
		if (parent instanceof IRemotePackage)
			this.parent = (IRemotePackage)parent;
	}

}
