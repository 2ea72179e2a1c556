package com.alrarix.tools.ide.sdk.manager.generator;

import java.util.Properties;

import org.eclipse.equinox.p2.metadata.IRequirement;

/**
 * This class includes methods to customize ids used to generate SDK Manager repo for simulator
 *
 */
public class SdkManagerGeneratorForSimulator extends SdkManagerGenerator {

	/**
	 * @see com.alrarix.tools.ide.sdk.manager.generator.SdkManagerGenerator#getCategoryName(java.util.Properties)
	 */
	@Override
	protected String getCategoryName(Properties repoProperties) {
		// The trailing space is kept, so component names follow after a space, as in the base
		// class.
		return "BlackBerry 10 Simulator "; //$NON-NLS-1$
	}

    /**
     * @see com.alrarix.tools.ide.sdk.manager.generator.SdkManagerGenerator#getCategoryId(java.util.Properties)
     */
	@Override
	protected String getCategoryId(Properties repoProperties) {
		return "simulator.category"; //$NON-NLS-1$
	}

	/**
	 * @see com.alrarix.tools.ide.sdk.manager.generator.SdkManagerGenerator#getGroupIUProperty()
	 */
	@Override
	protected String getGroupIUProperty() {
		// Group IUs are tagged "simulator".
		return "simulator"; //$NON-NLS-1$
	}

	/**
	 * @see com.alrarix.tools.ide.sdk.manager.generator.SdkManagerGenerator#needQconfigXML()
	 */
	@Override
	protected boolean needQconfigXML() {
		return false;
	}

	/**
	 * @see com.alrarix.tools.ide.sdk.manager.generator.SdkManagerGenerator#createIDERequirement()
	 */
	@Override
	protected IRequirement createIDERequirement() {
		// Simulator groups carry no IDE or index requirement. ideVersion must still be present in
		// the properties, because getIDEVersion throws without it.
		return null;
	}

	/**
	 * @see com.alrarix.tools.ide.sdk.manager.generator.SdkManagerGenerator#createIndexRequirement(java.lang.String)
	 */
	@Override
	protected IRequirement createIndexRequirement(String indexerVersion) {
		return null;
	}

}
