/*
 * Drives the QDE launch UI through its real widgets and the debug launch manager, then checks what
 * they leave behind: saved preferences, launch configurations made or removed, and the tabs each
 * dialog shows. Configurations come from config, which ties each to the current project when one
 * is set and records it in configs. tearDown deletes every recorded configuration still present
 * and then the project, so a failed assertion still leaves the workspace clean. Widget work runs
 * on the display thread through UiSupport.sync, or through UiSupport.closingDialogs, whose
 * callback is handed the dialogs the action opens.
 */
package com.alrarix.tools.ide.tests.qdeaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.internal.ui.launch.QConnOpenDialogShortcut;
import com.alrarix.tools.ide.qde.internal.ui.launch.QDEToolsTab;
import com.alrarix.tools.ide.qde.internal.ui.launch.QNXMainTab;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.After;
import org.junit.Test;

/**
 * Launch configurations of the QDE UI. With "Always" picked on the Build
 * preference page, deleting a project deletes its launch configurations. The "C/C++
 * Target Application..." shortcut on a binary opens the launch dialog on a new configuration of it.
 * The attach configuration shows the attach tab group. The Tools tab adds
 * the tool tabs picked in its selection dialog and writes the active tools.
 */
public class QdeLaunchUiTest {

	/**
	 * Type id used both to create configurations and to list the existing ones of that type.
	 */
	private static final String QDE_LAUNCH = "com.alrarix.tools.ide.qde.ui.QDELaunch"; //$NON-NLS-1$

	/**
	 * When set, config writes this project's name into each new configuration; tearDown deletes it
	 * if it still exists.
	 */
	private IProject project;
	/**
	 * Holds saved configurations and one working copy; anything a test makes is added here so
	 * tearDown can remove it.
	 */
	private final List<ILaunchConfiguration> configs = new ArrayList<>();

	@After
	public void tearDown() throws Exception {
		// A configuration may already be gone, for example removed along with its deleted project,
		// so only existing ones are deleted.
		for (ILaunchConfiguration c : configs)
			if (c.exists())
				c.delete();
		if (project != null && project.exists())
			project.delete(true, true, null);
	}

	/**
	 * Fires a Selection event on the first button below root whose text equals label exactly;
	 * Optional.get throws NoSuchElementException when there is no such button.
	 */
	private static void press(Composite root, String label) {
		UiSupport.find(root, Button.class).stream().filter(b -> b.getText().equals(label)).findFirst().get()
				.notifyListeners(SWT.Selection, null);
	}

	private ILaunchConfiguration config(String type, String name) throws Exception {
		ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(type).newInstance(null, name);
		// Without a project, the configuration is saved with no project attribute.
		if (project != null)
			wc.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", project.getName()); //$NON-NLS-1$
		// Registered right after saving, before any assertion, so a later failure still gets it
		// cleaned up.
		ILaunchConfiguration config = wc.doSave();
		configs.add(config);
		return config;
	}

