/*
 * Stand-in for CDT's CConfigurationData (CDT is not served): a build system's own data behind a
 * configuration description.
 */
package org.eclipse.cdt.core.settings.model.extension;

public abstract class CConfigurationData {
	public abstract String getId();

	public abstract String getName();

	public abstract void setName(String name);

	public boolean isValid() {
		return true;
	}
}
