/*
 * Resolves the install descriptor location from an environment variable, then from the system
 * property of the same name, and returns null when neither is set.
 */
package com.alrarix.tools.ide.sdk.manager.core.internal;

import com.alrarix.tools.ide.sdk.manager.core.ISDKUpdateLocationProvider;
import com.alrarix.tools.ide.utils.EnvironmentReader;

import java.net.URI;

public class EnvSDKUpdateLocationProvider implements ISDKUpdateLocationProvider {

	@Override
	public URI getLocation() {
		String location = EnvironmentReader.get("INSTALL_DESCRIPTOR_LOCATION");
		if (location == null)
			location = System.getProperty("INSTALL_DESCRIPTOR_LOCATION");
		if (location != null)
			return URI.create(location);
		return null;
	}

}
