package com.alrarix.tools.ide.tests.qdeaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.QNXProjectNature;
import com.alrarix.tools.ide.qde.internal.core.QDECompilerPathContainer;
import com.alrarix.tools.ide.qde.internal.ui.pages.AddFromProjectDlg;
import com.alrarix.tools.ide.utils.compilers.CompilerInfoProvider;
import com.alrarix.tools.ide.utils.compilers.ICompilerInfo;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.ide.tests.qdetemplate.NewCProjectWizard;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IPathEntry;
import org.eclipse.cdt.make.internal.core.scannerconfig.DiscoveredPathContainer;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.internal.ConfigurationInfo;
import org.junit.After;
import org.junit.Test;

/**
 * Pages and wizards of the QDE UI. The QDE make property page of a project is refused
 * behind the licence check (the licence stand-in refuses). The SDK page gives a project
 * its own SDK setting and takes it back. The foreign toolchains page lists the
 * toolchains found on this machine. The conversion wizard makes a C project a QDE make
 * project. The installation details tell the licence status and its record. A new QCC
 * project (C Project template) lists the discovered paths container once on its include paths
 * page. Where the C/C++ host offers contributed path containers (its include paths page),
 * the compiler path container page is offered, shows the SDK settings (includes, defines) of the
 * compiler its entry names and adds a container of the SDK's default compiler.
 */
@SuppressWarnings("restriction")
public class QdePagesTest {

	private IProject project;

	@After
	public void tearDown() throws Exception {
		if (project != null)
			project.delete(true, true, null);
	}

	private static void press(Composite root, String label) {
		UiSupport.find(root, Button.class).stream().filter(b -> b.getText().equals(label)).findFirst().get()
				.notifyListeners(SWT.Selection, null);
	}

