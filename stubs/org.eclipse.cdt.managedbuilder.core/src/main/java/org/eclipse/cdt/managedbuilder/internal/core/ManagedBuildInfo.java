/*
 * Stand-in for CDT's ManagedBuildInfo (CDT is not served): the managed build information of a
 * project; its default configuration is the one of the project's active C/C++ configuration.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class ManagedBuildInfo implements IManagedBuildInfo {
	private final IResource owner;
	private ManagedProject managedProject;
	private IConfiguration defaultConfiguration;

	public ManagedBuildInfo(IResource owner) {
		this.owner = owner;
	}

	/** Build information read from a stored (.cdtbuild style) element: its "project" child and, when loadConfigs, that project's configurations. */
	public ManagedBuildInfo(IProject owner, org.eclipse.cdt.core.settings.model.ICStorageElement element, boolean loadConfigs, String managedBuildRevision) {
		this(owner);
		for (org.eclipse.cdt.core.settings.model.ICStorageElement p : element.getChildren()) {
			if (!"project".equals(p.getName())) //$NON-NLS-1$
				continue;
			String type = p.getAttribute("projectType"); //$NON-NLS-1$
			managedProject = new ManagedProject(owner, type == null ? null : org.eclipse.cdt.managedbuilder.core.ManagedBuildManager.getExtensionProjectType(type));
			if (loadConfigs)
				for (org.eclipse.cdt.core.settings.model.ICStorageElement c : p.getChildren())
					if ("configuration".equals(c.getName())) //$NON-NLS-1$
						new Configuration(managedProject, c);
		}
	}

	public void setManagedProject(ManagedProject managedProject) {
		this.managedProject = managedProject;
	}

	@Override
	public IManagedProject getManagedProject() {
		return managedProject;
	}

	@Override
	public IConfiguration getDefaultConfiguration() {
		if (managedProject == null)
			return null;
		ICProjectDescription des = CCorePlugin.getDefault().getProjectDescription((IProject) owner.getProject(), false);
		ICConfigurationDescription active = des == null ? null : des.getActiveConfiguration();
		if (active != null && managedProject.getConfiguration(active.getId()) != null)
			return managedProject.getConfiguration(active.getId());
		if (defaultConfiguration != null)
			return defaultConfiguration;
		IConfiguration[] all = managedProject.getConfigurations();
		return all.length == 0 ? null : all[0];
	}

	@Override
	public boolean setDefaultConfiguration(IConfiguration configuration) {
		// The configuration is only recorded and true is returned even for null, while CDT's
		// ManagedBuildInfo returns false for a null configuration; getDefaultConfiguration here
		// still prefers the active C/C++ configuration over it.
		defaultConfiguration = configuration;
		return true;
	}

	@Override
	public String getConfigurationName() {
		IConfiguration c = getDefaultConfiguration();
		return c == null ? "" : c.getName(); //$NON-NLS-1$
	}

	@Override
	public String[] getConfigurationNames() {
		List<String> out = new ArrayList<>();
		if (managedProject != null)
			for (IConfiguration c : managedProject.getConfigurations())
				out.add(c.getName());
		return out.toArray(new String[0]);
	}

	@Override
	public String getBuildCommand() {
		IConfiguration c = getDefaultConfiguration();
		IBuilder b = c == null ? null : c.getBuilder();
		return b == null ? "make" : b.getCommand(); //$NON-NLS-1$
	}

	@Override
	public String getBuildArguments() {
		IConfiguration c = getDefaultConfiguration();
		IBuilder b = c == null ? null : c.getBuilder();
		return b == null ? "" : b.getArguments(); //$NON-NLS-1$
	}

	@Override
	public boolean isValid() {
		return managedProject != null;
	}
}
