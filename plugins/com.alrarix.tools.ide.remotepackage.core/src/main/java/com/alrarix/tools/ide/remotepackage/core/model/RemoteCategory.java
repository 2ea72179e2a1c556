/*
 * Category node that keeps subcategories and packages in two insertion-ordered lists and becomes
 * each child's parent as the child is added. getFirstChild prefers the first subcategory over the
 * first package, and hasChild is true if either list is non-empty.
 */
package com.alrarix.tools.ide.remotepackage.core.model;

import com.alrarix.tools.ide.remotepackage.core.utils.RemotePackageUtils;

import java.util.ArrayList;
import java.util.List;

public class RemoteCategory extends RemotePackageModel implements IRemoteCategory {
	
	protected List<IRemoteCategory> categories = new ArrayList<IRemoteCategory>();
	protected List<IRemotePackage> packages = new ArrayList<IRemotePackage>();
	private IRemoteCategory parent;

	public RemoteCategory() {
		
	}
	
	public RemoteCategory(String name) {
		this();
		this.name = name;
	}
	
	public List<IRemoteCategory> getCategories() {
		return categories;
	}

	public void addCategory(IRemoteCategory category) {
		categories.add(category);
		category.setParent(this);
	}

	public List<IRemotePackage> getPackages() {
		return packages;
	}

	public void addPackage(IRemotePackage remotePackage) {
		packages.add(remotePackage);
		remotePackage.setParent(this);
	}
	
	/**
	 * With no subcategories and packages [p1, p2] this returns p1; with both lists empty it
	 * returns null.
	 */
	public Object getFirstChild() {
		if (!categories.isEmpty()) {
			return categories.get(0) ;
		} else if (!packages.isEmpty()) {
			return packages.get(0) ;
		}
		
		return null ;
	}
	
	public Object[] getChildren() {
		return RemotePackageUtils.combineList(categories, packages) ;
	}

	public Object getParent() {
		return parent;
	}

	public boolean hasChild() {
		return !(categories.isEmpty() &&   packages.isEmpty()) ;
	}

	/**
	 * An argument that is not a category, including null, is ignored and the previous parent
	 * stays.
	 */
	public void setParent(Object parent) {
		if (parent instanceof IRemoteCategory)
			this.parent = (IRemoteCategory) parent;
	}

}
