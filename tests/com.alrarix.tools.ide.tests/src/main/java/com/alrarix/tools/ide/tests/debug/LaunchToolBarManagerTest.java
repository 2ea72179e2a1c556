/*
 * Drives the launch tool bar model through one group launch configuration mapped to a project. The
 * test saves it and waits for the legacy provider to add its descriptor, then checks the active
 * configuration, which is stored as a preference, and active target handling with the local
 * machine connection. It then closes the project and deletes the configuration, and checks that
 * the descriptor leaves the offered list and is dropped. A second configuration of a type that is
 * not public must never get a descriptor.
 */
package com.alrarix.tools.ide.tests.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.debug.core.ILaunchConfigurationDescriptor;
import com.alrarix.tools.ide.debug.core.LaunchToolBarManager;
import com.alrarix.tools.ide.debug.core.internal.LegacyLaunchConfigurationsProvider;
import com.alrarix.tools.ide.debug.core.internal.LocalTargetConfigurationFactory;
import com.alrarix.tools.ide.debug.core.internal.LocalTargetConnectionDelegate;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.tests.UiSupport;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.junit.Test;

/**
 * The launch tool bar model takes the workspace's launch configurations in through
 * the legacy provider; their descriptors take the local machine target.
 * The legacy configurations provider; the local host target connection.
 */
public class LaunchToolBarManagerTest {

	/**
	 * The workspace launch group type, used here for the configuration that must get a descriptor.
	 */
	private static final String GROUP_TYPE = "org.eclipse.debug.core.groups.GroupLaunchConfigurationType"; //$NON-NLS-1$

	@Test
	public void legacyProviderTracksConfigurationsOnTheLocalTarget() throws Exception {
		LaunchToolBarManager manager = LaunchToolBarManager.getInstance();
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		IProject project = UiSupport.project("launchToolBarProject"); //$NON-NLS-1$
		ILaunchConfigurationWorkingCopy wc = launchManager.getLaunchConfigurationType(GROUP_TYPE).newInstance(null, "launchToolBarGroup"); //$NON-NLS-1$
		// Mapping the project lets the manager tie the configuration to it, which the
		// closed-project check below relies on.
		wc.setMappedResources(new IResource[] { project });
		wc.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", project.getName()); //$NON-NLS-1$
		ILaunchConfiguration config = wc.doSave();
		// a type that is not public gets no descriptor
		ILaunchConfiguration hidden = launchManager.getLaunchConfigurationType("com.alrarix.tools.ide.qde.targetAppLaunch") //$NON-NLS-1$
				.newInstance(null, "launchToolBarHidden").doSave(); //$NON-NLS-1$
		try {
			// The descriptor does not exist the moment doSave returns, so the test polls for up to
			// five seconds.
			assertTrue(UiSupport.waitFor(() -> manager.getLaunchConfiguration(config.getName()) != null, 5000));
			ILaunchConfigurationDescriptor descriptor = manager.getLaunchConfiguration(config.getName());
			assertTrue(descriptor.getProvider() instanceof LegacyLaunchConfigurationsProvider);
			assertSame(descriptor, manager.getActiveLaunchConfiguration());
			assertSame(descriptor, manager.getDescriptorFromLaunchConfiguration(config));
			assertNull(manager.getLaunchConfiguration(hidden.getName()));
			assertTrue(Arrays.asList(manager.getLaunchConfigurations()).contains(descriptor));

			manager.setActiveLaunchConfiguration(descriptor);
			// Setting the active configuration stores its name in the debug core plugin's instance
			// preferences under this key.
			assertEquals(config.getName(), InstanceScope.INSTANCE.getNode("com.alrarix.tools.ide.debug.core") //$NON-NLS-1$
					.get("com.alrarix.tools.ide.debug.core.toolBar.activeConfig", null)); //$NON-NLS-1$
			// The first configuration from the local target factory gives the connection that the
			// descriptor must support.
			ITargetConnection local = new LocalTargetConnectionDelegate()
					.createConnection(new LocalTargetConfigurationFactory().getTargetConfigurations(null)[0], null);
			assertEquals("Local Machine", local.getName()); //$NON-NLS-1$
			assertTrue(local.isConnected());
			assertTrue(descriptor.supportsTarget(local));
			assertEquals(ILaunchManager.RUN_MODE, descriptor.getActiveLaunchMode().getIdentifier());
			descriptor.setActiveLaunchTarget(local);
			// Removing a target clears it from any descriptor that had it active, so a stale
			// target is never launched on.
			manager.targetRemoved(local);
			assertNull(descriptor.getActiveLaunchTarget());

			// configurations of closed projects are not offered
			project.close(null);
			assertFalse(Arrays.asList(manager.getLaunchConfigurations()).contains(descriptor));

			config.delete();
			// Deletion is also seen only after a delay, so the test polls again until the
			// descriptor is gone.
			assertTrue(UiSupport.waitFor(() -> manager.getLaunchConfiguration(config.getName()) == null, 5000));
		} finally {
			// Clearing the active configuration keeps this test's name out of the stored
			// preference.
			manager.setActiveLaunchConfiguration(null);
			// The configuration may already have been deleted in the try block; deleting it again
			// is avoided.
			if (config.exists())
				config.delete();
			hidden.delete();
			project.delete(true, true, null);
		}
	}
}
