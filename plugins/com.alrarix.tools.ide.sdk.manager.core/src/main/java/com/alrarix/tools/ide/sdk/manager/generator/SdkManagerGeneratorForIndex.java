/*
 * Adjusts the base generator to produce index repositories. It changes the category and group
 * names, turns off the qconfig XML and drops the IDE and index requirements. In their place it
 * requires the indexer component within one major version of cdtIndexerPluginVersion, and that
 * same property, when set, becomes the release version.
 */
package com.alrarix.tools.ide.sdk.manager.generator;

import com.alrarix.tools.ide.sdk.manager.core.utils.SdkManagerGeneratorUtils;

import java.util.Properties;

import org.eclipse.equinox.p2.metadata.IRequirement;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.equinox.p2.metadata.VersionRange;

/**
 * This class includes methods to customize ids used to generate SDK Manager repo for Indexes
 *
 */
public class SdkManagerGeneratorForIndex extends SdkManagerGenerator {

	/**
	 * @see com.alrarix.tools.ide.sdk.manager.generator.SdkManagerGenerator#getCategoryName(java.util.Properties)
	 */
	@Override
	protected String getCategoryName(Properties repoProperties) {
		return "BlackBerry 10 Native SDK Index"; //$NON-NLS-1$
	}

    /**
     * @see com.alrarix.tools.ide.sdk.manager.generator.SdkManagerGenerator#getCategoryId(java.util.Properties)
     */
	@Override
	protected String getCategoryId(Properties repoProperties) {
		return "index.category"; //$NON-NLS-1$
	}

	/**
	 * @see com.alrarix.tools.ide.sdk.manager.generator.SdkManagerGenerator#getGroupIUProperty()
	 */
	@Override
	protected String getGroupIUProperty() {
		return "index"; //$NON-NLS-1$
	}

	/**
	 * @see com.alrarix.tools.ide.sdk.manager.generator.SdkManagerGenerator#needQconfigXML()
	 */
	@Override
	protected boolean needQconfigXML() {
		// Index groups are created without the qconfig XML.
		return false;
	}

	/**
	 * @see com.alrarix.tools.ide.sdk.manager.generator.SdkManagerGenerator#createIDERequirement()
	 */
	@Override
	protected IRequirement createIDERequirement() {
		// Returning null makes createSDKIUs skip the IDE requirement, although ideVersion must
		// still be present in repo.properties.
		return null;
	}

	/**
	 * @see com.alrarix.tools.ide.sdk.manager.generator.SdkManagerGenerator#createIndexRequirement(java.lang.String)
	 */
	@Override
	protected IRequirement createIndexRequirement(String indexerVersion) {
		return null;
	}
	
	/**
	 * @see com.alrarix.tools.ide.sdk.manager.generator.SdkManagerGenerator#createCDTIndexerRequirement(java.lang.String)
	 */
	@Override
	protected IRequirement createCDTIndexerRequirement(String cdtIndexerVersion) {
		// The version must contain a dot with an integer before it. For "7.2.1", the text before
		// the first dot gives major 7.
		int majorVersion = Integer.parseInt(cdtIndexerVersion.substring(0, cdtIndexerVersion.indexOf(".")));
		// Increments the major version and keeps the rest, so "7.2.1" gives "8.2.1".
		String maxVersion = String.valueOf(majorVersion + 1) + cdtIndexerVersion.substring(cdtIndexerVersion.indexOf("."));
	
		// The lower bound is inclusive and the upper bound exclusive, so "7.2.1" accepts [7.2.1,
		// 8.2.1).
		VersionRange versionRange = new VersionRange(Version.create(cdtIndexerVersion), true, Version.create(maxVersion), false);
		return SdkManagerGeneratorUtils.createRequiredComponentCap("com.alrarix.tools.ide.sdk.indexer", versionRange, false);
	}
	
	/**
	 * @see com.alrarix.tools.ide.sdk.manager.generator.SdkManagerGenerator#getReleaseVersion(java.util.Properties)
	 */
	@Override
	protected Version getReleaseVersion(Properties repoProperties) {
		// cdtIndexerPluginVersion doubles as the release version, so "7.2.1" yields release 7.2.1.
		// When it is missing or empty, the base rule applies: the releaseVersion entry, or else 1.
		String indexerPluginVersion = getCdtIndexerPluginVersion(repoProperties);
		if (indexerPluginVersion == null || indexerPluginVersion.isEmpty()) {
			return super.getReleaseVersion(repoProperties);
		} else {
			return Version.parseVersion(indexerPluginVersion);
		}
	}
}
