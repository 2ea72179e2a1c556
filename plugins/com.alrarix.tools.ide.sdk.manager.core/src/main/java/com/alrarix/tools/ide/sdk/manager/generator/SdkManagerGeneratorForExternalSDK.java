package com.alrarix.tools.ide.sdk.manager.generator;

import java.util.Properties;

/**
 * This class includes methods to customize ids used to generate SDK Manager repo for External SDK
 */
public class SdkManagerGeneratorForExternalSDK extends SdkManagerGenerator {

    /**
     * @see com.alrarix.tools.ide.sdk.manager.generator.SdkManagerGenerator#getCategoryName(java.util.Properties)
     */
    @Override
    protected String getCategoryName(Properties repoProperties) {
        // Same name and id as the base class. Only the group property and the IDE requirement id
        // differ.
        return "BlackBerry 10 Native SDK "; //$NON-NLS-1$
    }

    /**
     * @see com.alrarix.tools.ide.sdk.manager.generator.SdkManagerGenerator#getCategoryId(java.util.Properties)
     */
    @Override
    protected String getCategoryId(Properties repoProperties) {
        return "bbndk.category"; //$NON-NLS-1$
    }

    /**
     * @see com.alrarix.tools.ide.sdk.manager.generator.SdkManagerGenerator#getGroupIUProperty()
     */
    @Override
    protected String getGroupIUProperty() {
        // Group IUs are tagged "bbndkext" instead of the base "bbndk".
        return "bbndkext"; //$NON-NLS-1$
    }

	/**
	 * @see com.alrarix.tools.ide.sdk.manager.generator.SdkManagerGenerator#getIDEGroupIUProperty()
	 */
    @Override
    protected String getIDEGroupIUProperty() {
		// The IDE requirement targets this id instead of the base "-internal" one.
		return "com.alrarix.tools.bbt.ide.ide"; // $NON-NLS-1$
    }

}
