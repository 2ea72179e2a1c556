package com.alrarix.tools.ide.sdk.manager.generator;

import java.util.Properties;

import org.eclipse.equinox.p2.metadata.IRequirement;

/**
 * This class includes methods to customize ids used to generate SDK Manager repo for runtimes
 *
 */
public class SdkManagerGeneratorForRuntime extends SdkManagerGenerator {

	@Override
	protected String getCategoryName(Properties repoProperties) {
		return "BlackBerry 10 Native SDK Runtime"; //$NON-NLS-1$
	}

	@Override
	protected String getCategoryId(Properties repoProperties) {
		return "runtime.category"; //$NON-NLS-1$
	}

	@Override
	protected String getGroupIUProperty() {
		return "runtime"; //$NON-NLS-1$
	}

	/**
	 * Runtime groups get no qconfig XML and no IDE or index requirement.
	 */
	@Override
	protected boolean needQconfigXML() {
		return false;
	}

	/**
	 * This is the only generator that passes false for needP2Metadata when creating component IUs.
	 */
	@Override
	protected boolean needP2Metadata() {
		return false;
	}
	
	@Override
	protected IRequirement createIDERequirement() {
		return null;
	}

	@Override
	protected IRequirement createIndexRequirement(String indexerVersion) {
		return null;
	}

}
