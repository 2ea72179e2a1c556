/*
 * Writes an install descriptor and a CSV component cache into a temporary folder, loads them
 * through InstallDescriptor, and checks how repositories, plugin repositories per stream, and
 * cached components are read, including which defaults apply and which lines are dropped.
 */
package com.alrarix.tools.ide.sdk.manager.core.internal.installdescriptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent;
import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent.Type;
import com.alrarix.tools.ide.sdk.manager.core.internal.DeferredIUFetchInstallableSDK;
import com.alrarix.tools.utils.ExtendedVersion;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.equinox.p2.metadata.Version;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstallDescriptorTest {

	/**
	 * TemporaryFolder gives each test a fresh folder and deletes it afterwards, so the files
	 * written in load never leak between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private InstallDescriptor load() throws Exception {
		File dir = tmp.getRoot();
		File cache = new File(dir, "metadata.csv");
		// Four cache lines: a three-field bbndk line, a simulator line with extra fields, one line
		// of an unknown type, and one line with too few fields.
		Files.write(cache.toPath(), Arrays.asList(
				"bbndk,10.2.0.1155,sdk_10_2",
				"simulator,10.2.0.1150,sim,Sim,2,Beta,Touch:Keyboard",
				"unknown,1.0.0,other",
				"broken line"));
		File descriptor = new File(dir, "install_descriptor.xml");
		// metadataCacheLocation points at the cache file's URI, so the SDK repository reads its
		// component list from the CSV written above.
		Files.write(descriptor.toPath(), Arrays.asList(
				"<installDescriptor>",
				" <sdkRepository name='10.2' location='file:/repos/sdk' metadataCacheLocation='" + cache.toURI() + "'>",
				"  <recommended version='10.2.0.1155'/>",
				" </sdkRepository>",
				" <runtimeRepository name='runtimes' location='file:/repos/rt'/>",
				" <pluginRepository iu='ide.group' fullRepositoryPath='file:/repos/ide'/>",
				" <pluginRepository iu='ide.beta.group' fullRepositoryPath='file:/repos/ide-beta' stream='Beta'/>",
				"</installDescriptor>"));
		return new InstallDescriptor(descriptor.toURI(), null);
	}

	@Test
	public void readsRepositoriesAndTheirComponentList() throws Exception {
		InstallDescriptor descriptor = load();
		Iterator<SdkComponentRepository> repos = descriptor.getRepositories().iterator();
		// Repositories come back in document order: the SDK repository first, then the runtime
		// repository.
		SdkComponentRepository sdkRepo = repos.next();
		assertEquals("10.2", sdkRepo.getName());
		assertEquals(Arrays.asList(ExtendedVersion.parseString("10.2.0.1155")), sdkRepo.getRecommended());
		assertEquals("runtimes", repos.next().getName());
		// a plugin repository without a stream counts as Gold
		assertEquals("ide.group", descriptor.getPluginRepositoryMap().get("Gold").getIU());
		assertEquals("file:/repos/ide-beta", descriptor.getPluginRepositoryMap().get("Beta").getFullRepositoryPath());

		// unknown types and short lines are skipped
		List<DeferredIUFetchInstallableSDK> sdks = new ArrayList<DeferredIUFetchInstallableSDK>(sdkRepo.getMetadataCache());
		// Only two of the four cache lines become components.
		assertEquals(2, sdks.size());
		IInstallableSdkComponent ndk = sdks.get(0);
		assertEquals(Type.NDK, ndk.getType());
		assertEquals(ExtendedVersion.parseString("10.2.0.1155"), ndk.getVersion());
		// The bbndk line has no release-version or stream field, so the release version 1 and the
		// stream Gold checked here come from the loader. The release "10.2" matches the repository
		// name.
		assertEquals(Version.create("1"), ndk.getReleaseVersion());
		assertEquals("Gold", ndk.getStream());
		assertEquals("10.2", ndk.getRelease());
		IInstallableSdkComponent simulator = sdks.get(1);
		assertEquals(Type.SIMULATOR, simulator.getType());
		assertEquals(Version.create("2"), simulator.getReleaseVersion());
		assertEquals("Beta", simulator.getStream());
		// The colon-separated last field of the simulator line becomes the device list.
		assertEquals(Arrays.asList("Touch", "Keyboard"), simulator.getSupportedDevices());
		// only explicitly given streams are listed
		assertTrue(sdkRepo.getStreams().contains("Beta"));
		// The Gold default applied to the bbndk line is not counted, so the set holds only Beta.
		assertEquals(1, sdkRepo.getStreams().size());
	}
}
