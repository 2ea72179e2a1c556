/*
 * Reads the current install from QNXIdePlugin and checks the host path, binary lookup, spawn
 * environment, supported CPUs and version it gives. It also checks the order of SDK providers and
 * installers, the registered runtimes and refusal of a bad one, and the stored workspace choice of
 * install with its change events. The remaining checks cover a project naming an unknown install,
 * and install lookup by version through the locator registry. The nested Provider and Locator are
 * found by the registries under test. Provider.location is static state that
 * providersComeByPriority sets and resets, and tests that change the install or its preference
 * restore them in finally.
 */
package com.alrarix.tools.ide.tests.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alrarix.tools.ide.core.IInstallDataLocator;
import com.alrarix.tools.ide.core.IInstallSelectionListener;
import com.alrarix.tools.ide.core.IRuntimeDescriptor;
import com.alrarix.tools.ide.core.ISDKDescriptor;
import com.alrarix.tools.ide.core.ISDKInstaller;
import com.alrarix.tools.ide.core.InstallSelectionEvent;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.core.QnxConfig;
import com.alrarix.tools.ide.core.QnxConfig.InstallData;
import com.alrarix.tools.ide.core.RuntimeDescriptor;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.utils.ExtendedVersion;
import com.google.common.collect.Iterables;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.Test;

/**
 * The SDK install of the running IDE (the stand-in SDK that
 * QNX_CONFIGURATION points at), its providers, runtimes, locators and installer hook.
 */
public class SdkInstallTest {

	/** A provider of the highest priority, contributed by this bundle, that stays silent until given a configuration folder. */
	public static class Provider implements ISDKDescriptor.IProvider {
		/**
		 * Set by providersComeByPriority and reset to null in its finally block. volatile makes a
		 * write from the test thread visible to whichever thread the registry reads it on.
		 */
		public static volatile String location;

		public void init(QnxConfig config) {
		}

		public ISDKDescriptor getSDKDescriptor(IProject project) {
			// Returns null for every project, which is what lets the registry go on to the next
			// provider in providersComeByPriority.
			return null;
		}

		public String getQNXConfigurationLocation() {
			return location;
		}

		/**
		 * A fresh empty list on every call, so this provider adds no SDKs to the registry's list.
		 */
		public Iterable<ISDKDescriptor> getSDKDescriptors() {
			return new ArrayList<>();
		}
	}

	/** A locator contributed by this bundle: knows the current install under its own version only. */
	public static class Locator implements IInstallDataLocator {
		/**
		 * Parses the current install's version string and compares it with equals. Any other
		 * version gives null, as locatorsAreAskedPerVersion expects for 1.0.0.
		 */
		public InstallData locateInstallData(ExtendedVersion sdpVersion) {
			InstallData current = QNXIdePlugin.getCurrentInstall(null);
			return ExtendedVersion.parseString(current.getVersion()).equals(sdpVersion) ? current : null;
		}
	}

	@Test
	public void standInSdkIsCurrentAndItsToolsAreFound() throws Exception {
		// A null project asks for the workspace-wide install.
		InstallData current = QNXIdePlugin.getCurrentInstall(null);
		// The host folder must be the QNX_HOST value of the test process's environment.
		assertEquals(System.getenv("QNX_HOST"), current.getHostDir()); //$NON-NLS-1$
		List<String> names = new ArrayList<>();
		for (ISDKDescriptor sdk : ISDKDescriptor.IRegistry.INSTANCE.getSDKs())
			names.add(sdk.getName());
		assertTrue(names.toString(), names.contains(current.getName()));
		assertEquals(current.getVersion(), QNXIdePlugin.getQnxVersion(null));

		// The full path is the host folder followed by /usr/bin/ and the tool name, for qcc
		// "<hostDir>/usr/bin/qcc".
		assertEquals(current.getHostDir() + "/usr/bin/qcc", QNXIdePlugin.getBinaryFullpath(null, "qcc")); //$NON-NLS-1$ //$NON-NLS-2$
		// getSpawnEnvironment gives NAME=value strings, and the QNX_TARGET entry must carry the
		// install's target folder.
		List<String> env = Arrays.asList(QNXIdePlugin.getSpawnEnvironment(null));
		assertTrue(env.toString(), env.contains("QNX_TARGET=" + current.getTargetDir())); //$NON-NLS-1$
		// A tool not in the install must raise FileNotFoundException; fail() is reached only if
		// the lookup returns normally.
		try {
			QNXIdePlugin.getBinaryFullpath(null, "no-such-tool"); //$NON-NLS-1$
			fail();
		} catch (FileNotFoundException expected) {
		}
		// the CPUs of the install's compiler descriptions
		assertEquals(EnumSet.of(TargetCPU.X86, TargetCPU.ARM), QNXIdePlugin.getSupportedTargetCPUs(null));
	}

