/*
 * A package node of the remote package tree. It sits under a category and holds as children the
 * projects to check out, plus string details that are stored and returned unchanged. addProject
 * links each project back to this package, so the tree can be walked both ways. getChildren,
 * getFirstChild and hasChild answer from the project list for tree viewers.
 */
package com.alrarix.tools.ide.remotepackage.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Package node; its children are the projects to check out.
 */
public class RemotePackage extends RemotePackageModel implements IRemotePackage {

	/**
	 * Returned as is by getProjects; adding to it directly skips the back link that addProject
	 * sets.
	 */
	private List<IRemoteProject> projects = new ArrayList<IRemoteProject>();
	/**
	 * Stays null until a category is passed to setParent.
	 */
	private IRemoteCategory parent;
	/**
	 * This field and the ones after it are free text with no checks or defaults; each is null
	 * until set.
	 */
	private String version;
	private String processor;
	private String date;
	private String licenseType;
	private String prerequisites;
	private String provider;
	private String description;
	private String targetOS;
	private String maturity;
	private String support;
	private String repository;
	private String prefix;
	private String type;

	public List<IRemoteProject> getProjects() {
		return projects;
	}

	/**
	 * Also links the project back to this package.
	 */
	public void addProject(IRemoteProject project) {
		projects.add(project);
		project.setParent(this);
	}

	public Object[] getChildren() {
		// A new array on each call; changing it leaves the project list untouched.
		return projects.toArray();
	}

	public Object getFirstChild() {
		// Gives null rather than throwing when there are no projects.
		return projects.isEmpty() ? null : projects.get(0);
	}

	public boolean hasChild() {
		return !projects.isEmpty();
	}

	public Object getParent() {
		return parent;
	}

	/**
	 * null is ignored too, so a parent once set cannot be cleared here.
	 */
	public void setParent(Object parent) {
		// Only a category is accepted as parent; anything else is ignored.
		if (parent instanceof IRemoteCategory)
			this.parent = (IRemoteCategory) parent;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getProcessor() {
		return processor;
	}

	public void setProcessor(String processor) {
		this.processor = processor;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getLicenseType() {
		return licenseType;
	}

	public void setLicenseType(String licenseType) {
		this.licenseType = licenseType;
	}

	public String getPrerequisites() {
		return prerequisites;
	}

	public void setPrerequisites(String prerequisites) {
		this.prerequisites = prerequisites;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTargetOS() {
		return targetOS;
	}

	public void setTargetOS(String targetOS) {
		this.targetOS = targetOS;
	}

	public String getMaturity() {
		return maturity;
	}

	public void setMaturity(String maturity) {
		this.maturity = maturity;
	}

	public String getSupport() {
		return support;
	}

	public void setSupport(String support) {
		this.support = support;
	}

	public String getRepository() {
		return repository;
	}

	public void setRepository(String repository) {
		this.repository = repository;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
