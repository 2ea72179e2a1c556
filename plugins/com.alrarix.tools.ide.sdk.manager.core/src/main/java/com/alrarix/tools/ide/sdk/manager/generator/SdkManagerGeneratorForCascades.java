/*
 * Supplies the Cascades naming and versioning that the inherited SdkManagerGenerator hooks ask
 * for, from the sprintVersion and sdkName repository properties. Category, group and component
 * versions reuse the sprint version. Detailed versions and group IDs join the inherited SDK
 * version with the sprint's major and minor parts.
 */
package com.alrarix.tools.ide.sdk.manager.generator;

import java.util.Properties;

import org.eclipse.equinox.p2.metadata.Version;

public class SdkManagerGeneratorForCascades extends SdkManagerGenerator {
	@Override
	protected Version getSprintVersion(Properties repoProperties) {
		return Version.parseVersion(repoProperties.getProperty("sprintVersion"));
	}
	
	@Override
	protected String getSdkName(Properties repoProperties) {
		// Also sets the inherited sdkName field. Without the property, sprintVersion 3.2 gives
		// Cascades Preview 3.2.0.
		sdkName = repoProperties.getProperty("sdkName");
		if (sdkName == null) {
			sdkName = "Cascades Preview " + getSprintVersion(repoProperties);
		}
		return sdkName;
	}

	@Override
	protected String getGroupIUProperty() {
		return "cascades";
	}

	@Override
	protected String getDetailedVersion(Properties repoProperties) {
		// Sprint version 3.2 prints as 3.2.0, so part 3 becomes the build and part 2 the rc
		// number, giving <sdkVersion>.3.rc2.
		String[] sprintVersions = getSprintVersion(repoProperties).toString().split("\\.");
		return getSdkVersion(repoProperties).toString() + "." + sprintVersions[0]
				+ ".rc" + sprintVersions[1];
	}

	@Override
	protected String getGroupID(Properties repoProperties, String groupName) {
		String[] sprintVersions = getSprintVersion(repoProperties).toString().split("\\.");
		return groupName.replaceAll(" ", "_").toLowerCase() + "."
				+ getSdkVersion(repoProperties) + "." + sprintVersions[0] + ".rc" + sprintVersions[1] + ".group";
	}

	@Override
	protected String getCategoryName(Properties repoProperties) {
		return "Cascades Preview ";
	}

	@Override
	protected String getCategoryId(Properties repoProperties) {
		return "cascades.category";
	}

	@Override
	protected Version getCategoryVersion(Properties repoProperties) {
		return getSprintVersion(repoProperties);
	}

	@Override
	protected Version getGroupVersion(Properties repoProperties) {
		return getSprintVersion(repoProperties);
	}

	@Override
	protected String getSprintExtra() {
		return "_cs_";
	}

	@Override
	protected Version getComponentIDVersion(String component, Properties repoProperties) {
		return getSprintVersion(repoProperties);
	}
	
}