	@Test
	public void providersComeByPriority() {
		Iterable<ISDKDescriptor.IProvider> providers = ISDKDescriptor.IRegistry.INSTANCE.getSDKProviders();
		// The registry's first provider is the one of highest priority, and it must be this
		// bundle's Provider.
		assertTrue(providers.iterator().next() instanceof Provider);
		// With Provider giving a folder, getQNXConfigDirs lists it first and the QNX_CONFIGURATION
		// folder after it, in provider order.
		Provider.location = "/tmp/highest-first"; //$NON-NLS-1$
		try {
			assertEquals(Arrays.asList("/tmp/highest-first", System.getenv("QNX_CONFIGURATION")), QNXIdePlugin.getQNXConfigDirs()); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			Provider.location = null;
		}
		// the silent provider gives no SDK, so the next one answers
		assertEquals(QNXIdePlugin.getCurrentInstall(null).getName(), ISDKDescriptor.IRegistry.INSTANCE.getSDK(null).getName());
		// the installer asked when no install is found: the installer UI's (normal priority) before the SDP one (lowest)
		assertEquals("com.alrarix.tools.ide.sdk.installer.ui.BBSDKInstallerProvider$BBSDKInstaller", ISDKInstaller.IRegistry.INSTANCE.getSDKInstaller().getClass().getName()); //$NON-NLS-1$
	}

	@Test
	public void changingTheInstallNotifiesAndIsStored() throws Exception {
		// The instance-scope node holds the workspace choice of install. Its old value is kept so
		// that the key can be removed again if it was absent.
		IEclipsePreferences node = InstanceScope.INSTANCE.getNode(QNXIdePlugin.PLUGIN_ID);
		String saved = node.get(QNXIdePlugin.CURRENT_INSTALL_PREF, null);
		InstallData original = QNXIdePlugin.getCurrentInstall(null);
		// initFromEnvVars yields a different InstallData from the current one, so the first
		// setCurrentInstall counts as a change and fires an event.
		InstallData fromEnv = QNXIdePlugin.getQnxConfig().initFromEnvVars();
		List<InstallSelectionEvent> events = new ArrayList<>();
		IInstallSelectionListener listener = events::add;
		QNXIdePlugin.getDefault().addInstallSelectionListener(listener);
		try {
			// The event carries the old and new installs and a null project, because the workspace
			// choice changed. The stored preference becomes USE_ENV_VARS.
			QNXIdePlugin.setCurrentInstall(null, fromEnv);
			assertSame(original, events.get(0).getOldInstall());
			assertSame(fromEnv, events.get(0).getNewInstall());
			assertNull(events.get(0).getProject());
			assertEquals(QnxConfig.USE_ENV_VARS, node.get(QNXIdePlugin.CURRENT_INSTALL_PREF, null));
			assertSame(fromEnv, QNXIdePlugin.getCurrentInstall(null));
			events.clear();
			// Setting the same install a second time must fire nothing.
			QNXIdePlugin.setCurrentInstall(null, fromEnv);
			assertTrue("no change, no event", events.isEmpty()); //$NON-NLS-1$
		} finally {
			QNXIdePlugin.getDefault().removeInstallSelectionListener(listener);
			// Puts the original install back. If the key did not exist before the test, it is
			// removed, and flush persists the result.
			QNXIdePlugin.setCurrentInstall(null, original);
			if (saved == null)
				node.remove(QNXIdePlugin.CURRENT_INSTALL_PREF);
			node.flush();
		}
	}

