/*
 * Part of the stand-in for CDT's managed build (CDT is not served): a managed build configuration as
 * the data behind a C/C++ configuration description.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;

public class BuildConfigurationData extends CConfigurationData {
	private final Configuration configuration;

	BuildConfigurationData(Configuration configuration) {
		this.configuration = configuration;
	}

	public IConfiguration getConfiguration() {
		return configuration;
	}

	@Override
	public String getId() {
		return configuration.getId();
	}

	@Override
	public String getName() {
		return configuration.getName();
	}

	@Override
	public void setName(String name) {
		configuration.setName(name);
	}
}
