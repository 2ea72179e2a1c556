package com.alrarix.tools.ide.tests.bbtworkflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alrarix.tools.ide.bbt.debug.core.internal.BBTLaunchConfigurationDescriptor;
import com.alrarix.tools.ide.bbt.debug.ui.internal.launch.BBTLaunchShortcut;
import com.alrarix.tools.ide.bbt.internal.core.mbs.BuildStyle;
import com.alrarix.tools.ide.bbt.internal.core.mbs.Language;
import com.alrarix.tools.ide.bbt.internal.core.mbs.NewProjectDescriptor;
import com.alrarix.tools.ide.bbt.internal.core.mbs.ProjectTemplateRegistry;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.model.DeviceStateManager;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.model.IDeviceState;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.ui.DevicePropertiesDialog;
import com.alrarix.tools.ide.bbt.target.core.BBTTargetPreferences;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetConfiguration;
import com.alrarix.tools.ide.bbt.target.ui.internal.utils.BBTTargetUIUtil;
import com.alrarix.tools.ide.debug.core.ILaunchConfigurationDescriptor;
import com.alrarix.tools.ide.debug.core.LaunchToolBarManager;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetRegistry;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.utils.BasicSettings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Label;
import org.junit.Test;

/**
 * A device project is run from its Run As shortcut on the device target the
 * launch toolbar has for its launch configuration; with no device target the launch fails and
 * tells why. The launch asks the device readiness check first: a device that is not connected
 * shows its launch problems, and leaving them cancels the launch. On a connected device the
 * project is built, packaged into a BAR, installed and started there; the launch's process ends
 * with the application's exit code, or when the toolbar's Stop ends the application on the
 * device. The project is one of the device application template, run with the descriptor the
 * template gives it. A launch of a project without a descriptor fails with the reason.
 */
public class DeviceLaunchTest {

	private static final String DEPLOY_PORT = "com.alrarix.bbt.deploy.port"; //$NON-NLS-1$

	private static List<ILaunch> launches(ILaunchConfiguration configuration) {
		List<ILaunch> result = new ArrayList<>();
		for (ILaunch next : DebugPlugin.getDefault().getLaunchManager().getLaunches())
			if (configuration.equals(next.getLaunchConfiguration()))
				result.add(next);
		return result;
	}

