/*
 * Stand-in for CDT's ManagedProject (CDT is not served): the managed build configurations of one
 * project.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IResource;

/**
 * Keeps one project's configurations in a list whose methods synchronize on this object; adding a
 * configuration replaces any with the same id, and the project type is looked up lazily from its
 * stored id.
 */
public class ManagedProject extends BuildObject implements IManagedProject {
	private final IResource owner;
	private IProjectType projectType;
	private final List<Configuration> configurations = new ArrayList<>();
	private boolean dirty;

	public ManagedProject(ICProjectDescription des) {
		this(des.getProject(), null);
	}

	public ManagedProject(IResource owner, IProjectType projectType) {
		super(null, owner.getName(), owner.getName());
		this.owner = owner;
		this.projectType = projectType;
		if (projectType != null)
			setAttr("projectType", projectType.getId()); //$NON-NLS-1$
	}

	@Override
	protected BuildObject findSuperClass(String id) {
		return null;
	}

	synchronized void addConfiguration(Configuration c) {
		configurations.removeIf(o -> o.getId().equals(c.getId()));
		configurations.add(c);
		c.setManagedProject(this);
	}

	@Override
	public IProjectType getProjectType() {
		if (projectType == null && attr("projectType") != null) //$NON-NLS-1$
			projectType = ManagedBuildManager.getExtensionProjectType(attr("projectType")); //$NON-NLS-1$
		return projectType;
	}

	@Override
	public IResource getOwner() {
		return owner;
	}

	@Override
	public synchronized IConfiguration[] getConfigurations() {
		return configurations.toArray(new IConfiguration[0]);
	}

	@Override
	public synchronized IConfiguration getConfiguration(String id) {
		for (Configuration c : configurations)
			if (c.getId().equals(id))
				return c;
		return null;
	}

	@Override
	public IConfiguration createConfiguration(IConfiguration parent, String id) {
		return new Configuration(this, (Configuration) parent, id, true, false, false);
	}

	@Override
	public synchronized void removeConfiguration(String id) {
		configurations.removeIf(c -> c.getId().equals(id));
	}

	@Override
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isDirty() {
		return dirty;
	}

	/** The default name of a configuration's artifact: the project name. */
	public String getDefaultArtifactName() {
		return owner.getName();
	}
}
