/*
 * Stand-in for the SDK plug-in's provider on bbt.core's "sdks" extension point. It describes the
 * SDK tree whose folder the system property com.alrarix.tools.bbt.sdk names (stubs/
 * com.alrarix.tools.bbt.sdk/sdk holds one); without the property there is no SDK. Every project
 * gets that one SDK.
 */
package com.alrarix.tools.bbt.sdk.standin;

import com.alrarix.tools.bbt.core.BlackBerryTabletHostConfiguration;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.sdk.ISDKKind;
import com.alrarix.tools.ide.bbt.core.BBTNativeSDK;
import com.alrarix.tools.bbt.core.signing.ISigningCredentialsProviderRegistry;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

public class TabletSDKProvider implements IBlackBerryTabletSDKDescriptor.IProvider {

	public static final String SDK_PROPERTY = "com.alrarix.tools.bbt.sdk"; //$NON-NLS-1$

	/** the native SDK's kind, under which the IDE plug-ins look the SDK up */
	public static final ISDKKind KIND = BBTNativeSDK.KIND;

	private BlackBerryTabletHostConfiguration hostConfiguration;
	private ISigningCredentialsProviderRegistry signingCredentialsRegistry;
	private TabletSDKDescriptor sdk;

	@Override
	public ISDKKind getPlatformKind() {
		return KIND;
	}

	@Override
	public synchronized IBlackBerryTabletSDKDescriptor getSDKDescriptor(IProject project) {
		String folder = System.getProperty(SDK_PROPERTY);
		if (folder == null)
			return null;
		if (sdk == null || !sdk.getBasePath().equals(new Path(folder)))
			sdk = new TabletSDKDescriptor(new Path(folder), hostConfiguration, signingCredentialsRegistry);
		return sdk;
	}

	@Override
	public void setHostConfiguration(BlackBerryTabletHostConfiguration hostConfiguration) {
		this.hostConfiguration = hostConfiguration;
	}

	@Override
	public void setRegistry(IBlackBerryTabletSDKDescriptor.IRegistry registry) {
	}

	@Override
	public void setSigningCredentialsRegistry(ISigningCredentialsProviderRegistry signingCredentialsRegistry) {
		this.signingCredentialsRegistry = signingCredentialsRegistry;
	}
}
