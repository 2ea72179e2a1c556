package com.alrarix.tools.ide.tests.debugui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.debug.core.ILaunchConfigurationDescriptor;
import com.alrarix.tools.ide.debug.core.LaunchToolBarManager;
import com.alrarix.tools.ide.debug.ui.internal.LaunchToolBar;
import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.internal.ui.launch.QNXMainTab;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetRegistry;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.ITargetModel;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationPresentationManager;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.ILaunchConfigurationTabGroup;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.model.application.ui.menu.MToolControl;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The launch tool bar in the top trim shows the launch configurations and the
 * target of the active one; choosing a configuration makes it the manager's active one, on the
 * local machine: of the registry's targets (a qconn target is defined too) it is the one such a
 * configuration runs on.
 * A configuration made in the launch dialog joins the list once its Main tab names its
 * project; until then it is not made the active one.
 * The active configuration deleted before the manager hears of it leaves the tool bar's refresh quiet.
 * A configuration picked on the bar stays active across its launches through the
 * target application launcher (each saves and deletes a private copy "qdelaunch"); the bar never
 * makes active, nor launches, a configuration it does not list.
 */
public class LaunchToolBarTest {

	private static final String TARGET_APP = "com.alrarix.tools.ide.qde.ui.QDELaunch"; //$NON-NLS-1$

	private static ILaunchConfiguration config(IProject project, String name) throws Exception {
		ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("org.eclipse.debug.core.groups.GroupLaunchConfigurationType").newInstance(null, name); //$NON-NLS-1$
		wc.setMappedResources(new IResource[] { project });
		wc.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", project.getName()); //$NON-NLS-1$
		return wc.doSave();
	}

	private static List<Combo> combos(LaunchToolBar toolBar) {
		return UiSupport.find(toolBar.getActiveTargetControl().getParent(), Combo.class);
	}

	@Test
	public void toolBarShowsAndSelectsTheLaunchConfigurations() throws Exception {
		Object rendered = null;
		MApplication application = PlatformUI.getWorkbench().getService(MApplication.class);
		for (MWindow window : application.getChildren())
			if ("IDEWindow".equals(window.getElementId())) //$NON-NLS-1$
				rendered = ((MToolControl) ((MTrimmedWindow) window).getTrimBars().get(0).getChildren().get(0)).getObject();
		LaunchToolBar toolBar = LaunchToolBar.getInstance();
		assertSame(toolBar, rendered);

		LaunchToolBarManager manager = LaunchToolBarManager.getInstance();
		ITargetRegistry registry = TargetCorePlugin.getDefault().getTargetRegistry();
		StandInTarget stand = StandInTarget.start();
		IProject project = UiSupport.project("launchToolBarUi"); //$NON-NLS-1$
		ILaunchConfiguration first = config(project, "toolBarFirst"); //$NON-NLS-1$
		ILaunchConfiguration second = config(project, "toolBarSecond"); //$NON-NLS-1$
		try {
			stand.newTargetProject();
			ITargetConnection local = registry.getConnectionByName("Local Machine"); //$NON-NLS-1$
			assertTrue(local.isConnected());
			// the registry lists the models of its targets; the local machine has none
			assertNull(registry.getTargetModelByName(local.getName()));
			assertTrue(Arrays.stream(registry.getTargetModels()).map(ITargetModel::getName).collect(Collectors.toList()).contains(stand.host));

			assertTrue(UiSupport.waitFor(() -> manager.getLaunchConfiguration(second.getName()) != null, 5000));
			ILaunchConfigurationDescriptor firstDescriptor = manager.getLaunchConfiguration(first.getName());
			// the targets the tool bar's menu offers the configuration: the local machine only
			assertEquals(Arrays.asList(local), Arrays.stream(registry.getTargets()).filter(firstDescriptor::supportsTarget).collect(Collectors.toList()));
			UiSupport.sync(() -> {
				CLabel target = (CLabel) toolBar.getActiveTargetControl();
				List<Combo> combos = combos(toolBar);
				Combo configs = combos.get(1);
				assertTrue(UiSupport.waitFor(() -> Arrays.asList(configs.getItems()).contains(second.getName()), 5000));
				configs.select(configs.indexOf(first.getName()));
				configs.notifyListeners(SWT.Selection, null);
				assertSame(firstDescriptor, manager.getActiveLaunchConfiguration());
				// the modes of the chosen configuration, one of them selected
				assertTrue(UiSupport.waitFor(() -> combos.get(0).getItemCount() > 0, 5000));
				// (the mode chosen last on the bar stays selected while the configuration offers it)
				assertTrue(Arrays.asList(combos.get(0).getItems()).contains(firstDescriptor.getActiveLaunchMode().getLabel().replace("&", ""))); //$NON-NLS-1$ //$NON-NLS-2$
				assertTrue(Arrays.asList(combos.get(0).getItems()).contains(combos.get(0).getText()));
				assertTrue(UiSupport.waitFor(() -> "Local Machine".equals(target.getText()), 5000)); //$NON-NLS-1$
				assertSame(local, firstDescriptor.getActiveLaunchTarget());
				return null;
			});
		} finally {
			manager.setActiveLaunchConfiguration(null);
			first.delete();
			second.delete();
			project.delete(true, true, null);
			IProject targetProject = ResourcesPlugin.getWorkspace().getRoot().getProject(stand.host);
			if (targetProject.exists())
				targetProject.delete(IResource.ALWAYS_DELETE_PROJECT_CONTENT | IResource.FORCE, null);
			stand.stop();
		}
	}

