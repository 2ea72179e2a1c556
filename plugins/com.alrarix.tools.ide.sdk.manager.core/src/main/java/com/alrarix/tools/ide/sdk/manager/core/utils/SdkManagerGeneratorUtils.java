/*
 * Builds the p2 metadata that describes SDK components. createRepos makes a metadata and an
 * artifact repository at one folder and adds rules that map package artifacts to archive files; it
 * must run first, because createIU registers each component's artifact descriptor in that artifact
 * repository. createIU makes one component IU per OS, with native touchpoint install and uninstall
 * instructions. createGroup and createCategory build IUs that pull components in through
 * requirements from createRequiredCap or createRequiredComponentCap. CAPABILITY_NAMESPACE ties
 * what components provide to what groups require.
 */
package com.alrarix.tools.ide.sdk.manager.core.utils;

import com.alrarix.tools.ide.sdk.manager.core.SdkManagerConstants;
import com.alrarix.tools.ide.sdk.manager.core.SdkManagerCorePlugin;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.equinox.internal.p2.artifact.repository.simple.SimpleArtifactRepository;
import org.eclipse.equinox.internal.p2.artifact.repository.simple.SimpleArtifactRepositoryFactory;
import org.eclipse.equinox.internal.p2.metadata.repository.SimpleMetadataRepositoryFactory;
import org.eclipse.equinox.p2.metadata.IArtifactKey;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.ILicense;
import org.eclipse.equinox.p2.metadata.IProvidedCapability;
import org.eclipse.equinox.p2.metadata.IRequirement;
import org.eclipse.equinox.p2.metadata.MetadataFactory;
import org.eclipse.equinox.p2.metadata.MetadataFactory.InstallableUnitDescription;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.equinox.p2.metadata.VersionRange;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.IRepository;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepository;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepository;
import org.eclipse.equinox.p2.repository.spi.RepositoryReference;

/**
 * Builds the p2 repositories and IUs of SDK components for the SDK manager generators.
 */
@SuppressWarnings("restriction")
public class SdkManagerGeneratorUtils {

	/**
	 * Namespace of the capabilities that component IUs provide and group and category IUs require.
	 */
	public static final String CAPABILITY_NAMESPACE = SdkManagerCorePlugin.PLUGIN_ID;

	/**
	 * Component IUs use the native touchpoint. Both action ids are prefixed with the plugin id,
	 * and the uninstall suffix matches ACTION_NAME in SdkManagerUninstallAction.
	 */
	private static final String NATIVE_TOUCHPOINT = "org.eclipse.equinox.p2.native"; //$NON-NLS-1$
	private static final String INSTALL_ACTION = SdkManagerCorePlugin.PLUGIN_ID + ".sdkinstallaction"; //$NON-NLS-1$
	private static final String UNINSTALL_ACTION = SdkManagerCorePlugin.PLUGIN_ID + ".sdkuninstallaction"; //$NON-NLS-1$

	private SdkManagerGeneratorUtils() {
	}

