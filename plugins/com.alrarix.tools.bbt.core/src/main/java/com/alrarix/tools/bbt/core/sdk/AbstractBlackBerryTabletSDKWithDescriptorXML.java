package com.alrarix.tools.bbt.core.sdk;

import org.eclipse.core.runtime.IPath;

/**
 * Base of SDK descriptors whose SDK tree is described by an XML file.
 */
public abstract class AbstractBlackBerryTabletSDKWithDescriptorXML {

	/**
	 * The SDK's descriptor XML; null when the SDK has none.
	 */
	protected final IPath sdkConfigPath;

	protected AbstractBlackBerryTabletSDKWithDescriptorXML(IPath sdkConfigPath) {
		this.sdkConfigPath = sdkConfigPath;
	}
}
