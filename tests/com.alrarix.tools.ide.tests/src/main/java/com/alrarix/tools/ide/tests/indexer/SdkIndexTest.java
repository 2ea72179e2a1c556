/*
 * Sets up a C project, finds its SDK, and plants an extra file in the index folder for that SDK's
 * version. It then refreshes the installed SDKs, asks the generator to index the components with
 * the SDK's name, and waits for the indexing and scanning jobs, keeping each job's result. The
 * tests check those results and the generated ndk.pdom, the planted file's removal, and the one
 * index the provider offers the project. Static fields carry this state to the tests and to
 * tearDown, which removes only the folders the setup made.
 */
package com.alrarix.tools.ide.tests.indexer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.core.ISDKDescriptor;
import com.alrarix.tools.ide.sdk.indexer.SdkPdomGenerator;
import com.alrarix.tools.ide.sdk.indexer.SdkPdomProvider;
import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManager;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.utils.ExtendedVersion;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.index.IIndexFileLocation;
import org.eclipse.cdt.core.index.provider.IPDOMDescriptor;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.internal.core.index.provider.IndexProviderManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * For an installed SDK whose indexes/&lt;version&gt; folder holds no compatible index, a
 * child IDE generates ndk.pdom from the SDK's usr/include; an incompatible index file there is
 * deleted. The provider offers the index to a C project of that SDK, its files at the
 * SDK's header locations.
 */
public class SdkIndexTest {

	private static IProject project;
	private static ISDKDescriptor sdk;
	/**
	 * folder is the index location for the SDK's version; stale is the extra file planted there.
	 */
	private static File folder, stale;
	/**
	 * Record whether setup made the parent folder and the folder, so tearDown deletes only those.
	 */
	private static boolean createdIndexes, createdFolder;
	/**
	 * Results of each indexing or scanning job joined during setup.
	 */
	private static final List<IStatus> results = new ArrayList<>();

	@BeforeClass
	public static void generate() throws Exception {
		project = UiSupport.project("sdkindex"); //$NON-NLS-1$
		ICProjectDescriptionManager manager = CoreModel.getDefault().getProjectDescriptionManager();
		// A single active configuration, Debug, gives the project a C description before its SDK
		// is looked up.
		ICProjectDescription description = manager.createProjectDescription(project, false, true);
		description.createConfiguration("test", new CConfigurationData() { //$NON-NLS-1$
			public String getId() {
				return "cfg.debug"; //$NON-NLS-1$
			}

			public String getName() {
				return "Debug"; //$NON-NLS-1$
			}

			public void setName(String name) {
			}
		}).setActive();
		manager.setProjectDescription(project, description);
		sdk = ISDKDescriptor.IRegistry.INSTANCE.getSDK(project);
		folder = SdkPdomProvider.getSdkIndexLocation(ExtendedVersion.parseString(sdk.getVersion()));
		// Read before mkdirs, since the parent exists afterwards in every case.
		createdIndexes = !folder.getParentFile().exists();
		// mkdirs returns false for a folder that already exists, so an existing folder is left in
		// place.
		createdFolder = folder.mkdirs();
		stale = new File(folder, "old.pdom"); //$NON-NLS-1$
		// The planted file is expected to be deleted as incompatible, which
		// deletesIncompatibleIndex checks.
		Files.write(stale.toPath(), new byte[] { 0, 0, 0, 1 });
		// Jobs already running are waited for before the refresh, and their results are recorded
		// too.
		join();
		ISDKManager.INSTANCE.refreshInstalledSDKs(new NullProgressMonitor());
		List<IInstallableSdkComponent> installed = new ArrayList<>();
		// Only components named like the project's SDK are handed to ensureIndexed.
		for (IInstallableSdkComponent component : ISDKManager.INSTANCE.getInstalledSDKs())
			if (component.getName().equals(sdk.getName()))
				installed.add(component);
		SdkPdomGenerator.getInstance().ensureIndexed(installed);
		join();
	}

	private static void join() throws InterruptedException {
		// find(null) lists every job; only those whose names start with the two prefixes are
		// joined.
		for (Job job : Job.getJobManager().find(null))
			if (job.getName().startsWith("Indexing headers in") || job.getName().startsWith("Scanning installed")) { //$NON-NLS-1$ //$NON-NLS-2$
				job.join();
				results.add(job.getResult());
			}
	}

	@AfterClass
	public static void tearDown() throws Exception {
		project.delete(true, true, null);
		new File(folder, "ndk.pdom").delete(); //$NON-NLS-1$
		stale.delete();
		// File.delete removes a folder only when empty, so these calls come after the files inside
		// are deleted.
		if (createdFolder)
			folder.delete();
		if (createdIndexes)
			folder.getParentFile().delete();
		// Cleared so later code does not see the deleted index.
		SdkPdomProvider.clearAllCaches();
	}

	@Test
	public void generatesIndexOfSdkHeaders() throws Exception {
		// Each joined job must have ended OK; a failure reports its message.
		for (IStatus result : results)
			assertTrue(result.getMessage(), result.isOK());
		File ndk = new File(folder, "ndk.pdom"); //$NON-NLS-1$
		assertTrue(SdkPdomProvider.isCompatible(ndk));
	}

	@Test
	public void deletesIncompatibleIndex() {
		assertFalse(stale.exists());
	}

	@Test
	public void offersIndexToSdkProjects() throws Exception {
		List<IPDOMDescriptor> offered = IndexProviderManager.getDescriptors(CoreModel.getDefault().create(project));
		// The project must be offered exactly one index, located at folder/ndk.pdom.
		assertEquals(1, offered.size());
		assertEquals(new File(folder, "ndk.pdom").getPath(), offered.get(0).getLocation().toOSString()); //$NON-NLS-1$
		Map<IIndexFileLocation, List<String>> index = IndexProviderManager.readIndex(offered.get(0));
		File header = sdk.getTargetPath().append("usr/include/unistd.h").toFile(); //$NON-NLS-1$
		List<String> names = null;
		// Index keys are matched by the file they resolve to; unistd.h must list read and
		// STDIN_FILENO, otherwise the whole map is printed.
		for (Map.Entry<IIndexFileLocation, List<String>> e : index.entrySet())
			if (new File(e.getKey().getURI()).equals(header))
				names = e.getValue();
		assertTrue(String.valueOf(index), names != null && names.contains("read") && names.contains("STDIN_FILENO")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
