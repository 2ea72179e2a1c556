package com.alrarix.tools.ide.tests.optionlinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.bbt.core.BBTProjectNature;
import com.alrarix.tools.ide.bbt.core.libraries.LibraryDependencyManager;
import com.alrarix.tools.ide.bbt.core.libraries.LibraryDescriptor;
import com.alrarix.tools.ide.bbt.internal.core.mbs.MBSUtil;
import com.alrarix.tools.ide.bbt.internal.ui.wizards.AddLibraryWizard;
import com.alrarix.tools.ide.qde.managedbuilder.core.OptionHyperlinkRegistry;
import com.alrarix.tools.ide.qde.managedbuilder.core.OptionHyperlinkRegistry.IApplyChangesPolicy;
import com.alrarix.tools.ide.qde.managedbuilder.core.OptionHyperlinkRegistry.IApplyChangesPolicy.ProjectChangeSummary;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.ide.tests.bbtreport.AddLibraryWizardTest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.After;
import org.junit.Test;

/**
 * The QCC linker's Add Library option is a link (the option hyperlink field editor) in the
 * Tool Settings of a project's C/C++ Build Settings, shown where a provider contributed to the option
 * hyperlink registry answers for its link target: the device plug-in's Add Library provider does for a
 * managed device project, and the link opens the Add Library wizard on the project; its apply-changes
 * policy carries the wizard's library settings. A managed project that is no device project has no
 * link (no action, the policy approves every change), and neither has a target no provider is
 * contributed for.
 */
public class OptionLinksTest {

	private static final String TARGET = "com.alrarix.tools.ide.bbt.ui.commands.addLibrary"; //$NON-NLS-1$

	private static final String STORAGE = "com.alrarix.tools.ide.qde.managedbuilder.core"; //$NON-NLS-1$

	private final List<IProject> projects = new ArrayList<>();

	@After
	public void tearDown() throws Exception {
		for (IProject project : projects)
			project.delete(true, true, null);
	}

