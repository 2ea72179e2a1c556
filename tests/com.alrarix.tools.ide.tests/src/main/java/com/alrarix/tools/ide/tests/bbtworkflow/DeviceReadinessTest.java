package com.alrarix.tools.ide.tests.bbtworkflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.bbt.internal.ui.workflow.model.DeviceState;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.model.DeviceStateManager;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.model.DeviceStatusType;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.model.IDeviceState;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.model.PropertyState;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.ui.DevicePropertiesDialog;
import com.alrarix.tools.ide.bbt.target.core.BBTTargetPreferences;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetConfiguration;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetDescriptor;
import com.alrarix.tools.ide.bbt.target.ui.internal.utils.BBTTargetUIUtil;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetRegistry;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchMode;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Test;

/**
 * The device readiness check. The launch tool bar's target selector shows device state
 * through this plug-in's presentation; each device target gets a state, which gives a device that
 * is not connected as the first launch problem and connects it to the stand-in target; the Device
 * Properties command opens the dialog for the target it names.
 */
public class DeviceReadinessTest {

	@Test
	public void deviceStateConnectsAndCommandOpensTheDialog() throws Exception {
		List<Object> presentation = new ArrayList<>();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("com.alrarix.tools.ide.debug.ui", "targetPresentation")) //$NON-NLS-1$ //$NON-NLS-2$
			if ("com.alrarix.tools.ide.bbt.ui".equals(element.getContributor().getName())) { //$NON-NLS-1$
				presentation.add(element.createExecutableExtension("labelProvider")); //$NON-NLS-1$
				presentation.add(element.createExecutableExtension("hoverProvider")); //$NON-NLS-1$
			}
		assertTrue(presentation.get(0) instanceof DeviceStateManager.DeviceStateTargetLabelProvider);
		assertTrue(presentation.get(1) instanceof DeviceStateManager.Notifier);

		StandInTarget target = StandInTarget.start();
		String deployPort = System.setProperty("com.alrarix.bbt.deploy.port", Integer.toString(target.port)); //$NON-NLS-1$
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("device2"); //$NON-NLS-1$
		File key = new File(Files.createTempDirectory("keys").toFile(), "id_rsa.pub"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			// every new device target connects at once to qconn's port 8000 of its host, where any
			// program of this machine may listen: its qconn port is one where nothing listens, set in
			// the same workspace operation, so the connection the registry makes never sees 8000
			int closed;
			try (ServerSocket free = new ServerSocket(0)) {
				closed = free.getLocalPort();
			}
			ResourcesPlugin.getWorkspace().run(monitor -> BBTTargetUIUtil.createTarget("device2", target.host, "secret", //$NON-NLS-1$ //$NON-NLS-2$
					device -> ((BBTTargetDescriptor) device).setQconnPort(closed), monitor), ResourcesPlugin.getWorkspace().getRoot(), 0,
					new NullProgressMonitor());
			ITargetRegistry registry = TargetCorePlugin.getDefault().getTargetRegistry();
			assertTrue(UiSupport.waitFor(() -> registry.getConnectionByName("device2") != null, 20000)); //$NON-NLS-1$
			ITargetConnection connection = registry.getConnectionByName("device2"); //$NON-NLS-1$
			IDeviceState state = DeviceStateManager.getInstance().getDeviceState(connection);
			assertSame(state, DeviceStateManager.getInstance().getDeviceState(connection));

			ILaunchMode run = DebugPlugin.getDefault().getLaunchManager().getLaunchMode("run"); //$NON-NLS-1$
			assertTrue(state.getConnectionState().isNotConnected());
			assertEquals(DeviceStatusType.CONNECTION, state.getErrorList(run).get(0));
			assertFalse(state.canLaunch(run));

			// the command finds the state of the target it names and shows it
			ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
			ParameterizedCommand command = ParameterizedCommand.generateCommand(
					commands.getCommand("com.alrarix.tools.ide.bbt.ui.commands.deviceProperties"), //$NON-NLS-1$
					Collections.singletonMap("name", "device2")); //$NON-NLS-1$ //$NON-NLS-2$
			List<Object> dialogs = new ArrayList<>();
			UiSupport.closingDialogs(() -> PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(command, null),
					dialogs::add);
			assertEquals(1, dialogs.size());
			assertTrue(dialogs.get(0) instanceof DevicePropertiesDialog);

			// connecting from the state: the deploy tool finds the device, the stored password
			// opens it and the target connects through qconn
			((BBTTargetConfiguration) connection.getTargetConfiguration()).getDescriptor().setQconnPort(target.port);
			BBTTargetPreferences.setSSHKeyPath(key.getPath());
			state.connect(target.host);
			assertTrue(UiSupport.waitFor(() -> state.getConnectionState().isOk() && state.getPasswordState().isOk(), 20000));
			assertTrue(connection.isConnected());
			assertFalse(state.getErrorList(run).contains(DeviceStatusType.CONNECTION));
			connection.disconnect(new NullProgressMonitor());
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

	@Test
	public void removedDeviceNoLongerFollowsThePreferences() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("device3"); //$NON-NLS-1$
		boolean ignore = BBTTargetPreferences.isIgnoreAPILevelMismatch();
		try {
			int closed;
			try (ServerSocket free = new ServerSocket(0)) {
				closed = free.getLocalPort();
			}
			ResourcesPlugin.getWorkspace().run(monitor -> BBTTargetUIUtil.createTarget("device3", "127.0.0.1", "secret", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					device -> ((BBTTargetDescriptor) device).setQconnPort(closed), monitor), ResourcesPlugin.getWorkspace().getRoot(), 0,
					new NullProgressMonitor());
			ITargetRegistry registry = TargetCorePlugin.getDefault().getTargetRegistry();
			assertTrue(UiSupport.waitFor(() -> registry.getConnectionByName("device3") != null, 20000)); //$NON-NLS-1$
			IDeviceState state = DeviceStateManager.getInstance().getDeviceState(registry.getConnectionByName("device3")); //$NON-NLS-1$
			project.delete(true, true, null);
			assertTrue(UiSupport.waitFor(() -> ((DeviceState) state).isDisposed(), 20000));
			PropertyState apiLevel = state.getAPILevelState();
			BBTTargetPreferences.setIgnoreAPILevelMismatch(!ignore);
			assertSame(apiLevel, state.getAPILevelState());
		} finally {
			BBTTargetPreferences.setIgnoreAPILevelMismatch(ignore);
			if (project.exists())
				project.delete(true, true, null);
		}
	}
}