	/** Opens the project's properties on the page; the inspector sees the dialog before it closes. */
	private List<String> properties(String page, java.util.function.Consumer<PreferenceDialog> inspector) throws Exception {
		return UiSupport.closingDialogs(() -> PreferencesUtil.createPropertyDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				project, page, null, null).open(), dialog -> {
					if (dialog instanceof PreferenceDialog)
						inspector.accept((PreferenceDialog) dialog);
				});
	}

	@Test
	public void makePropertyPageIsRefusedWithoutALicence() throws Exception {
		project = QdeMakeProjectTest.qnxProject("qdeUnlicensed"); //$NON-NLS-1$
		List<String> labels = new ArrayList<>();
		boolean[] valid = { true };
		// the licence check reports once a session: as at its first check
		com.alrarix.tools.ide.tests.utilsui.LicenceGateTest.reset(com.alrarix.tools.utils.ui.licensing.QNXLicenseCheck.class, "nagCount", 0); //$NON-NLS-1$
		List<String> titles = properties("com.alrarix.tools.ide.qde.ui.MPPropertyPage", dialog -> { //$NON-NLS-1$
			valid[0] = ((IPreferencePage) dialog.getSelectedPage()).isValid();
			for (Label l : UiSupport.find(((IPreferencePage) dialog.getSelectedPage()).getControl(), Label.class))
				labels.add(l.getText());
		});
		assertTrue(titles.toString(), titles.contains("Licensing Check")); //$NON-NLS-1$
		assertTrue(labels.toString(), labels.contains("No valid licence was found for this feature. Check the licence installed with the SDK.")); //$NON-NLS-1$
		assertFalse(valid[0]);
	}

	@Test
	public void addFromProjectDialogOkBeforeAnySelectionGivesNoContainer() throws Exception {
		project = QdeMakeProjectTest.qnxProject("qdeAddFrom"); //$NON-NLS-1$
		assertNull(UiSupport.sync(() -> {
			AddFromProjectDlg dlg = new AddFromProjectDlg(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), null,
					(IMakeInfo) project.getAdapter(IMakeInfo.class), null) {
				protected Object[] selectProjects(IProject[] projects) { return projects; }
				protected boolean checkHasChildren(IContainer container) { return false; }
				protected Object[] getDirChildren(Object parent) { return new Object[0]; }
			};
			dlg.setBlockOnOpen(false);
			dlg.open();
			press(dlg.getShell(), "OK"); //$NON-NLS-1$
			return dlg.getSelectedContainer();
		}));
	}

	@Test
	public void sdkPageGivesTheProjectItsOwnSetting() throws Exception {
		project = UiSupport.project("qdeSdk"); //$NON-NLS-1$
		CProjectNature.addCNature(project, null);
		assertTrue(QNXIdePlugin.isDefaultInstall(project));
		properties("com.alrarix.tools.ide.qde.ui.QNXPropertyPage", dialog -> { //$NON-NLS-1$
			Button override = UiSupport.find(dialog.getShell(), Button.class).stream()
					.filter(b -> b.getText().equals("Enable project-specific settings")).findFirst().get(); //$NON-NLS-1$
			override.setSelection(true);
			override.notifyListeners(SWT.Selection, null);
			press(dialog.getShell(), "Apply and Close"); //$NON-NLS-1$
		});
		assertFalse(QNXIdePlugin.isDefaultInstall(project));
		assertEquals(QNXIdePlugin.getCurrentInstall(null).getName(), QNXIdePlugin.getCurrentInstall(project).getName());
		properties("com.alrarix.tools.ide.qde.ui.QNXPropertyPage", dialog -> { //$NON-NLS-1$
			Button override = UiSupport.find(dialog.getShell(), Button.class).stream()
					.filter(b -> b.getText().equals("Enable project-specific settings")).findFirst().get(); //$NON-NLS-1$
			assertTrue(override.getSelection());
			override.setSelection(false);
			override.notifyListeners(SWT.Selection, null);
			press(dialog.getShell(), "Apply and Close"); //$NON-NLS-1$
		});
		assertTrue(QNXIdePlugin.isDefaultInstall(project));
	}

	@Test
	public void foreignToolchainsPageListsTheToolchainsFound() throws Exception {
		List<String> rows = new ArrayList<>();
		UiSupport.closingDialogs(() -> PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				"com.alrarix.tools.ide.qde.ui.ForeignToolchainsPreferencePage", null, null).open(), dialog -> { //$NON-NLS-1$
					UiSupport.processEvents();
					if (dialog instanceof PreferenceDialog)
						for (TableItem item : UiSupport.find(((IPreferencePage) ((PreferenceDialog) dialog).getSelectedPage()).getControl(), Table.class).get(0).getItems())
							rows.add(item.getText());
				});
		// the compilers of the SDK stand-in
		assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.startsWith("SDP 6.6.0 QCC: "))); //$NON-NLS-1$
	}

	@Test
	public void conversionWizardMakesAQdeMakeProject() throws Exception {
		project = UiSupport.project("qdeConvert"); //$NON-NLS-1$
		CProjectNature.addCNature(project, null);
		File dir = project.getLocation().toFile();
		Files.writeString(new File(dir, "hello.c").toPath(), "int main(void) { return 0; }\n"); //$NON-NLS-1$ //$NON-NLS-2$
		project.refreshLocal(IProject.DEPTH_INFINITE, null);
		UiSupport.closingDialogs(() -> {
			INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry()
					.findWizard("com.alrarix.tools.ide.qde.ui.wizards.ConvertToMPConversionWizard").createWizard(); //$NON-NLS-1$
			wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
			return new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard).open();
		}, dialog -> {
			if (!(dialog instanceof WizardDialog))
				return;
			for (TableItem item : UiSupport.find(dialog.getShell(), Table.class).get(0).getItems()) {
				if (item.getText().equals(project.getName())) {
					item.setChecked(true);
					item.getParent().notifyListeners(SWT.Selection, null);
				}
			}
			press(dialog.getShell(), "&Finish"); //$NON-NLS-1$
		});
		assertTrue(project.hasNature(QNXProjectNature.getMPNatureId()));
		assertTrue(project.getFile("common.mk").exists()); //$NON-NLS-1$
	}

	@Test
	public void installationDetailsTellTheLicenceStatus() throws Exception {
		// written as the Configuration page of the installation details writes it: in a job
		String[] written = new String[1];
		Job job = Job.create("Fetching configuration", monitor -> { //$NON-NLS-1$
			written[0] = ConfigurationInfo.getSystemSummary();
		});
		job.schedule();
		job.join();
		assertTrue(job.getResult().toString(), job.getResult().isOK());
		String summary = written[0];
		int at = summary.indexOf("License Information"); //$NON-NLS-1$
		assertTrue(at >= 0);
		assertTrue(summary.substring(at), summary.substring(at).contains("License status: not licensed")); //$NON-NLS-1$
		// the licence record told as text
		assertTrue(summary.substring(at), summary.substring(at).contains("License details: serial 0, product type 0, flags 0x0, product flags 0x0, expires in 0 days")); //$NON-NLS-1$
	}

	@Test
	public void newQccProjectListsTheDiscoveredContainerOnce() throws Exception {
		IProject created = ResourcesPlugin.getWorkspace().getRoot().getProject("qdeDiscoveredOnce"); //$NON-NLS-1$
		List<String> rows = new ArrayList<>();
		try {
			// the template sets up discovery for each configuration, then resets it
			NewCProjectWizard.create(created.getName(), "C Project", "QCC", null); //$NON-NLS-1$ //$NON-NLS-2$
			project = created;
			properties("org.eclipse.cdt.ui.IncludesSymbolsPropertyPage", dialog -> { //$NON-NLS-1$
				for (TableItem item : UiSupport.find(dialog.getShell(), Table.class).get(0).getItems())
					rows.add(item.getText());
			});
		} finally {
			project = null;
			NewCProjectWizard.delete(created);
		}
		assertEquals(rows.toString(), 1, rows.stream().filter(r -> r.endsWith(DiscoveredPathContainer.CONTAINER_ID.toString())).count());
	}

	/** Presses the button of the wizard dialog, named without its mnemonic. */
	private static void pressWizard(Composite root, String label) {
		UiSupport.find(root, Button.class).stream().filter(b -> b.getText().replace("&", "").equals(label)).findFirst().get() //$NON-NLS-1$ //$NON-NLS-2$
				.notifyListeners(SWT.Selection, null);
	}

	@Test
	public void compilerContainerIsAddedAndEditedWhereTheHostOffersContainerPages() throws Exception {
		project = UiSupport.project("qdeContainerPage"); //$NON-NLS-1$
		CProjectNature.addCNature(project, null);
		ICompilerInfo[] compilers = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(project)).getCompilers();
		ICompilerInfo compiler = compilers[compilers.length - 1];
		IPath path = QDECompilerPathContainer.getPathID(compiler);
		CoreModel.setRawPathEntries(CoreModel.getDefault().create(project), new IPathEntry[] { CoreModel.newContainerEntry(path) }, null);
		String[] shown = new String[2];
		List<String> offered = new ArrayList<>();
		properties("org.eclipse.cdt.ui.IncludesSymbolsPropertyPage", dialog -> { //$NON-NLS-1$
			try {
				// the project's container is edited with the page that made it
				Table entries = UiSupport.find(dialog.getShell(), Table.class).get(0);
				entries.setSelection(0);
				entries.notifyListeners(SWT.Selection, null);
				UiSupport.closingDialogs(() -> {
					press(dialog.getShell(), "Edit..."); //$NON-NLS-1$
					return null;
				}, wizard -> {
					// the page's include and define lists
					List<Text> lists = UiSupport.find(wizard.getShell(), Text.class).stream().filter(t -> (t.getStyle() & SWT.H_SCROLL) != 0).toList();
					shown[0] = lists.get(0).getText();
					shown[1] = lists.get(1).getText();
					pressWizard(wizard.getShell(), "Finish"); //$NON-NLS-1$
				});
				// a new container: the contributed pages are listed, the compiler's is picked
				UiSupport.closingDialogs(() -> {
					press(dialog.getShell(), "Add Contributed..."); //$NON-NLS-1$
					return null;
				}, wizard -> {
					Table pages = UiSupport.find(wizard.getShell(), Table.class).get(0);
					for (TableItem item : pages.getItems())
						offered.add(item.getText());
					pages.setSelection(offered.indexOf("SDK Compiler Paths and Symbols")); //$NON-NLS-1$
					pages.notifyListeners(SWT.Selection, null);
					pressWizard(wizard.getShell(), "Next >"); //$NON-NLS-1$
					pressWizard(wizard.getShell(), "Finish"); //$NON-NLS-1$
				});
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			press(dialog.getShell(), "Apply and Close"); //$NON-NLS-1$
		});
		// the stand-in SDK's compiler descriptions name defines and the SDK's include folder
		assertEquals(String.join("\n", compiler.getIncludes()), shown[0]); //$NON-NLS-1$
		assertEquals(String.join("\n", compiler.getDefines()), shown[1]); //$NON-NLS-1$
		assertTrue(shown[1].contains("__QNXNTO__")); //$NON-NLS-1$
		assertTrue(offered.toString(), offered.contains("SDK Compiler Paths and Symbols")); //$NON-NLS-1$
		// the edited container as it was, and the new one: the SDK's default compiler
		IPathEntry[] saved = CoreModel.getRawPathEntries(CoreModel.getDefault().create(project));
		assertEquals(2, saved.length);
		assertEquals(path, saved[0].getPath());
		assertEquals(QDECompilerPathContainer.CONTAINER_ID, saved[1].getPath().toString());
		assertEquals(IPathEntry.CDT_CONTAINER, saved[1].getEntryKind());
	}
}