	@Test
	public void deviceProjectLinkOpensAddLibrary() throws Exception {
		IConfiguration config = managedProject("optionlinks1", true); //$NON-NLS-1$
		PreferenceDialog dialog = UiSupport.sync(() -> open(config.getOwner().getProject()));
		try {
			List<Link> links = UiSupport.sync(() -> linkerLinks(dialog));
			assertEquals(1, links.size());
			assertEquals("<a href=\"" + TARGET + "\">Add Library...</a>", UiSupport.sync(links.get(0)::getText)); //$NON-NLS-1$ //$NON-NLS-2$
			List<Object> wizards = new ArrayList<>();
			List<String> closed = UiSupport.closingDialogs(() -> {
				links.get(0).notifyListeners(SWT.Selection, new Event());
				return null;
			}, wizard -> wizards.add(((WizardDialog) wizard).getCurrentPage().getWizard()));
			assertEquals(1, closed.size());
			assertTrue(wizards.get(0) instanceof AddLibraryWizard);
		} finally {
			UiSupport.sync(dialog::close);
		}

		// the policy carries the wizard's library settings of the working description into the applied one
		OptionHyperlinkRegistry registry = OptionHyperlinkRegistry.INSTANCE;
		IApplyChangesPolicy policy = registry.getApplyChangesPolicy(config, TARGET);
		assertTrue(policy.affects(new ProjectChangeSummary(ProjectChangeSummary.LN_TRANSIENT_BBT)));
		assertFalse(policy.affects(new ProjectChangeSummary()));
		IProject project = config.getOwner().getProject();
		ICProjectDescriptionManager manager = CoreModel.getDefault().getProjectDescriptionManager();
		ICProjectDescription target = manager.getProjectDescription(project, true);
		ICProjectDescription working = manager.getProjectDescription(project, true);
		working.getConfigurationById(config.getId()).getStorage(STORAGE, true).setAttribute("allowedLibraries", "m"); //$NON-NLS-1$ //$NON-NLS-2$
		manager.setProjectDescription(project, working);
		policy.merge(config, working, target);
		assertEquals("m", target.getConfigurationById(config.getId()).getStorage(STORAGE, true).getAttribute("allowedLibraries")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void noProviderAnswers() throws Exception {
		IConfiguration config = managedProject("optionlinks2", false); //$NON-NLS-1$
		assertNoLink(config, TARGET);
		PreferenceDialog dialog = UiSupport.sync(() -> open(config.getOwner().getProject()));
		try {
			assertEquals(0, UiSupport.sync(() -> linkerLinks(dialog)).size());
		} finally {
			UiSupport.sync(dialog::close);
		}
		assertNoLink(managedProject("optionlinks3", true), "com.alrarix.tools.ide.tests.optionlinks.none"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Add Library twice in one dialog, then Apply and Close: both libraries are in the
	 * project's .cproject, read back as after a restart.
	 */
	@Test
	public void twoAddLibraryRunsInOneDialogAreSaved() throws Exception {
		IProject project = managedProject("optionlinks4", true).getOwner().getProject(); //$NON-NLS-1$
		List<String> added = Arrays.asList("m", "z"); //$NON-NLS-1$ //$NON-NLS-2$
		PreferenceDialog dialog = UiSupport.sync(() -> open(project));
		try {
			Link link = UiSupport.sync(() -> linkerLinks(dialog)).get(0);
			for (String libname : added) {
				LibraryDescriptor library = LibraryDescriptor.builder().addName(libname).addLibname(libname).addLibraryDir("${QNX_TARGET}/${CPUVARDIR}/lib").build(); //$NON-NLS-1$
				assertEquals(1, UiSupport.closingDialogs(() -> {
					link.notifyListeners(SWT.Selection, new Event());
					return null;
				}, wizard -> {
					try {
						Field field = AddLibraryWizard.class.getDeclaredField("model"); //$NON-NLS-1$
						field.setAccessible(true);
						Object model = field.get(((WizardDialog) wizard).getCurrentPage().getWizard());
						model.getClass().getMethod("addLibraryDescriptor", LibraryDescriptor.class).invoke(model, library); //$NON-NLS-1$
					} catch (Exception e) {
						throw new AssertionError(e);
					}
					for (String label : new String[] { "&Next >", "&Next >", "&Finish" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						for (Button button : UiSupport.find(wizard.getShell(), Button.class))
							if (label.equals(button.getText()) && button.isEnabled()) {
								button.notifyListeners(SWT.Selection, null);
								break;
							}
				}).size());
			}
			UiSupport.sync(() -> {
				dialog.getShell().getDefaultButton().notifyListeners(SWT.Selection, new Event());
				return null;
			});
		} finally {
			UiSupport.sync(dialog::close);
		}
		ICProjectDescriptionManager manager = CoreModel.getDefault().getProjectDescriptionManager();
		manager.setProjectDescription(project, null); // forgets the description in memory: the next one is read from .cproject
		IConfiguration config = ManagedBuildManager.getConfigurationForDescription(manager.getProjectDescription(project, false).getActiveConfiguration());
		assertTrue(added + " in " + MBSUtil.getLibraries(config), MBSUtil.getLibraries(config).containsAll(added)); //$NON-NLS-1$
	}

	/**
	 * Code Coverage ticked in the Tool Settings and cancelled reaches
	 * neither the configuration built nor the next dialog, which starts from the project's settings
	 * of then: its Apply and Close keeps the configuration made active and the library added meanwhile.
	 */
	@Test
	public void cancelledDialogChangesNothing() throws Exception {
		IProject project = UiSupport.project("optionlinks5"); //$NON-NLS-1$
		projects.add(project);
		IProjectType exe = ManagedBuildManager.getExtensionProjectType("com.alrarix.nto.exe"); //$NON-NLS-1$
		AddLibraryWizardTest.addConfigurations(project, exe, exe.getConfigurations()[0], exe.getConfigurations()[1]);
		PreferenceDialog dialog = UiSupport.sync(() -> open(project));
		try {
			UiSupport.sync(() -> {
				Button coverage = coverage(dialog);
				coverage.setSelection(true);
				coverage.notifyListeners(SWT.Selection, new Event());
				UiSupport.find(dialog.getShell(), Button.class).stream().filter(b -> "Cancel".equals(b.getText())).findFirst().get().notifyListeners(SWT.Selection, new Event()); //$NON-NLS-1$
				return null;
			});
		} finally {
			UiSupport.sync(dialog::close);
		}
		IConfiguration built = ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration();
		assertFalse(built.getToolsBySuperClassId("com.alrarix.qcc.tool.compiler")[0].getOptionBySuperClassId("com.alrarix.qcc.option.compiler.coverage").getBooleanValue()); //$NON-NLS-1$ //$NON-NLS-2$

		ICProjectDescriptionManager manager = CoreModel.getDefault().getProjectDescriptionManager();
		ICProjectDescription des = manager.getProjectDescription(project, true);
		String active = des.getConfigurations()[1].getId();
		des.getConfigurations()[1].setActive();
		manager.setProjectDescription(project, des);
		LibraryDependencyManager.getInstance(project).createAddLibraryDependencyOperation(LibraryDescriptor.builder().addName("zap").addLibname("zap").build()).run(null); //$NON-NLS-1$ //$NON-NLS-2$
		PreferenceDialog again = UiSupport.sync(() -> open(project));
		try {
			assertFalse(UiSupport.sync(() -> coverage(again).getSelection()));
			UiSupport.sync(() -> {
				again.getShell().getDefaultButton().notifyListeners(SWT.Selection, new Event());
				return null;
			});
		} finally {
			UiSupport.sync(again::close);
		}
		manager.setProjectDescription(project, null); // read back from .cproject
		IConfiguration config = ManagedBuildManager.getConfigurationForDescription(manager.getProjectDescription(project, false).getActiveConfiguration());
		assertEquals(active, config.getId());
		assertTrue(MBSUtil.getLibraries(config).toString(), MBSUtil.getLibraries(config).contains("zap")); //$NON-NLS-1$
	}

	private static Button coverage(PreferenceDialog dialog) {
		return UiSupport.find(tool(dialog, "QCC Compiler"), Button.class).stream().filter(b -> "Code Coverage".equals(b.getText())).findFirst().get(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static void assertNoLink(IConfiguration config, String linkTarget) {
		OptionHyperlinkRegistry registry = OptionHyperlinkRegistry.INSTANCE;
		assertFalse(linkTarget, registry.hasHyperlinkAction(config, linkTarget));
		assertNull(registry.getHyperlinkAction(config, linkTarget));
		assertSame(IApplyChangesPolicy.ALWAYS_APPROVE, registry.getApplyChangesPolicy(config, linkTarget));
	}

	/** The project's C/C++ Build Settings, open. */
	private static PreferenceDialog open(IProject project) {
		PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(), project,
				"org.eclipse.cdt.managedbuilder.ui.properties.Page_BuildSettings", null, null); //$NON-NLS-1$
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/** The links among the QCC linker's options in the Tool Settings tab, once the linker is chosen there. */
	private static List<Link> linkerLinks(PreferenceDialog dialog) {
		return UiSupport.find(tool(dialog, "QCC Linker"), Link.class); //$NON-NLS-1$
	}

	/** The Tool Settings tab, once the tool is chosen there. */
	private static Control tool(PreferenceDialog dialog, String name) {
		TabFolder folder = UiSupport.find(dialog.getShell(), TabFolder.class).get(0);
		int tab = Arrays.asList(folder.getItems()).stream().map(item -> item.getText()).toList().indexOf("Tool Settings"); //$NON-NLS-1$
		folder.setSelection(tab);
		Table tools = UiSupport.find(folder.getItem(tab).getControl(), Table.class).get(0);
		for (int i = 0; i < tools.getItemCount(); i++)
			if (tools.getItem(i).getText().equals(name))
				tools.setSelection(i);
		tools.notifyListeners(SWT.Selection, new Event());
		return folder.getItem(tab).getControl();
	}

	/** A project with a managed configuration of the QCC executable; a device project if asked. */
	private IConfiguration managedProject(String name, boolean device) throws Exception {
		IProject project = UiSupport.project(name);
		projects.add(project);
		if (device)
			BBTProjectNature.addNature(project);
		return AddLibraryWizardTest.addConfiguration(project);
	}
}
