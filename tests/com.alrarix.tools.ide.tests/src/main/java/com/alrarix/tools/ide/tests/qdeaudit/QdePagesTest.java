package com.alrarix.tools.ide.tests.qdeaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.qde.core.QNXProjectNature;
import com.alrarix.tools.ide.qde.internal.core.QDECompilerPathContainer;
import com.alrarix.tools.ide.qde.ui.wizards.QDECompilerPathContainerPage;
import com.alrarix.tools.ide.utils.compilers.CompilerInfoProvider;
import com.alrarix.tools.ide.utils.compilers.ICompilerInfo;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IPathEntry;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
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
 * Pages and wizards of the QDE UI. JQDE-20: the QDE make property page of a project is refused
 * behind the licence check (the licence stand-in refuses). JQDE-21: the SDK page gives a project
 * its own SDK setting and takes it back. JQDE-6, JQDE-22: the foreign toolchains page lists the
 * toolchains found on this machine. JQDE-25: the conversion wizard makes a C project a QDE make
 * project. JQDE-28: the installation details tell the licence status. JQDE-26: the compiler path
 * container page shows the SDK settings (includes, defines) of the compiler its entry names.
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
		String summary = UiSupport.sync(ConfigurationInfo::getSystemSummary);
		int at = summary.indexOf("License Information"); //$NON-NLS-1$
		assertTrue(at >= 0);
		assertTrue(summary.substring(at), summary.substring(at).contains("License status: not licensed")); //$NON-NLS-1$
	}

	@Test
	public void compilerContainerPageShowsTheSdkSettingsOfTheCompilerItNames() throws Exception {
		project = UiSupport.project("qdeContainerPage"); //$NON-NLS-1$
		CProjectNature.addCNature(project, null);
		ICompilerInfo[] compilers = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(project)).getCompilers();
		ICompilerInfo compiler = compilers[compilers.length - 1];
		IPath path = QDECompilerPathContainer.getPathID(compiler);
		QDECompilerPathContainerPage page = new QDECompilerPathContainerPage();
		String[] shown = new String[2];
		// as the C/C++ include paths dialog runs a container page: on the project's container entry
		UiSupport.closingDialogs(() -> {
			page.setSelection(CoreModel.newContainerEntry(path));
			page.initialize(CoreModel.getDefault().create(project), new IPathEntry[0]);
			Wizard wizard = new Wizard() {
				@Override
				public void addPages() {
					addPage(page);
				}

				@Override
				public boolean performFinish() {
					return page.finish();
				}
			};
			return new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard).open();
		}, dialog -> {
			shown[0] = UiSupport.find(dialog.getShell(), Text.class).get(0).getText();
			shown[1] = UiSupport.find(dialog.getShell(), Text.class).get(1).getText();
			press(dialog.getShell(), "&Finish"); //$NON-NLS-1$
		});
		// the stand-in SDK's compiler descriptions name defines (and no include folders)
		assertEquals(String.join("\n", compiler.getIncludes()), shown[0]); //$NON-NLS-1$
		assertEquals(String.join("\n", compiler.getDefines()), shown[1]); //$NON-NLS-1$
		assertTrue(shown[1].contains("__QNXNTO__")); //$NON-NLS-1$
		assertEquals(path, page.getNewContainers()[0].getPath());
	}
}
