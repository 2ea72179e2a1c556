/*
 * Stand-in for CDT's BuildSettingsUtil (CDT is not served): puts a managed build configuration into a project description.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.runtime.CoreException;

public class BuildSettingsUtil {
	public static ICConfigurationDescription applyConfiguration(IConfiguration cfg, ICProjectDescription des, boolean force) throws CoreException {
		ICConfigurationDescription old = des.getConfigurationById(cfg.getId());
		if (old != null && !force)
			return old;
		if (old != null)
			des.removeConfiguration(old);
		return des.createConfiguration(ManagedBuildManager.CFG_DATA_PROVIDER_ID, ((Configuration) cfg).getConfigurationData());
	}
}