	/**
	 * Creates a metadata and an artifact repository in repoDir and puts them into repoMap. The
	 * packages of the components are expected in repoDir/packages as &lt;iu id&gt;_&lt;version&gt;.tar.gz,
	 * or .zip for Windows. The metadata repository refers to the update site.
	 */
	public static void createRepos(Map<IMetadataRepository, IArtifactRepository> repoMap, File repoDir, String name,
			URI updateSiteLocation) {
		// Both repositories share this location, so the metadata and artifact files sit side by
		// side in repoDir.
		URI location = repoDir.toURI();
		SimpleMetadataRepositoryFactory metaFactory = new SimpleMetadataRepositoryFactory();
		metaFactory.setAgent(SdkManagerUtils.getProvisioningAgent());
		SimpleArtifactRepositoryFactory artFactory = new SimpleArtifactRepositoryFactory();
		artFactory.setAgent(SdkManagerUtils.getProvisioningAgent());
		Map<String, String> properties = new HashMap<String, String>();
		// With compression off, p2 writes plain XML index files instead of jarred ones.
		properties.put(IRepository.PROP_COMPRESSED, Boolean.FALSE.toString());
		IMetadataRepository metaRepo = metaFactory.create(location, name, null, properties);
		IArtifactRepository artiRepo = artFactory.create(location, name, null, properties);
		// Arrays.asList returns a fixed-size list, so the default rules are copied into an
		// ArrayList before the two package rules are appended.
		List<String[]> rules = new ArrayList<String[]>(Arrays.asList(((SimpleArtifactRepository) artiRepo).getRules()));
		// The classifier is the packageName given to createIU. For example, id "sdk.linux" at
		// version 1.0.0 maps to ${repoUrl}/packages/sdk.linux_1.0.0.tar.gz.
		rules.add(new String[] {"(& (classifier=packageNonWin32))", "${repoUrl}/packages/${id}_${version}.tar.gz"}); //$NON-NLS-1$ //$NON-NLS-2$
		rules.add(new String[] {"(& (classifier=packageWin32))", "${repoUrl}/packages/${id}_${version}.zip"}); //$NON-NLS-1$ //$NON-NLS-2$
		((SimpleArtifactRepository) artiRepo).setRules(rules.toArray(new String[rules.size()][]));
		((SimpleArtifactRepository) artiRepo).save();
		// Both a metadata and an artifact reference to the update site are added, with option NONE
		// rather than ENABLED.
		if (updateSiteLocation != null) {
			metaRepo.addReferences(Arrays.asList(
					new RepositoryReference(updateSiteLocation, null, IRepository.TYPE_METADATA, IRepository.NONE),
					new RepositoryReference(updateSiteLocation, null, IRepository.TYPE_ARTIFACT, IRepository.NONE)));
		}
		// repoMap pairs each metadata repository with the artifact repository that holds its
		// packages.
		repoMap.put(metaRepo, artiRepo);
	}

	/**
	 * The licence shown when a component is installed: the text of the file.
	 */
	public static ILicense loadLicenses(File licenseFile) throws IOException, URISyntaxException {
		// The whole file is read as UTF-8. An IOException propagates, and a URISyntaxException is
		// thrown if the licence location constant is not a valid URI.
		String body = new String(Files.readAllBytes(licenseFile.toPath()), StandardCharsets.UTF_8);
		return MetadataFactory.createLicense(new URI(SdkManagerConstants.SDK_LICENSE_LOCATION), body);
	}

	/**
	 * A component IU for one OS: it provides capabilityID and installs its package (artifact of
	 * classifier packageName) with the SDK manager's touchpoint actions.
	 */
	public static IInstallableUnit createIU(String id, String name, Version version, String filter, ILicense license,
			IArtifactRepository artiRepo, String capabilityID, String packageName, boolean needP2Metadata) {
		// The IU must be created after createRepos, because artiRepo receives this component's
		// artifact descriptor as a side effect.
		InstallableUnitDescription iu = new InstallableUnitDescription();
		iu.setId(id);
		iu.setVersion(version);
		iu.setProperty(IInstallableUnit.PROP_NAME, name);
		// The filter decides on which platforms the IU applies, so one component can have one IU
		// per OS.
		iu.setFilter(filter);
		if (license != null) {
			iu.setLicenses(new ILicense[] {license});
		}
		// Several per-OS IUs can provide the same capabilityID, so one requirement from
		// createRequiredCap can be met by whichever variant the platform's filter admits.
		iu.setCapabilities(new IProvidedCapability[] {
				MetadataFactory.createProvidedCapability(IInstallableUnit.NAMESPACE_IU_ID, id, version),
				MetadataFactory.createProvidedCapability(CAPABILITY_NAMESPACE, capabilityID, version)});
		// The key's classifier is packageName, which must be packageNonWin32 or packageWin32 to
		// match a mapping rule from createRepos and resolve to an archive.
		IArtifactKey key = artiRepo.createArtifactKey(packageName, id, version);
		artiRepo.addDescriptor(artiRepo.createArtifactDescriptor(key), null);
		iu.setArtifacts(new IArtifactKey[] {key});
		iu.setTouchpointType(MetadataFactory.createTouchpointType(NATIVE_TOUCHPOINT, Version.create("1.0.0"))); //$NON-NLS-1$
		// With needP2Metadata true, this becomes
		// "(source:@artifact,target:${installFolder},<PARM_P2METADATA>:true);". Install and
		// uninstall get the identical string, so uninstall builds its profile key from the same
		// source.
		String parameters = "(source:@artifact,target:${installFolder}," + SdkManagerConstants.PARM_P2METADATA + ":" + needP2Metadata + ");"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Map<String, Object> instructions = new HashMap<String, Object>();
		instructions.put("install", MetadataFactory.createTouchpointInstruction(INSTALL_ACTION + parameters, null)); //$NON-NLS-1$
		instructions.put("uninstall", MetadataFactory.createTouchpointInstruction(UNINSTALL_ACTION + parameters, null)); //$NON-NLS-1$
		iu.addTouchpointData(MetadataFactory.createTouchpointData(instructions));
		return MetadataFactory.createInstallableUnit(iu);
	}

