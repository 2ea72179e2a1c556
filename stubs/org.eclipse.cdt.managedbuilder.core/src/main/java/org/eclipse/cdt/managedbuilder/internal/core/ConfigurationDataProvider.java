/*
 * Part of the stand-in for CDT's managed build (CDT is not served): contributed to
 * org.eclipse.cdt.core.CConfigurationDataProvider as the managed build data provider; it loads
 * managed build configurations from, and stores them in, the "cdtBuildSystem" storage of their
 * C/C++ configuration descriptions, copies them for copies of those descriptions, and sets the
 * binary parsers of the tool chain's target platform.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationDataProvider;
import org.eclipse.cdt.managedbuilder.core.ITargetPlatform;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.core.ManagedCProjectNature;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class ConfigurationDataProvider extends CConfigurationDataProvider {
	static final String STORAGE = "cdtBuildSystem"; //$NON-NLS-1$

	@Override
	public CConfigurationData loadConfiguration(ICConfigurationDescription des, IProgressMonitor monitor) throws CoreException {
		ICStorageElement storage = des.getStorage(STORAGE, false);
		if (storage == null)
			return null;
		IProject project = des.getProjectDescription().getProject();
		for (ICStorageElement e : storage.getChildrenByName("configuration")) //$NON-NLS-1$
			return new Configuration(ManagedBuildManager.getManagedProject(project), e).getConfigurationData();
		return null;
	}

	@Override
	public CConfigurationData createConfiguration(ICConfigurationDescription des, ICConfigurationDescription baseDescription, CConfigurationData baseData,
			boolean clone, IProgressMonitor monitor) throws CoreException {
		Configuration base = (Configuration) ((BuildConfigurationData) baseData).getConfiguration();
		IProject project = des.getProjectDescription().getProject();
		if (clone) {
			// the same configuration, read back from its settings: that of the project's current
			// (read-only) description is the one built, that of a writable one is its own
			ICStorageElement storage = des.getStorage(STORAGE, true);
			for (ICStorageElement c : storage.getChildren())
				storage.removeChild(c);
			ICStorageElement stored = storage.createChild("configuration"); //$NON-NLS-1$
			base.serialize(stored);
			ManagedProject managedProject = ManagedBuildManager.getManagedProject(project);
			Configuration copy = new Configuration(des.isReadOnly() ? managedProject : null, stored);
			copy.setManagedProject(managedProject);
			copy.setRebuildState(base.needsRebuild());
			if (!des.isReadOnly())
				copy.setConfigurationDescription(des);
			return copy.getConfigurationData();
		}
		Configuration cfg = new Configuration(ManagedBuildManager.getManagedProject(project), base, des.getId(), true, false, false);
		cfg.setName(des.getName());
		return cfg.getConfigurationData();
	}

	@Override
	public CConfigurationData applyConfiguration(ICConfigurationDescription des, ICConfigurationDescription baseDescription, CConfigurationData baseData,
			IProgressMonitor monitor) throws CoreException {
		Configuration cfg = (Configuration) ((BuildConfigurationData) baseData).getConfiguration();
		IProject project = des.getProjectDescription().getProject();
		ManagedBuildManager.getManagedProject(project).addConfiguration(cfg);
		ICStorageElement storage = des.getStorage(STORAGE, true);
		for (ICStorageElement c : storage.getChildren())
			storage.removeChild(c);
		cfg.serialize(storage.createChild("configuration")); //$NON-NLS-1$
		IToolChain tc = cfg.getToolChain();
		ITargetPlatform tp = tc == null ? null : tc.getTargetPlatform();
		if (tp != null && des.get(CCorePlugin.BINARY_PARSER_UNIQ_ID).length == 0)
			for (String id : tp.getBinaryParserList())
				des.create(CCorePlugin.BINARY_PARSER_UNIQ_ID, id);
		if (project.isAccessible() && !project.hasNature(ManagedCProjectNature.MNG_NATURE_ID))
			ManagedCProjectNature.addManagedNature(project, monitor);
		return baseData;
	}

	@Override
	public void removeConfiguration(ICConfigurationDescription des, CConfigurationData data, IProgressMonitor monitor) {
		ManagedBuildManager.getManagedProject(des.getProjectDescription().getProject()).removeConfiguration(des.getId());
	}

}
