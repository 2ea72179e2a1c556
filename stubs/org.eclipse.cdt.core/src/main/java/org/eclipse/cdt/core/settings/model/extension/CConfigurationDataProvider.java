/*
 * Stand-in for CDT's CConfigurationDataProvider (CDT is not served): a build system contributes one
 * to the org.eclipse.cdt.core.CConfigurationDataProvider extension point; the description manager
 * asks it to load, copy and store the data of the configurations it owns.
 */
package org.eclipse.cdt.core.settings.model.extension;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public abstract class CConfigurationDataProvider {
	public abstract CConfigurationData loadConfiguration(ICConfigurationDescription des, IProgressMonitor monitor) throws CoreException;

	public abstract CConfigurationData createConfiguration(ICConfigurationDescription des, ICConfigurationDescription baseDescription,
			CConfigurationData baseData, boolean clone, IProgressMonitor monitor) throws CoreException;

	public abstract CConfigurationData applyConfiguration(ICConfigurationDescription des, ICConfigurationDescription baseDescription,
			CConfigurationData baseData, IProgressMonitor monitor) throws CoreException;

	public void removeConfiguration(ICConfigurationDescription des, CConfigurationData data, IProgressMonitor monitor) {
	}
}
