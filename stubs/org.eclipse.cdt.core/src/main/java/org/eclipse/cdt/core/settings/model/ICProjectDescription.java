/*
 * Stand-in for CDT's ICProjectDescription (CDT is not served): the C/C++ settings of a project (its
 * configurations and shared storage), kept in the project's .cproject file.
 */
package org.eclipse.cdt.core.settings.model;

import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public interface ICProjectDescription {
	IProject getProject();

	ICConfigurationDescription[] getConfigurations();

	ICConfigurationDescription getActiveConfiguration();

	ICConfigurationDescription getConfigurationById(String id);

	ICConfigurationDescription getConfigurationByName(String name);

	ICConfigurationDescription createConfiguration(String buildSystemId, CConfigurationData data) throws CoreException;

	ICConfigurationDescription createConfiguration(String id, String name, ICConfigurationDescription base) throws CoreException;

	void removeConfiguration(ICConfigurationDescription cfg) throws CoreException;

	ICStorageElement getStorage(String moduleId, boolean create) throws CoreException;
}
