/*
 * Each test first turns a new make project into a QCC-based one with a converter, then opens the
 * project's C/C++ Build Settings property page through open() inside UiSupport.sync so the widgets
 * are reached on the UI thread. Controls are found by type or by their label, driven by firing SWT
 * events, and the dialog is closed in a finally block before the result leaves the runnable. The
 * first test then reads the build information again, and the project is deleted at the end
 * whatever the outcome.
 */
package com.alrarix.tools.ide.tests.managedbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.qde.managedbuilder.converters.QCCRegMakeConverter;
import com.alrarix.tools.ide.qde.managedbuilder.converters.QCCUpgradeSimpleMakeProject;
import com.alrarix.tools.ide.tests.UiSupport;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.make.core.MakeBuilder;
import org.eclipse.cdt.make.core.MakeProjectNature;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/**
 * The Target Settings tab (MakeSettingsTab) of the C/C++ Build Settings property page of a
 * project on the QCC tool chain shows the target options category alone; a target CPU chosen there
 * is set on the project's configuration and kept in its settings when the page is applied. The tab
 * is not offered for a managed project on another tool chain (here one of the project types), where
 * the page has the Tool Settings tab alone.
 */
public class MakeSettingsTabTest {

	/**
	 * Page id preselected by open(), so the dialog shows the build settings page directly.
	 */
	private static final String PAGE = "org.eclipse.cdt.managedbuilder.ui.properties.Page_BuildSettings"; //$NON-NLS-1$

	/**
	 * Non-blocking so that open() returns with the dialog showing and the caller can inspect its
	 * widgets in the same UI runnable; the caller must close it.
	 */
	private static PreferenceDialog open(IProject project) {
		PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(), project, PAGE, null,
				null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/**
	 * Tab labels in order, formatted as for example "[Target Settings, Tool Settings]", so a whole
	 * tab list can be compared with one string.
	 */
	private static String tabs(TabFolder folder) {
		return Arrays.toString(Arrays.stream(folder.getItems()).map(item -> item.getText()).toArray());
	}

	@Test
	public void targetCpuIsAppliedFromTheTab() throws Exception {
		IProject project = UiSupport.project("qccTargetTab", MakeBuilder.BUILDER_ID); //$NON-NLS-1$
		try {
			MakeProjectNature.addNature(project, null);
			new QCCUpgradeSimpleMakeProject().convertProject(project, new NullProgressMonitor());
			IOption before = ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration().getToolChain()
					.getOptionBySuperClassId("com.alrarix.qcc.option.gen.cpu"); //$NON-NLS-1$
			// Read before the dialog opens, so the combo's initial text and the final choice can
			// both be checked against it.
			String was = before.getEnumName(before.getSelectedEnum());
			String chosen = UiSupport.sync(() -> {
				PreferenceDialog dialog = open(project);
				try {
					TabFolder folder = UiSupport.find(dialog.getShell(), TabFolder.class).get(0);
					assertEquals("[Target Settings, Tool Settings]", tabs(folder)); //$NON-NLS-1$
					Table categories = UiSupport.find(folder, Table.class).get(0);
					assertEquals(1, categories.getItemCount());
					assertEquals("Target", categories.getItem(0).getText()); //$NON-NLS-1$
					// The CPU combo is taken as the sibling right after the "Target CPU:" label;
					// if no such label is found, cpu stays null and the test fails at the next
					// assertion.
					Combo cpu = null;
					for (Label label : UiSupport.find(folder, Label.class))
						if ("Target CPU:".equals(label.getText())) { //$NON-NLS-1$
							List<Control> siblings = Arrays.asList(label.getParent().getChildren());
							cpu = (Combo) siblings.get(siblings.indexOf(label) + 1);
						}
					assertEquals(was, cpu.getText());
					assertTrue(Arrays.toString(cpu.getItems()), cpu.getItemCount() > 1);
					// Picks index 1 when the current one is 0 and 0 otherwise, so the choice
					// always differs (selection 3 becomes 0); this needs the two or more items
					// checked above.
					cpu.select(cpu.getSelectionIndex() == 0 ? 1 : 0);
					// A programmatic select() fires no Selection event in SWT, so the listeners
					// are notified by hand for the tab to record the choice.
					cpu.notifyListeners(SWT.Selection, null);
					String text = cpu.getText();
					// "&" is removed because it marks the button's mnemonic in its text.
					UiSupport.find(dialog.getShell(), Button.class).stream().filter(b -> b.getText().replace("&", "").equals("Apply and Close")).findFirst() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							.get().notifyListeners(SWT.Selection, null);
					return text;
				} finally {
					dialog.close();
				}
			});
			assertNotEquals(was, chosen);
			// Fetched again after Apply and Close so the value comes from the stored
			// configuration, not from the page.
			IOption cpu = ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration().getToolChain()
					.getOptionBySuperClassId("com.alrarix.qcc.option.gen.cpu"); //$NON-NLS-1$
			assertEquals(chosen, cpu.getEnumName(cpu.getSelectedEnum()));
			// The enum id must also appear in the .cproject file on disk, showing the choice was
			// saved and not only held in memory.
			assertTrue(Files.readString(project.getFile(".cproject").getLocation().toFile().toPath()).contains(cpu.getSelectedEnum())); //$NON-NLS-1$
		} finally {
			project.delete(true, true, null);
		}
	}

	@Test
	public void tabIsNotOfferedOnOtherToolChains() throws Exception {
		IProject project = UiSupport.project("qccExeTargetTab", MakeBuilder.BUILDER_ID); //$NON-NLS-1$
		try {
			MakeProjectNature.addNature(project, null);
			// This converter makes a managed project of a project type rather than the QCC
			// makefile form, which is the case where the tab is withheld.
			new QCCRegMakeConverter().convertProject(project, new NullProgressMonitor());
			assertEquals("[Tool Settings]", UiSupport.sync(() -> { //$NON-NLS-1$
				PreferenceDialog dialog = open(project);
				try {
					return tabs(UiSupport.find(dialog.getShell(), TabFolder.class).get(0));
				} finally {
					dialog.close();
				}
			}));
		} finally {
			project.delete(true, true, null);
		}
	}
}