	@Test
	public void launchConfigurationsOfDeletedProjectsGoWhenThePreferenceSaysAlways() throws Exception {
		Preferences pref = QdeCorePlugin.getDefault().getPluginPreferences();
		try {
			UiSupport.sync(() -> {
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						"com.alrarix.tools.ide.qde.ui.GeneralPreferencesPage", null, null); //$NON-NLS-1$
				// With blocking off, open returns at once, so the same runnable can go on to drive
				// the dialog's widgets.
				dialog.setBlockOnOpen(false);
				dialog.open();
				Group group = UiSupport.find(dialog.getShell(), Group.class).stream()
						.filter(g -> g.getText().equals("Remove the launch configurations of deleted projects")).findFirst().get(); //$NON-NLS-1$
				Button always = UiSupport.find(group, Button.class).stream().filter(b -> b.getText().equals("Always")).findFirst().get(); //$NON-NLS-1$
				// setSelection sends no events, so the group's radio buttons are set by hand:
				// Always on, the others off. The Selection notification then lets the page read
				// the new choice.
				for (Button b : UiSupport.find(group, Button.class))
					b.setSelection(b == always);
				always.notifyListeners(SWT.Selection, null);
				press(dialog.getShell(), "Apply and Close"); //$NON-NLS-1$
				return null;
			});
			// Always must mean removing without asking: the remove flag is on and the prompt flag
			// is off.
			assertTrue(pref.getBoolean("remove_launch_configs")); //$NON-NLS-1$
			assertFalse(pref.getBoolean("prompt_for_remove_launch_configs")); //$NON-NLS-1$

			project = UiSupport.project("qdeRemoved"); //$NON-NLS-1$
			ILaunchConfiguration mine = config(QDE_LAUNCH, "qdeRemovedLaunch"); //$NON-NLS-1$
			// The project is kept here and the field cleared, so the second configuration is saved
			// with no project and must survive the deletion.
			IProject keep = project;
			project = null;
			ILaunchConfiguration other = config(QDE_LAUNCH, "qdeOtherLaunch"); //$NON-NLS-1$
			UiSupport.sync(() -> {
				keep.delete(true, true, null);
				return null;
			});
			// The removal is polled for up to 10 seconds, since it may happen after delete
			// returns.
			assertTrue(UiSupport.waitFor(() -> !mine.exists(), 10000));
			assertTrue(other.exists());
		} finally {
			// Restores and saves the defaults, so the Always choice does not carry over into other
			// tests.
			pref.setToDefault("remove_launch_configs"); //$NON-NLS-1$
			pref.setToDefault("prompt_for_remove_launch_configs"); //$NON-NLS-1$
			QdeCorePlugin.getDefault().savePluginPreferences();
		}
	}

	@Test
	public void openDialogShortcutOpensTheLaunchDialogOnTheBinary() throws Exception {
		project = UiSupport.project("qdeShortcut"); //$NON-NLS-1$
		CProjectNature.addCNature(project, null);
		File dir = project.getLocation().toFile();
		Files.writeString(new File(dir, "hello.c").toPath(), "int main(void) { return 0; }\n"); //$NON-NLS-1$ //$NON-NLS-2$
		// Needs gcc on the PATH; it builds the binary hello in the project folder and must exit
		// with 0.
		assertEquals(0, new ProcessBuilder("gcc", "-g", "-o", "hello", "hello.c").directory(dir).start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		// Refreshes so the workspace knows the new binary before it is selected.
		project.refreshLocal(IProject.DEPTH_INFINITE, null);
		ILaunchConfigurationType type = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(QDE_LAUNCH);
		// Snapshot of the existing configurations; the difference taken afterwards is what the
		// shortcut created.
		List<ILaunchConfiguration> before = Arrays.asList(DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations(type));
		List<String> tabs = new ArrayList<>();
		List<String> titles = UiSupport.closingDialogs(() -> {
			new QConnOpenDialogShortcut().launch(new StructuredSelection(project.getFile("hello")), "run"); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}, dialog -> {
			if (dialog instanceof ILaunchConfigurationDialog)
				for (ILaunchConfigurationTab tab : ((ILaunchConfigurationDialog) dialog).getTabs())
					tabs.add(tab.getName());
		});
		// Exactly one dialog, the launch dialog, is expected to open.
		assertEquals("[Run Configurations]", titles.toString()); //$NON-NLS-1$
		List<ILaunchConfiguration> made = new ArrayList<>(Arrays.asList(DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations(type)));
		made.removeAll(before);
		// Added before the size check so tearDown removes them even when more than one was made.
		configs.addAll(made);
		assertEquals(1, made.size());
		assertEquals("hello", made.get(0).getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(tabs.toString(), tabs.contains("Tools")); //$NON-NLS-1$
	}

	@Test
	public void attachConfigurationShowsTheAttachTabs() throws Exception {
		ILaunchConfiguration attach = config("com.alrarix.tools.ide.qde.ui.QDEAttachLaunch", "qdeAttach"); //$NON-NLS-1$ //$NON-NLS-2$
		List<String> tabs = new ArrayList<>();
		UiSupport.closingDialogs(() -> DebugUITools.openLaunchConfigurationDialogOnGroup(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				new StructuredSelection(attach), "org.eclipse.debug.ui.launchGroup.debug"), //$NON-NLS-1$
				dialog -> {
					if (dialog instanceof ILaunchConfigurationDialog)
						for (ILaunchConfigurationTab tab : ((ILaunchConfigurationDialog) dialog).getTabs())
							tabs.add(tab.getClass().getSimpleName());
				});
		// The attach group's tabs, by class name and in this exact order.
		assertEquals("[QNXMainTab, QNXDebuggerTab, SourceLookupTab, CommonTab, QDEToolsTab]", tabs.toString()); //$NON-NLS-1$
	}

	@Test
	public void toolsTabAddsTheToolTabsPicked() throws Exception {
		ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(QDE_LAUNCH)
				.newInstance(null, "qdeTools"); //$NON-NLS-1$
		// Slot 0 counts the tools the selection dialog offers and the test checks; slot 1 counts
		// the tool tabs afterwards. An array lets both lambdas write to them.
		int[] offered = new int[2];
		configs.add(wc); // a tool tab saves it
		UiSupport.closingDialogs(() -> {
			Shell shell = new Shell();
			try {
				QDEToolsTab tab = new QDEToolsTab();
				tab.createControl(shell);
				// Defaults are written into the copy first, so initializeFrom reads a complete
				// configuration.
				tab.setDefaults(wc);
				tab.initializeFrom(wc);
				press(shell, "Add/Delete Tool..."); //$NON-NLS-1$
				// Applying writes the active tools and their delegates into wc.
				tab.performApply(wc);
				offered[1] = tab.getToolTabExtensions().size();
				return null;
			} finally {
				shell.dispose();
			}
		}, dialog -> {
			Table table = UiSupport.find(dialog.getShell(), Table.class).get(0);
			// Every offered tool is checked, so all of them should come back as tabs and as
			// attributes.
			for (TableItem item : table.getItems())
				item.setChecked(true);
			offered[0] = table.getItemCount();
			press(dialog.getShell(), "OK"); //$NON-NLS-1$
		});
		List<?> tools = wc.getAttribute(IQDELaunchConfigurationConstants.ATTR_ACTIVE_TOOLS, new ArrayList<>());
		// More than one tool has to be offered, so a count of one cannot pass by chance.
		assertTrue(offered[0] > 1);
		assertEquals(offered[0], offered[1]);
		assertEquals(offered[0], tools.size());
		assertEquals(offered[0], wc.getAttribute(IQDELaunchConfigurationConstants.ATTR_ACTIVE_TOOL_DELEGATES, new ArrayList<>()).size());
		assertTrue(tools.toString(), tools.contains("com.alrarix.tools.ide.mudflap.ui.launch.MudflapLaunchTab")); //$NON-NLS-1$
	}

	@Test
	public void mainTabShowsThePtySettingOfTheNextConfigurationOfTheSameProgram() throws Exception {
		ILaunchConfigurationWorkingCopy wc = config(QDE_LAUNCH, "qdeNoPty").getWorkingCopy(); //$NON-NLS-1$
		// qdeNoPty is given the value dontusethepty; qdePty keeps whatever config saved.
		wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_USE_PTY, "dontusethepty"); //$NON-NLS-1$
		ILaunchConfiguration noPty = wc.doSave();
		ILaunchConfiguration pty = config(QDE_LAUNCH, "qdePty"); //$NON-NLS-1$
		assertTrue(UiSupport.sync(() -> {
			Shell shell = new Shell();
			QNXMainTab tab = new QNXMainTab(128);
			try {
				tab.createControl(shell);
				// The same tab is filled from qdeNoPty and then from qdePty, and the checkbox must
				// follow the second one. This proves the earlier setting does not stick.
				tab.initializeFrom(noPty);
				tab.initializeFrom(pty);
				return UiSupport.find(shell, Button.class).stream().filter(b -> b.getText().equals("Use a terminal emulator (pty)")).findFirst().get().getSelection(); //$NON-NLS-1$
			} finally {
				// The tab is disposed before its parent shell.
				tab.dispose();
				shell.dispose();
			}
		}));
	}
}