	private static void launchFails(ILaunchConfiguration configuration, String reason) {
		try {
			configuration.launch(ILaunchManager.RUN_MODE, new NullProgressMonitor());
			fail(reason);
		} catch (CoreException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(reason));
		}
	}

	@Test
	public void deviceProjectRunsOnTheSelectedConnectedDevice() throws Exception {
		StandInTarget target = StandInTarget.start();
		String deployPort = System.setProperty(DEPLOY_PORT, Integer.toString(target.port));
		boolean ignoreApiLevel = BBTTargetPreferences.isIgnoreAPILevelMismatch();
		// A makefile C++ project of the device application template, with the template's
		// descriptor
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("bbtlaunch"); //$NON-NLS-1$
		NewProjectDescriptor model = new NewProjectDescriptor(ResourcesPlugin.getWorkspace(), new BasicSettings("bbtlaunch")); //$NON-NLS-1$
		model.setProjectName(project.getName());
		model.setTemplate(ProjectTemplateRegistry.INSTANCE.getTemplate("com.alrarix.tools.ide.bbt.core.app.empty")); //$NON-NLS-1$
		model.setLanguage(Language.CPP);
		model.setBuildStyle(BuildStyle.MAKEFILE);
		ResourcesPlugin.getWorkspace().run(model::createProject, null);
		IProject[] devices = { ResourcesPlugin.getWorkspace().getRoot().getProject("bbtlaunch.device"), //$NON-NLS-1$
				ResourcesPlugin.getWorkspace().getRoot().getProject("bbtlaunch.other") }; //$NON-NLS-1$
		ILaunchConfiguration configuration = null;
		try {
			project.getFile("main.cpp").setContents(new ByteArrayInputStream("int main() { return 7; }\n".getBytes(StandardCharsets.UTF_8)), true, false, null); //$NON-NLS-1$ //$NON-NLS-2$
			StructuredSelection selection = new StructuredSelection(project);
			BBTLaunchShortcut shortcut = new BBTLaunchShortcut();

			// the shortcut makes the project's configuration, which becomes the toolbar's active
			// one; with no device target the launch fails and tells why
			List<String> told = new ArrayList<>();
			UiSupport.closingDialogs(() -> {
				shortcut.launch(selection, ILaunchManager.RUN_MODE);
				return UiSupport.waitFor(() -> !told.isEmpty(), 30000);
			}, dialog -> UiSupport.find(dialog.getShell(), Label.class).forEach(l -> told.add(l.getText())));
			assertTrue(told.toString(), told.stream().anyMatch(t -> t.contains("No device target is selected"))); //$NON-NLS-1$
			LaunchToolBarManager toolbar = LaunchToolBarManager.getInstance();
			ILaunchConfigurationDescriptor descriptor = toolbar.getActiveLaunchConfiguration();
			assertTrue(String.valueOf(descriptor), descriptor instanceof BBTLaunchConfigurationDescriptor);
			assertEquals(project.getName(), ((BBTLaunchConfigurationDescriptor) descriptor).getProjectName());
			configuration = descriptor.getLaunchConfiguration();
			ILaunchConfiguration launched = configuration;

			// two devices: the launch takes one for the toolbar; a device that is not connected
			// shows the launch problems, closing them cancels the launch
			ITargetRegistry registry = TargetCorePlugin.getDefault().getTargetRegistry();
			for (IProject next : devices)
				BBTTargetUIUtil.createTarget(next.getName(), target.host, "secret", new NullProgressMonitor()); //$NON-NLS-1$
			assertTrue(UiSupport.waitFor(() -> registry.getConnectionByName(devices[0].getName()) != null && registry.getConnectionByName(devices[1].getName()) != null, 20000));
			ITargetConnection device = registry.getConnectionByName(devices[0].getName());
			ITargetConnection other = registry.getConnectionByName(devices[1].getName());
			assertTrue(descriptor.supportsTarget(device) && descriptor.supportsTarget(other));
			List<Object> shown = new ArrayList<>();
			UiSupport.closingDialogs(() -> {
				shortcut.launch(selection, ILaunchManager.RUN_MODE);
				return UiSupport.waitFor(() -> !shown.isEmpty(), 30000);
			}, dialog -> {
				shown.add(dialog);
				if (dialog instanceof DevicePropertiesDialog)
					((DevicePropertiesDialog) dialog).cancelDialog();
			});
			assertEquals(1, shown.size());
			assertTrue(String.valueOf(shown.get(0)), shown.get(0) instanceof DevicePropertiesDialog);
			assertNotNull(descriptor.getActiveLaunchTarget());
			assertTrue(UiSupport.waitFor(() -> launches(launched).isEmpty(), 10000));

			// the device chosen in the toolbar, connected: the launch installs and starts the project
			descriptor.setActiveLaunchTarget(device);
			toolbar.targetSelectionChanged(device);
			((BBTTargetConfiguration) device.getTargetConfiguration()).getDescriptor().setQconnPort(target.port);
			BBTTargetPreferences.setSSHKeyPath(new File(Files.createTempDirectory("keys").toFile(), "id_rsa.pub").getPath()); //$NON-NLS-1$ //$NON-NLS-2$
			// the stand-in device reports this machine's kernel release as its OS version
			BBTTargetPreferences.setIgnoreAPILevelMismatch(true);
			IDeviceState state = DeviceStateManager.getInstance().getDeviceState(device);
			state.connect(target.host);
			assertTrue(UiSupport.waitFor(() -> state.canLaunch(DebugPlugin.getDefault().getLaunchManager().getLaunchMode(ILaunchManager.RUN_MODE)), 30000));
			List<String> dialogs = UiSupport.closingDialogs(() -> {
				shortcut.launch(selection, ILaunchManager.RUN_MODE);
				return UiSupport.waitFor(() -> launches(launched).size() == 1 && launches(launched).get(0).isTerminated(), 90000);
			});
			assertTrue(dialogs.toString(), dialogs.isEmpty());
			ILaunch launch = launches(launched).get(0);
			assertEquals(1, launch.getProcesses().length);
			assertEquals(7, launch.getProcesses()[0].getExitValue());
			assertTrue(project.getFile("bbtlaunch.bar").exists()); //$NON-NLS-1$
			File[] installed = target.root.resolve("apps").toFile().listFiles((dir, name) -> name.startsWith("com.example.bbtlaunch.") && new File(dir, name + "/bbtlaunch").canExecute()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertNotNull(installed);
			assertEquals(1, installed.length);

			// the toolbar's Stop ends the application on the device
			project.getFile("main.cpp").setContents(new ByteArrayInputStream("#include <unistd.h>\nint main() { sleep(60); return 7; }\n".getBytes(StandardCharsets.UTF_8)), true, false, null); //$NON-NLS-1$ //$NON-NLS-2$
			UiSupport.sync(() -> {
				DebugUITools.launch(launched, ILaunchManager.RUN_MODE);
				return null;
			});
			assertTrue(UiSupport.waitFor(() -> launches(launched).stream().anyMatch(l -> l.getProcesses().length == 1 && !l.isTerminated()), 90000));
			ILaunch running = launches(launched).stream().filter(l -> !l.isTerminated()).findFirst().get();
			toolbar.stop();
			assertTrue(UiSupport.waitFor(running::isTerminated, 20000));
			assertFalse(running.getProcesses()[0].getExitValue() == 7);

			// a project without a descriptor
			project.getFile("bar-descriptor.xml").delete(true, null); //$NON-NLS-1$
			launchFails(configuration, "has no application descriptor"); //$NON-NLS-1$
			assertFalse(launches(launched).stream().anyMatch(l -> !l.isTerminated()));
			device.disconnect(new NullProgressMonitor());
		} finally {
			BBTTargetPreferences.setIgnoreAPILevelMismatch(ignoreApiLevel);
			BBTTargetPreferences.setSSHKeyPath(null);
			if (deployPort == null)
				System.clearProperty(DEPLOY_PORT);
			else
				System.setProperty(DEPLOY_PORT, deployPort);
			if (configuration != null) {
				for (ILaunch next : launches(configuration))
					DebugPlugin.getDefault().getLaunchManager().removeLaunch(next);
				configuration.delete();
			}
			UiSupport.deleteDeviceProject(project);
			for (IProject next : devices)
				if (next.exists())
					next.delete(true, true, null);
			target.stop();
		}
	}
}