	/**
	 * Requires any version of the capability in CAPABILITY_NAMESPACE: emptyRange, no filter, not
	 * optional, not multiple, greedy.
	 */
	public static IRequirement createRequiredCap(String capabilityID) {
		return MetadataFactory.createRequirement(CAPABILITY_NAMESPACE, capabilityID, VersionRange.emptyRange, null, false, false, true);
	}

	/**
	 * A requirement on the IU of the given id within the range.
	 */
	public static IRequirement createRequiredComponentCap(String id, VersionRange range, boolean optional) {
		// Unlike createRequiredCap, this requirement targets an IU id in the given range, and the
		// caller chooses whether it is optional.
		return MetadataFactory.createRequirement(IInstallableUnit.NAMESPACE_IU_ID, id, range, null, optional, false, true);
	}

	/**
	 * The group IU of an SDK component: the SDK manager finds it by its product property and shows
	 * its name, stream, detailed version and supported devices.
	 */
	public static IInstallableUnit createGroup(String groupID, String groupIUProperty, Version releaseVersion, String sdkName,
			String sdkStream, Version sdkVersion, Version toolsVersion, Version sprintVersion, String sprintExtra,
			String groupCap, IRequirement[] requirements, String detailedVersion, boolean isGroup, boolean needQconfigXML,
			String supportedDevices) {
		InstallableUnitDescription iu = new InstallableUnitDescription();
		iu.setId(groupID);
		iu.setVersion(releaseVersion);
		iu.setProperty(IInstallableUnit.PROP_NAME, sdkName);
		// The group flag comes from isGroup, so false produces an IU that is not typed as a group.
		iu.setProperty(QueryUtil.PROP_TYPE_GROUP, Boolean.toString(isGroup));
		// These four properties carry the values the SDK manager reads from the group IU.
		iu.setProperty(SdkManagerConstants.PRODUCT_GROUP_IU_PROPERTY, groupIUProperty);
		iu.setProperty(SdkManagerConstants.DETAILED_VERSION_IU_PROPERTY, detailedVersion);
		iu.setProperty(SdkManagerConstants.SDK_STREAM_IU_PROPERTY, sdkStream);
		iu.setProperty(SdkManagerConstants.SUPPORTED_DEVICES_IU_PROPERTY, supportedDevices);
		// The group can be required through groupCap at its release version as well as by its id.
		iu.setCapabilities(new IProvidedCapability[] {
				MetadataFactory.createProvidedCapability(IInstallableUnit.NAMESPACE_IU_ID, groupID, releaseVersion),
				MetadataFactory.createProvidedCapability(CAPABILITY_NAMESPACE, groupCap, releaseVersion)});
		iu.setRequirements(requirements);
		return MetadataFactory.createInstallableUnit(iu);
	}

	/**
	 * A category IU is marked by the category property and provides only its own id. Its
	 * requirements pull in the IUs listed under it.
	 */
	public static IInstallableUnit createCategory(String id, String name, Version version, IRequirement[] requirements) {
		InstallableUnitDescription iu = new InstallableUnitDescription();
		iu.setId(id);
		iu.setVersion(version);
		iu.setProperty(IInstallableUnit.PROP_NAME, name);
		iu.setProperty(QueryUtil.PROP_TYPE_CATEGORY, Boolean.TRUE.toString());
		iu.setCapabilities(new IProvidedCapability[] {MetadataFactory.createProvidedCapability(IInstallableUnit.NAMESPACE_IU_ID, id, version)});
		iu.setRequirements(requirements);
		return MetadataFactory.createInstallableUnit(iu);
	}
}
