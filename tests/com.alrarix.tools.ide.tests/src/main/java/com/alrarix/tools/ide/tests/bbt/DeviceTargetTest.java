package com.alrarix.tools.ide.tests.bbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetProviderRegistry;
import com.alrarix.tools.bbt.core.targets.TargetConnectionStatus;
import com.alrarix.tools.bbt.core.targets.TargetType;
import com.alrarix.tools.bbt.core.targets.credentials.PersistedTargetCredentialsProvider;
import com.alrarix.tools.ide.bbt.target.core.BBTTargetPreferences;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetConfiguration;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetDescriptor;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetTargetProvider;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetUtil;
import com.alrarix.tools.ide.bbt.target.core.internal.RIMNETCredentialsProvider;
import com.alrarix.tools.ide.bbt.target.ui.internal.actions.ConnectBBTTargetAction;
import com.alrarix.tools.ide.bbt.target.ui.internal.utils.BBTTargetUIUtil;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetRegistry;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * A device target made the way the SDK installer and the New
 * Device Target wizard make it (BBTTargetUIUtil.createTarget through the target provider) is a qconn
 * target project with the device target nature; the registry holds its connection, the device is
 * read through the SDK's deploy tool from the stand-in target, the Connect action connects it, and
 * deleting the project drops it.
 */
public class DeviceTargetTest {

	@Test
	public void createdTargetIsRegisteredAndReadsTheDevice() throws Exception {
		StandInTarget target = StandInTarget.start();
		String deployPort = System.setProperty("com.alrarix.bbt.deploy.port", Integer.toString(target.port)); //$NON-NLS-1$
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("device1"); //$NON-NLS-1$
		File key = new File(Files.createTempDirectory("keys").toFile(), "id_rsa.pub"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			assertTrue(ITargetProviderRegistry.INSTANCE.getProvider() instanceof BBTTargetTargetProvider);
			ITarget created = BBTTargetUIUtil.createTarget("device1", target.host, "secret", new NullProgressMonitor()); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(created instanceof BBTTargetDescriptor);
			assertTrue(project.hasNature("com.alrarix.tools.ide.bbt.target.core.nature")); //$NON-NLS-1$
			BBTTargetDescriptor descriptor = (BBTTargetDescriptor) created;
			assertEquals(target.host, descriptor.getHostname());
			assertEquals(TargetType.WIFI, descriptor.getType());
			assertEquals("secret", PersistedTargetCredentialsProvider.getTargetCredentials(descriptor, false).getPassword()); //$NON-NLS-1$

			ITargetRegistry registry = TargetCorePlugin.getDefault().getTargetRegistry();
			assertTrue(UiSupport.waitFor(() -> registry.getConnectionByName("device1") != null, 20000)); //$NON-NLS-1$
			ITargetConnection connection = registry.getConnectionByName("device1"); //$NON-NLS-1$
			assertTrue(connection.getTargetConfiguration() instanceof BBTTargetConfiguration);
			assertEquals(descriptor, BBTTargetTargetProvider.getGenericTarget(connection));
			assertEquals(TargetType.WIFI, BBTTargetTargetProvider.getTargetType(connection.getTargetModel()));

			// the RTAS password lives in secure storage beside the device password
			RIMNETCredentialsProvider.INSTANCE.setCredentials(descriptor, "rtas"); //$NON-NLS-1$
			assertEquals("rtas", RIMNETCredentialsProvider.INSTANCE.getTargetCredentials(descriptor, false)); //$NON-NLS-1$
			RIMNETCredentialsProvider.INSTANCE.setCredentials(descriptor, null);
			assertNull(RIMNETCredentialsProvider.INSTANCE.getTargetCredentials(descriptor, false));

			// the device answers through the deploy tool; its OS version is kept with the target
			assertNull(BBTTargetUtil.getDeviceVersion(descriptor));
			descriptor.refreshDevice(false, new NullProgressMonitor());
			assertNotNull(descriptor.getDevice());
			assertNotNull(BBTTargetUtil.getDeviceVersion(descriptor));
			assertEquals(BBTTargetUtil.getDeviceInfo(target.host, "secret", new NullProgressMonitor()).getOsVersion(), //$NON-NLS-1$
					descriptor.getDevice().getOSVersion());

			// The Connect action makes the missing SSH key and connects through qconn
			// the connection keeps its own copy of the descriptor
			((BBTTargetConfiguration) connection.getTargetConfiguration()).getDescriptor().setQconnPort(target.port);
			BBTTargetPreferences.setSSHKeyPath(key.getPath());
			UiSupport.sync(() -> {
				new ConnectBBTTargetAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), connection, true).run();
				return null;
			});
			// the action's job ends before the test disconnects: one cut off fails, and its error
			// dialog stays open and takes in the errors of later tests
			assertTrue(UiSupport.waitFor(() -> key.isFile() && connection.isConnected()
					&& Arrays.stream(Job.getJobManager().find(null)).noneMatch(job -> job.getName().equals("Connecting to device1")), 20000)); //$NON-NLS-1$
			assertEquals(TargetConnectionStatus.CONNECTED, descriptor.getConnectionStatus());
			connection.disconnect(new NullProgressMonitor());

			project.delete(true, true, null);
			assertTrue(UiSupport.waitFor(() -> registry.getConnectionByName("device1") == null, 20000)); //$NON-NLS-1$
		} finally {
			BBTTargetPreferences.setSSHKeyPath(null);
			if (deployPort == null)
				System.clearProperty("com.alrarix.bbt.deploy.port"); //$NON-NLS-1$
			else
				System.setProperty("com.alrarix.bbt.deploy.port", deployPort); //$NON-NLS-1$
			if (project.exists())
				project.delete(true, true, null);
			target.stop();
		}
	}
}
