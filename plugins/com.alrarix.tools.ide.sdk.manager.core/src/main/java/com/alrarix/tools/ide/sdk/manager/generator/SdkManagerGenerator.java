/*
 * Runs as an Equinox application that builds p2 metadata for an SDK repository. start reads the
 * -repo and -license arguments, has SdkManagerGeneratorUtils create a metadata and artifact
 * repository pair, and then calls createSDKIUs. createSDKIUs reads repo.properties and fills
 * iuList with three units per component (one per operating system), one group unit per component
 * group and a single category unit. Several protected getters store their result in fields that
 * later steps read, so createSDKIUs calls them in a fixed order before building units. Subclasses
 * override these hooks to change names, ids, flags and requirements while keeping the build loop.
 */
package com.alrarix.tools.ide.sdk.manager.generator;

import com.alrarix.tools.ide.sdk.manager.core.utils.SdkManagerGeneratorUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.ILicense;
import org.eclipse.equinox.p2.metadata.IRequirement;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.equinox.p2.metadata.VersionRange;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepository;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepository;

/**
 * This application generates repositories containing SDK components for SDK Manager.
 *
 */
public class SdkManagerGenerator implements IApplication {
	/**
	 * Collects every unit built by createSDKIUs; start replaces it with a new list each run and
	 * adds all of it to the metadata repository in one call.
	 */
	private List<IInstallableUnit> iuList;
	protected String sdkName;
	protected String sdkPrefix;
	protected Version sprintVersion;
	/**
	 * The version getters return these fields once they are set, so after createSDKIUs assigns
	 * them, later calls no longer read repo.properties.
	 */
	protected Version sdkVersion;
	protected Version toolsVersion;
	protected Version releaseVersion;
	protected String sdkStream;
	protected String ideVersion;
	/**
	 * These two are filled on the first non-null read and kept from then on.
	 */
	protected String indexVersion;
	protected String cdtIndexerPluginVersion;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		context.applicationRunning();
		URI updateSiteLocation = new URI(
				"http://repo.example/update/trunk/internal/");
		Map<IMetadataRepository, IArtifactRepository> repoMap = new HashMap<IMetadataRepository, IArtifactRepository>();
		File repoDir = null;
		File licenseFile = null;
		// The Equinox context passes the command-line arguments under this key.
		String[] args = (String[]) context.getArguments()
				.get("application.args");
		// Each flag takes the next argument as its value by advancing i, so "-repo out -license
		// lic.txt" gives repoDir "out" and licenseFile "lic.txt"; unknown arguments are skipped.
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-repo")) {
				repoDir = new File(args[++i]);
			} else if (args[i].equals("-license")) {
				licenseFile = new File(args[++i]);
			}
		}
		// Both flags are required; without either one the usage text is printed and nothing is
		// generated.
		if (repoDir == null || licenseFile == null) {
			System.err
					.println("usage: -repo <repoDir> -license <licenseFile>");
			return EXIT_OK;
		}
		// repo.properties must sit directly inside the repository directory.
		File repoPropertiesFile = new File(repoDir, "repo.properties");
		if (!repoPropertiesFile.canRead()) {
			System.err.println(Messages.SdkManagerGenerator_RepoPropertiesFileNotFound);
			return EXIT_OK;
		}
		// createRepos fills repoMap, and an empty map afterwards is treated as failure.
		SdkManagerGeneratorUtils.createRepos(repoMap, repoDir, "SDK Manager",
				updateSiteLocation);
		if (repoMap.isEmpty()) {
			System.err
					.println(Messages.SdkManagerGenerator_ErrorCreatingRepo);
			return EXIT_OK;
		}
		// Uses the first metadata repository in the key set together with the artifact repository
		// paired with it.
		IMetadataRepository metaRepo = repoMap.keySet().toArray(
				new IMetadataRepository[repoMap.keySet().size()])[0];
		IArtifactRepository artiRepo = repoMap.get(metaRepo);
		iuList = new ArrayList<IInstallableUnit>();
		createSDKIUs(licenseFile, artiRepo, repoPropertiesFile);
		// Units reach the metadata repository only after createSDKIUs has finished, so if it
		// throws, no new units are added.
		metaRepo.addInstallableUnits(iuList);
		System.out.println(Messages.SdkManagerGenerator_RepoGenerated);
		return EXIT_OK;
	}

	@Override
	public void stop() {
	}

	/**
	 * The default is null; subclasses can supply a version, which is then passed on to
	 * createGroup.
	 */
	protected Version getSprintVersion(Properties repoProperties) {
		return null;
	}

	protected Version getSdkVersion(Properties repoProperties) {
		if (sdkVersion != null) {
			return sdkVersion;
		}
		return Version.parseVersion(repoProperties
				.getProperty("sdkVersion"));
	}

	protected Version getToolsVersion(Properties repoProperties) {
		if (toolsVersion != null) {
			return toolsVersion;
		}
		return Version.parseVersion(repoProperties
				.getProperty("toolsVersion"));
	}

	/**
	 * Unlike the SDK and tools versions, this getter also stores its result and falls back to
	 * version 1 when releaseVersion is absent.
	 */
	protected Version getReleaseVersion(Properties repoProperties) {
		if (releaseVersion != null) {
			return releaseVersion;
		}
		String pVersion = repoProperties.getProperty("releaseVersion");
		if (pVersion == null) {
			releaseVersion = Version.parseVersion("1");
		} else {
			releaseVersion = Version.parseVersion(pVersion);
		}
		return releaseVersion;
	}

	/**
	 * Without an sdkName entry, the name is a fixed prefix followed by the SDK version, so
	 * sdkVersion 10.2.0 gives a name ending in " 10.2.0".
	 */
	protected String getSdkName(Properties repoProperties) {
		sdkName = repoProperties.getProperty("sdkName");
		if (sdkName == null) {
			sdkName = "BlackBerry 10 Native SDK " + getSdkVersion(repoProperties); 
		}
		return sdkName;
	}

	protected String getSdkStream(Properties repoProperties) {
		sdkStream = repoProperties.getProperty("sdkStream");
		if (sdkStream == null) {
			sdkStream = "Gold"; 
		}
		return sdkStream;
	}

	/**
	 * The property is mandatory. createSDKIUs calls this for every group, even in subclasses that
	 * return no IDE requirement, so their repo.properties still needs ideVersion.
	 */
	protected String getIDEVersion(Properties repoProperties) throws ProvisionException {
		ideVersion = repoProperties.getProperty("ideVersion");
		if (ideVersion == null) {
			throw new ProvisionException("ideVersion tag cannot be null");	//$NON-NLS-1$
		}
		
		return ideVersion;
	}

	/**
	 * A missing entry becomes an empty string, not null.
	 */
	protected String getSupportedDevices(Properties repoProperties) {
		String supportedDevices = repoProperties.getProperty("supportedDevices");
		if (supportedDevices == null) {
			supportedDevices = "";
		}
		
		return supportedDevices;
	}

	protected String getSdkPrefix(Properties repoProperties) {
		sdkPrefix = repoProperties.getProperty("sdkPrefix");
		if (sdkPrefix == null) {
			sdkPrefix = "bbndk"; 
		}
		return sdkPrefix;
	}

	protected String getCategoryName(Properties repoProperties) {
		return "BlackBerry 10 Native SDK "; 
	}

	protected String getCategoryId(Properties repoProperties) {
		return "bbndk.category"; 
	}

	protected Version getCategoryVersion(Properties repoProperties) {
		return getSdkVersion(repoProperties);
	}
	
	protected Version getGroupVersion(Properties repoProperties) {
		return getSdkVersion(repoProperties);
	}

	/**
	 * Spaces become underscores and the text is lower-cased, so group "Core Tools" at version
	 * 10.2.0 gives "core_tools.10.2.0.group".
	 */
	protected String getGroupID(Properties repoProperties, String groupName) {
		return groupName.replaceAll(" ", "_").toLowerCase() + "." //$NON-NLS-1$
				+ getGroupVersion(repoProperties) + ".group"; //$NON-NLS-1$
	}

	/**
	 * Same transformation but with no dot before the version: "Core Tools" at 10.2.0 gives
	 * "core_tools10.2.0Group". The category requirements and the dependsOn requirements both rely
	 * on this exact form.
	 */
	protected String getGroupCap(Properties repoProperties, String groupName) {
		return groupName.replaceAll(" ", "_").toLowerCase()  //$NON-NLS-1$
				+ getGroupVersion(repoProperties) + "Group"; //$NON-NLS-1$
	}

	protected String getGroupIUProperty() {
		return "bbndk"; 
	}

	/**
	 * Returns null when dependsOn is absent. Otherwise each comma-separated name becomes a
	 * requirement on that group's capability at this repository's own group version.
	 */
	protected List<IRequirement> getDependentGroupCaps(
			Properties repoProperties) {		
		String dependsOn = repoProperties.getProperty("dependsOn");
		if (dependsOn == null) {
			return null;
		}
		List<IRequirement> list = new ArrayList<IRequirement>();
		// Names are not trimmed, so "A, B" yields a second name that starts with a space, and
		// getGroupCap turns that space into a leading underscore.
		String[] dependsOnGroups = dependsOn.split(","); 
		for (int i = 0; i < dependsOnGroups.length; i++) {
			list.add(SdkManagerGeneratorUtils.createRequiredCap(getGroupCap(repoProperties, dependsOnGroups[i])));
		}
		
		return list;
	}

	protected String getDetailedVersion(Properties repoProperties) {
		return getSdkVersion(repoProperties).toString();
	}

	/**
	 * A component named "tools" in any letter case takes the tools version; every other component
	 * takes the SDK version.
	 */
	protected Version getComponentIDVersion(String component, Properties repoProperties) {
		Version componentVersion;
		if (component.equalsIgnoreCase("tools")) { 
			componentVersion = getToolsVersion(repoProperties);
		} else {
			componentVersion = getSdkVersion(repoProperties);
		}

		return componentVersion;
	}

	protected boolean needQconfigXML() {
		return true;
	}
	
	protected boolean needP2Metadata() {
		return true;
	}
	
	protected String getSprintExtra() {
		return null;
	}

	protected String getIDEGroupIUProperty() {
		return "com.alrarix.tools.bbt.ide.ide-internal"; 
	}

	public String getIndexVersion(Properties repoProperties) {
		if (indexVersion == null) {
			indexVersion = repoProperties.getProperty("indexVersion");
		}
		return indexVersion;
	}

	protected String getCdtIndexerPluginVersion(Properties repoProperties) {
		if (cdtIndexerPluginVersion == null) {
			cdtIndexerPluginVersion = repoProperties.getProperty("cdtIndexerPluginVersion");
		}
		return cdtIndexerPluginVersion;
	}
	
	protected String getIndexIUProperty() {
		return "blackberry_10_native_sdk_index"; 
	}

	/**
	 * Reads the ideVersion field, so createSDKIUs assigns that field first. A bare version string
	 * parsed as a VersionRange means that version or any higher one.
	 */
	protected IRequirement createIDERequirement() {
		return SdkManagerGeneratorUtils.createRequiredComponentCap(getIDEGroupIUProperty(),
				new VersionRange(ideVersion), true);
	}

	protected IRequirement createIndexRequirement(String indexerVersion) {
		return SdkManagerGeneratorUtils.createRequiredComponentCap(getIndexIUProperty() + "." + indexerVersion + ".group",
				new VersionRange("0.0.0.0"), true);
	}

	/**
	 * Returns null by default, so no requirement is added for the CDT indexer unless a subclass
	 * supplies one.
	 */
	protected IRequirement createCDTIndexerRequirement(String cdtIndexerVersion) {
		return null;
	}
	
	protected void createSDKIUs(File licenseFile, IArtifactRepository artiRepo,
			File repoPropertiesFile) throws ProvisionException,
			FileNotFoundException, IOException, URISyntaxException {
		ILicense license = SdkManagerGeneratorUtils.loadLicenses(licenseFile);
		Properties repoProperties = new Properties();
		repoProperties.load(new FileInputStream(repoPropertiesFile));
		// The order matters: these calls fill the version fields that getSdkName, getGroupID,
		// getComponentIDVersion and createGroup read afterwards.
		sprintVersion = getSprintVersion(repoProperties);
		sdkVersion = getSdkVersion(repoProperties);
		toolsVersion = getToolsVersion(repoProperties);
		releaseVersion = getReleaseVersion(repoProperties);
		sdkName = getSdkName(repoProperties);
		sdkPrefix = getSdkPrefix(repoProperties);
		// Groups are comma-separated. Within a group, ":" separates the group name from its
		// components, and "$" attaches a version to a component. For example,
		// "Core:tools$2.0:target" gives group Core with tools at 2.0 and target at 1.
		String[] groups = repoProperties.getProperty("components").split(",");  //$NON-NLS-1$//$NON-NLS-2$
		String categoryName = getCategoryName(repoProperties);
		String categoryID = getCategoryId(repoProperties);
		Version categoryVersion = getCategoryVersion(repoProperties);
		List<IRequirement> categoryRequiredGroups = new ArrayList<IRequirement>();
		for (int i = 0; i < groups.length; i++) {
			String[] components = groups[i].split(":"); //$NON-NLS-1$
			String groupName = components[0];
			String groupID = getGroupID(repoProperties, groupName);
			String groupCap = getGroupCap(repoProperties, groupName);
			List<IRequirement> groupRequiredIUs = new ArrayList<IRequirement>();
			for (int j = 1; j < components.length; j++) {
				// "$" is escaped because split takes a regular expression.
				String[] componentAndPatch = components[j].split("\\$"); //$NON-NLS-1$
				String component = componentAndPatch[0];
				String iuName = getCategoryName(repoProperties) + component;
				Version componentIDVersion = getComponentIDVersion(component, repoProperties);
				// A component without a "$" part gets version 1.
				Version componentVersion = Version.parseVersion("1");  //$NON-NLS-1$
				if (componentAndPatch.length > 1 && componentAndPatch[1] != null) {
					componentVersion = Version.parseVersion(componentAndPatch[1]);
				}
				// For example, prefix "p", component "tools" and tools version 2.1.0 give
				// "ptools2.1.0".
				String capabilityID = getSdkPrefix(repoProperties)
						+ component + componentIDVersion;

				// The Linux, Mac and Windows units share capabilityID and differ only in id, OS
				// filter and package kind. The group requirement added below refers to that shared
				// capability.
				IInstallableUnit linuxTargetIU = SdkManagerGeneratorUtils
						.createIU(sdkPrefix + ".linux" + "." + component + "."
								+ componentIDVersion, iuName, componentVersion,
								"(osgi.os=linux)", license, artiRepo, //$NON-NLS-1$
								capabilityID, "packageNonWin32", needP2Metadata());
				iuList.add(linuxTargetIU);

				IInstallableUnit macTargetIU = SdkManagerGeneratorUtils.createIU(
						sdkPrefix + ".macosx" + "." + component + "."
								+ componentIDVersion, iuName, componentVersion,
								"(osgi.os=macosx)", license, artiRepo, capabilityID,  //$NON-NLS-1$
								"packageNonWin32", needP2Metadata());
				iuList.add(macTargetIU);

				IInstallableUnit win32TargetIU = SdkManagerGeneratorUtils
						.createIU(sdkPrefix + ".win32" + "." + component + "."
								+ componentIDVersion, iuName, componentVersion,
								"(osgi.os=win32)", license, artiRepo, //$NON-NLS-1$
								capabilityID, "packageWin32", needP2Metadata()); //$NON-NLS-1$
				iuList.add(win32TargetIU);
				groupRequiredIUs.add(SdkManagerGeneratorUtils
						.createRequiredCap(capabilityID));
			}
			
			// The same dependsOn list is added to every group in the file.
			List<IRequirement> dependentGroupCaps = getDependentGroupCaps(repoProperties);
			if (dependentGroupCaps != null && dependentGroupCaps.size() > 0) {
				groupRequiredIUs.addAll(dependentGroupCaps);
			}
			
			// Assigns the field before createIDERequirement reads it.
			ideVersion = getIDEVersion(repoProperties);
			if (ideVersion != null) {
				IRequirement IDERequirement = createIDERequirement();
				if (IDERequirement != null) {
					groupRequiredIUs.add(IDERequirement);
				}
			}

			indexVersion = getIndexVersion(repoProperties);
			if (indexVersion != null) {
				IRequirement indexRequirement = createIndexRequirement(indexVersion);
				if (indexRequirement != null) {
					groupRequiredIUs.add(indexRequirement);
				}
			}

			cdtIndexerPluginVersion = getCdtIndexerPluginVersion(repoProperties);
			if (cdtIndexerPluginVersion != null) {
				IRequirement cdtIndexerRequirement = createCDTIndexerRequirement(cdtIndexerPluginVersion);
				if (cdtIndexerRequirement != null) {
					groupRequiredIUs.add(cdtIndexerRequirement);
				}
			}

			// groupCap is both the capability of this unit and the name the category requirement
			// below refers to.
			IInstallableUnit groupIU = SdkManagerGeneratorUtils
				.createGroup(groupID, getGroupIUProperty(), 
						releaseVersion, sdkName, getSdkStream(repoProperties), 
						sdkVersion, toolsVersion,
						sprintVersion, getSprintExtra(), groupCap,
						groupRequiredIUs
								.toArray(new IRequirement[groupRequiredIUs
										.size()]),
						getDetailedVersion(repoProperties), true, needQconfigXML(), getSupportedDevices(repoProperties));
			iuList.add(groupIU);

			categoryRequiredGroups.add(SdkManagerGeneratorUtils
					.createRequiredCap(groupCap)); 
		}

		// Built after the loop, so the category requires every group's capability.
		IInstallableUnit categoryIU = SdkManagerGeneratorUtils.createCategory(
				categoryID, categoryName, categoryVersion,
				categoryRequiredGroups
						.toArray(new IRequirement[categoryRequiredGroups.size()]));
		iuList.add(categoryIU);
	}
}
