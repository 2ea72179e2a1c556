/*
 * Stand-in for CDT's ProjectType (CDT is not served): a kind of project from the build definitions,
 * with its extension configurations.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.buildproperties.IBuildProperties;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;

/**
 * Registers itself by id and builds a Configuration for each configuration child; with none of its
 * own it reports its superclass's, and it skips resolving when already resolved.
 */
public class ProjectType extends BuildObject implements IProjectType {
	private final List<Configuration> configurations = new ArrayList<>();

	public ProjectType(IManagedConfigElement element, String managedBuildRevision) {
		super(element);
		ManagedBuildManager.getExtensionProjectTypeMap().put(getId(), this);
		for (IManagedConfigElement c : element.getChildren("configuration")) //$NON-NLS-1$
			new Configuration(this, c, managedBuildRevision);
	}

	void addConfiguration(Configuration c) {
		configurations.add(c);
	}

	@Override
	protected BuildObject findSuperClass(String id) {
		return (BuildObject) ManagedBuildManager.getExtensionProjectTypeMap().get(id);
	}

	@Override
	public void resolveReferences() {
		if (resolved)
			return;
		super.resolveReferences();
		for (Configuration c : configurations)
			c.resolveReferences();
	}

	@Override
	public IProjectType getSuperClass() {
		return (IProjectType) superClass;
	}

	@Override
	public IConfiguration[] getConfigurations() {
		List<IConfiguration> out = new ArrayList<>(configurations);
		if (out.isEmpty() && superClass instanceof ProjectType)
			return ((ProjectType) superClass).getConfigurations();
		return out.toArray(new IConfiguration[0]);
	}

	@Override
	public IConfiguration getConfiguration(String id) {
		for (IConfiguration c : getConfigurations())
			if (c.getId().equals(id))
				return c;
		return null;
	}

	@Override
	public void removeConfiguration(String id) {
		configurations.removeIf(c -> c.getId().equals(id));
	}

	@Override
	public IBuildProperties getBuildProperties() {
		return new BuildProperties(attr("buildProperties")); //$NON-NLS-1$
	}

	@Override
	public boolean isAbstract() {
		return Boolean.parseBoolean(ownAttr("isAbstract")); //$NON-NLS-1$
	}
}
