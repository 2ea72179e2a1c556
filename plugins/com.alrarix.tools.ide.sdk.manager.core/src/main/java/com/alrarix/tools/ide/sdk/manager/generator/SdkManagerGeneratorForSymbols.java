package com.alrarix.tools.ide.sdk.manager.generator;

import java.util.Properties;

import org.eclipse.equinox.p2.metadata.IRequirement;

/**
 * This class includes methods to customize ids used to generate SDK Manager repo for debug symbols
 *
 */
public class SdkManagerGeneratorForSymbols extends SdkManagerGenerator {

	@Override
	protected String getCategoryName(Properties repoProperties) {
		return "BlackBerry 10 Native SDK Symbols"; //$NON-NLS-1$
	}

	@Override
	protected String getCategoryId(Properties repoProperties) {
		return "symbols.category"; //$NON-NLS-1$
	}

	/**
	 * Group IUs are tagged "symbols".
	 */
	@Override
	protected String getGroupIUProperty() {
		return "symbols"; //$NON-NLS-1$
	}

	@Override
	protected boolean needQconfigXML() {
		return false;
	}

	/**
	 * Symbol groups carry no IDE or index requirement, but they still get qconfig-free p2 metadata
	 * on components.
	 */
	@Override
	protected IRequirement createIDERequirement() {
		return null;
	}

	@Override
	protected IRequirement createIndexRequirement(String indexerVersion) {
		return null;
	}

}