	/**
	 * As the launch dialog does: New saves the configuration with its tabs' defaults (no project),
	 * the Main tab then names the project and Apply saves it again.
	 */
	@Test
	public void aConfigurationMadeInTheLaunchDialogJoinsTheListWithItsProject() throws Exception {
		LaunchToolBarManager manager = LaunchToolBarManager.getInstance();
		LaunchToolBar toolBar = LaunchToolBar.getInstance();
		IProject shown = UiSupport.project("launchToolBarShown"); //$NON-NLS-1$
		IProject project = UiSupport.project("launchToolBarDialog"); //$NON-NLS-1$
		org.eclipse.cdt.core.CProjectNature.addCNature(project, null);
		ILaunchConfiguration active = config(shown, "toolBarShown"); //$NON-NLS-1$
		ILaunchConfiguration made = null;
		try {
			assertTrue(UiSupport.waitFor(() -> manager.getLaunchConfiguration(active.getName()) != null, 5000));
			manager.setActiveLaunchConfiguration(manager.getLaunchConfiguration(active.getName()));
			ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(TARGET_APP)
					.newInstance(null, "toolBarDialog"); //$NON-NLS-1$
			ILaunchConfigurationTabGroup group = LaunchConfigurationPresentationManager.getDefault().getTabGroup(wc, "run"); //$NON-NLS-1$
			group.createTabs(null, "run"); //$NON-NLS-1$
			group.setDefaults(wc);
			group.dispose();
			ILaunchConfiguration saved = made = wc.doSave();
			assertTrue(UiSupport.waitFor(() -> manager.getLaunchConfiguration(saved.getName()) != null, 5000));
			// without a project it is left out of the list and does not take the place of the active one
			assertSame(manager.getLaunchConfiguration(active.getName()), manager.getActiveLaunchConfiguration());
			UiSupport.sync(() -> {
				UiSupport.processEvents();
				assertFalse(Arrays.asList(combos(toolBar).get(1).getItems()).contains(saved.getName()));
				assertEquals(active.getName(), combos(toolBar).get(1).getText());

				Shell shell = new Shell();
				ILaunchConfigurationTab main = new QNXMainTab(128);
				try {
					main.createControl(shell);
					main.initializeFrom(saved);
					UiSupport.find(main.getControl(), Text.class).get(0).setText(project.getName());
					ILaunchConfigurationWorkingCopy apply = saved.getWorkingCopy();
					main.performApply(apply);
					apply.doSave();
				} finally {
					main.dispose();
					shell.dispose();
				}
				assertEquals(Arrays.asList(project), Arrays.asList(saved.getMappedResources()));
				assertTrue(UiSupport.waitFor(() -> Arrays.asList(combos(toolBar).get(1).getItems()).contains(saved.getName()), 5000));
				return null;
			});
		} finally {
			manager.setActiveLaunchConfiguration(null);
			active.delete();
			if (made != null)
				made.delete();
			shown.delete(true, true, null);
			project.delete(true, true, null);
		}
	}

	@Test
	public void anActiveConfigurationDeletedMeanwhileLogsNothing() throws Exception {
		LaunchToolBarManager manager = LaunchToolBarManager.getInstance();
		IProject project = UiSupport.project("launchToolBarGone"); //$NON-NLS-1$
		ILaunchConfiguration gone = config(project, "toolBarGone"); //$NON-NLS-1$
		List<IStatus> logged = new CopyOnWriteArrayList<>();
		ILogListener log = (status, plugin) -> logged.add(status);
		ILaunchConfigurationDescriptor descriptor = null;
		try {
			assertTrue(UiSupport.waitFor(() -> manager.getLaunchConfiguration(gone.getName()) != null, 5000));
			descriptor = manager.getLaunchConfiguration(gone.getName());
			manager.setActiveLaunchConfiguration(descriptor);
			// deleted before the manager hears of it, as a launch deletes its copy while the tool bar refreshes
			manager.setIgnoreLaunchConfigEvents(true);
			gone.delete();
			manager.setIgnoreLaunchConfigEvents(false);
			Platform.addLogListener(log);
			manager.configSelectionChanged(descriptor);
			UiSupport.sync(() -> {
				UiSupport.processEvents();
				return null;
			});
			assertTrue(logged.toString(), logged.stream().noneMatch(status -> status.toString().contains(gone.getName())));
		} finally {
			Platform.removeLogListener(log);
			if (descriptor != null)
				manager.removeLaunchConfiguration(descriptor);
			manager.setActiveLaunchConfiguration(null);
			project.delete(true, true, null);
		}
	}