	@Test
	public void projectNamingAnUnknownInstallFallsBackAndReportsIt() throws Exception {
		IProject project = UiSupport.project("sdkInstallTest"); //$NON-NLS-1$
		try {
			// The project's own scope names "SDP 0.1", which the test expects to match no install.
			// The project is therefore not default, getCurrentInstall(project) falls back to the
			// workspace install, and getInstallProblems reports at least one problem.
			new ProjectScope(project).getNode(QNXIdePlugin.PLUGIN_ID).put(QNXIdePlugin.CURRENT_INSTALL_PREF, "SDP 0.1"); //$NON-NLS-1$
			assertFalse(QNXIdePlugin.isDefaultInstall(project));
			assertSame(QNXIdePlugin.getCurrentInstall(null), QNXIdePlugin.getCurrentInstall(project));
			assertFalse(Iterables.isEmpty(QNXIdePlugin.getQnxConfig().getInstallProblems(project)));
			// Returning the project to the default install clears its own choice, after which no
			// install problem is reported.
			QNXIdePlugin.setCurrentInstallDefault(project);
			assertTrue(QNXIdePlugin.isDefaultInstall(project));
			assertTrue(Iterables.isEmpty(QNXIdePlugin.getQnxConfig().getInstallProblems(project)));
		} finally {
			project.delete(true, true, (IProgressMonitor) null);
		}
	}

	@Test
	public void runtimesOfTheSdkAndBesideIt() {
		List<String> versions = new ArrayList<>();
		for (IRuntimeDescriptor runtime : IRuntimeDescriptor.IRuntimeRegistry.INSTANCE.getRuntimes())
			versions.add(runtime.getVersion() + " " + runtime.getType()); //$NON-NLS-1$
		// Entries are "version type" strings, sorted so that the registry's order does not matter.
		versions.sort(null);
		assertEquals(Arrays.asList("6.6.0 NDK", "6.6.1 RUNTIME_DEVICE"), versions); //$NON-NLS-1$ //$NON-NLS-2$
		// a runtime whose folder is missing is refused
		IStatus status = IRuntimeDescriptor.IRuntimeRegistry.INSTANCE.addRuntime(new RuntimeDescriptor(ExtendedVersion.parseString("9.9.9"), //$NON-NLS-1$
				new Path("/no/such/runtime"), IRuntimeDescriptor.Type.RUNTIME_DEVICE, IRuntimeDescriptor.Arch.X86, IRuntimeDescriptor.Arch.NONE)); //$NON-NLS-1$
		// addRuntime reports ERROR for the missing folder, and getRuntime for 9.9.9 then returns
		// null, so the refused runtime is not registered.
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertNull(IRuntimeDescriptor.IRuntimeRegistry.INSTANCE.getRuntime(ExtendedVersion.parseString("9.9.9"))); //$NON-NLS-1$
	}

	@Test
	public void locatorsAreAskedPerVersion() {
		InstallData current = QNXIdePlugin.getCurrentInstall(null);
		// The registry must hand back the very InstallData of the current install for its own
		// version, and null for 1.0.0, which no locator answers.
		assertSame(current, IInstallDataLocator.IRegistry.INSTANCE.locateInstallData(ExtendedVersion.parseString(current.getVersion())));
		assertNull(IInstallDataLocator.IRegistry.INSTANCE.locateInstallData(ExtendedVersion.parseString("1.0.0"))); //$NON-NLS-1$
	}
}
