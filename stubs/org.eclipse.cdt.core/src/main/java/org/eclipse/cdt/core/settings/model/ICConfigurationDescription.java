/*
 * Stand-in for CDT's ICConfigurationDescription (CDT is not served): one build configuration of a
 * C/C++ project description.
 */
package org.eclipse.cdt.core.settings.model;

import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.core.runtime.CoreException;

public interface ICConfigurationDescription {
	String getId();

	String getName();

	void setName(String name);

	boolean isActive();

	void setActive();

	ICProjectDescription getProjectDescription();

	String getBuildSystemId();

	CConfigurationData getConfigurationData();

	ICConfigExtensionReference create(String extensionPoint, String extension) throws CoreException;

	ICConfigExtensionReference[] get(String extensionPointID);

	ICSourceEntry[] getSourceEntries();

	ICStorageElement getStorage(String id, boolean create) throws CoreException;

	/** Whether this is a configuration of the read-only (cached) description, which refuses changes. */
	boolean isReadOnly();
}