	@Test
	public void aPickedConfigurationStaysActiveAcrossLaunches() throws Exception {
		LaunchToolBarManager manager = LaunchToolBarManager.getInstance();
		LaunchToolBar toolBar = LaunchToolBar.getInstance();
		ILaunchManager launches = DebugPlugin.getDefault().getLaunchManager();
		StandInTarget stand = StandInTarget.start();
		IProject project = UiSupport.project("launchToolBarKeep"); //$NON-NLS-1$
		List<ILaunchConfiguration> made = new ArrayList<>();
		try {
			Files.createDirectories(stand.root.resolve("tmp")); //$NON-NLS-1$
			stand.newTargetProject();
			stand.connect();
			File source = project.getLocation().append("keep.c").toFile(); //$NON-NLS-1$
			Files.writeString(source.toPath(), "int main(void) { return 0; }\n"); //$NON-NLS-1$
			assertEquals(0, new ProcessBuilder("gcc", "-o", project.getLocation().append("keep").toOSString(), source.getPath()).inheritIO().start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
			// three the bar lists, and one saved with no project that it does not
			for (String name : new String[] { "toolBarKeepA", "toolBarKeepB", "toolBarKeepC", "toolBarNoProject" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				ILaunchConfigurationWorkingCopy wc = launches.getLaunchConfigurationType(TARGET_APP).newInstance(null, name);
				if (made.size() < 3) {
					wc.setMappedResources(new IResource[] { project });
					wc.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", project.getName()); //$NON-NLS-1$
				}
				wc.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "keep"); //$NON-NLS-1$ //$NON-NLS-2$
				wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, stand.host);
				wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_DO_UPLOAD, true);
				wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_DIR_UPLOAD, "/tmp"); //$NON-NLS-1$
				wc.setAttribute("org.eclipse.cdt.launch.DEBUGGER_ID", "com.alrarix.tools.ide.qde.debug.core.CDebugger"); //$NON-NLS-1$ //$NON-NLS-2$
				made.add(wc.doSave());
			}
			manager.modeSelectionChanged(launches.getLaunchMode(ILaunchManager.RUN_MODE));
			List<String> dialogs = UiSupport.closingDialogs(() -> {
				Combo configs = combos(toolBar).get(1);
				for (ILaunchConfiguration picked : made.subList(0, 3)) {
					assertTrue(UiSupport.waitFor(() -> Arrays.asList(configs.getItems()).contains(picked.getName()), 5000));
					configs.select(configs.indexOf(picked.getName()));
					configs.notifyListeners(SWT.Selection, null);
					// the launch button, as the user presses it; the launch ends once its copy is saved and deleted
					UiSupport.find(configs.getParent(), ToolBar.class).get(0).getItem(0).notifyListeners(SWT.Selection, null);
					assertTrue(UiSupport.waitFor(() -> Arrays.stream(launches.getLaunches()).anyMatch(l -> picked.equals(l.getLaunchConfiguration()))
							&& Arrays.stream(Job.getJobManager().find(null)).noneMatch(job -> job.getName().equals("Launching " + picked.getName())), 30000)); //$NON-NLS-1$
					UiSupport.processEvents();
					assertSame(manager.getLaunchConfiguration(picked.getName()), manager.getActiveLaunchConfiguration());
					assertEquals(picked.getName(), configs.getText());
				}
				return null;
			});
			assertEquals("[]", dialogs.toString()); //$NON-NLS-1$
			// the active one deleted: one the bar lists takes its place
			made.get(2).delete();
			assertTrue(UiSupport.waitFor(() -> manager.getLaunchConfiguration(made.get(2).getName()) == null, 5000));
			assertTrue(Arrays.asList(manager.getLaunchConfigurations()).contains(manager.getActiveLaunchConfiguration()));
		} finally {
			manager.setActiveLaunchConfiguration(null);
			for (ILaunch launch : launches.getLaunches())
				if (made.contains(launch.getLaunchConfiguration()))
					launches.removeLaunch(launch);
			for (ILaunchConfiguration config : made)
				if (config.exists())
					config.delete();
			project.delete(true, true, null);
			ResourcesPlugin.getWorkspace().getRoot().getProject(stand.host).delete(IResource.ALWAYS_DELETE_PROJECT_CONTENT | IResource.FORCE, null);
			stand.stop();
		}
	}
}
