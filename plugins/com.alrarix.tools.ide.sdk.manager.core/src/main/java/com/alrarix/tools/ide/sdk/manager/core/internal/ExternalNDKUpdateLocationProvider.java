/*
 * Always returns the same fixed install descriptor URI, without reading the environment or any
 * property.
 */
package com.alrarix.tools.ide.sdk.manager.core.internal;

import com.alrarix.tools.ide.sdk.manager.core.ISDKUpdateLocationProvider;

import java.net.URI;

public class ExternalNDKUpdateLocationProvider implements
		ISDKUpdateLocationProvider {

	@Override
	public URI getLocation() {
		return URI.create("https://downloads.example/sdk/update/install_descriptor.xml");
	}

}
