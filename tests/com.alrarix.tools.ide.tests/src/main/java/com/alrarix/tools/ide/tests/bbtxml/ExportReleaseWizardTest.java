package com.alrarix.tools.ide.tests.bbtxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.bbt.core.packaging.ExportReleaseBuildDescriptor;
import com.alrarix.tools.ide.bbt.internal.core.mbs.BuildStyle;
import com.alrarix.tools.ide.bbt.internal.ui.wizards.ExportReleaseBuildWizard;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.utils.ui.jface.DialogSettingsAdapter;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.IWizardDescriptor;
import org.junit.Test;

/**
 * The release build export is listed among the export wizards; with no device project in
 * the workspace it asks for one and cannot finish; for a device project it packages the release
 * configuration of the descriptor into the chosen folder.
 */
public class ExportReleaseWizardTest {

	private static final String DESCRIPTOR = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"no\"?>\n" //$NON-NLS-1$
			+ "<qnx xmlns=\"http://www.qnx.com/schemas/application/1.0\">\n" //$NON-NLS-1$
			+ "    <id>com.example.hello</id>\n" //$NON-NLS-1$
			+ "    <name>Hello</name>\n" //$NON-NLS-1$
			+ "    <configuration name=\"Device-Debug\">\n" //$NON-NLS-1$
			+ "        <asset path=\"missing/hello\" entry=\"true\" type=\"Qnx/Elf\">hello</asset>\n" //$NON-NLS-1$
			+ "    </configuration>\n" //$NON-NLS-1$
			+ "    <configuration name=\"Device-Release\">\n" //$NON-NLS-1$
			+ "        <asset path=\"hello\" entry=\"true\" type=\"Qnx/Elf\">hello</asset>\n" //$NON-NLS-1$
			+ "    </configuration>\n" //$NON-NLS-1$
			+ "</qnx>\n"; //$NON-NLS-1$

	@Test
	public void exportOfADeviceProjectWithoutSigningWritesTheBar() throws Exception {
		IProject project = DeviceProject.create("bbtxmlexport", BuildStyle.MAKEFILE); //$NON-NLS-1$
		try {
			project.getFile("bar-descriptor.xml").setContents(new ByteArrayInputStream(DESCRIPTOR.getBytes(StandardCharsets.UTF_8)), true, false, null); //$NON-NLS-1$
			project.getFile("hello").create(new ByteArrayInputStream(new byte[] { 1 }), true, null); //$NON-NLS-1$
			ExportReleaseBuildWizard wizard = new ExportReleaseBuildWizard();
			WizardDialog dialog = UiSupport.sync(() -> {
				wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
				WizardDialog result = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
				result.setBlockOnOpen(false);
				result.open();
				// the release configuration is chosen and gives the folder; no build, no signing
				click(wizard.getPage("general").getControl(), "Build before export"); //$NON-NLS-1$ //$NON-NLS-2$
				click(wizard.getPage("packaging").getControl(), "Enable digital signing"); //$NON-NLS-1$ //$NON-NLS-2$
				assertTrue(wizard.canFinish());
				return result;
			});
			try {
				// The export finds the native SDK in the sdks registry and packages with its native packager
				List<String> errors = UiSupport.closingDialogs(() -> wizard.performFinish());
				assertTrue(errors.toString(), errors.isEmpty());
			} finally {
				UiSupport.sync(() -> dialog.close());
			}
			assertTrue(project.getFile("Device-Release/bbtxmlexport.bar").exists()); //$NON-NLS-1$
		} finally {
			UiSupport.deleteDeviceProject(project);
		}
	}

	// the choices kept for one project do not carry over to a project that has none
	@Test
	public void projectWithoutKeptChoicesGetsTheDefaults() throws Exception {
		IProject kept = UiSupport.project("bbtxmlkept"); //$NON-NLS-1$
		IProject fresh = UiSupport.project("bbtxmlfresh"); //$NON-NLS-1$
		try {
			ExportReleaseBuildDescriptor model = new ExportReleaseBuildDescriptor();
			model.setSettingsFactory(new DialogSettingsAdapter.Factory());
			model.setProject(kept);
			model.setAutoBuild(false);
			model.setSigningEnabled(false);
			model.setExtraPackagingOptions("-devMode"); //$NON-NLS-1$
			model.saveSettings();
			model.setProject(fresh);
			assertTrue(model.isAutoBuild());
			assertTrue(model.isSigningEnabled());
			assertEquals("", model.getExtraPackagingOptions()); //$NON-NLS-1$
		} finally {
			kept.delete(true, true, null);
			fresh.delete(true, true, null);
		}
	}

	/** Unchecks the checkbox of that text, as a click does. */
	private static void click(org.eclipse.swt.widgets.Control page, String text) {
		for (Button button : UiSupport.find(page, Button.class)) {
			if (button.getText().equals(text)) {
				assertTrue(button.getSelection());
				button.setSelection(false);
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError(text);
	}

	@Test
	public void exportWithoutADeviceProjectAsksForOne() throws Exception {
		UiSupport.sync(() -> {
			IWizardDescriptor descriptor = PlatformUI.getWorkbench().getExportWizardRegistry()
					.findWizard("com.alrarix.tools.ide.bbt.ui.wizards.ExportReleaseBuildWizard"); //$NON-NLS-1$
			assertNotNull(descriptor);
			IWorkbenchWizard wizard = descriptor.createWizard();
			assertTrue(wizard instanceof ExportReleaseBuildWizard);
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			dialog.setBlockOnOpen(false);
			dialog.open();
			try {
				WizardPage general = (WizardPage) dialog.getCurrentPage();
				assertEquals("No project is selected.", general.getMessage()); //$NON-NLS-1$
				assertFalse(general.isPageComplete());
				assertFalse(wizard.canFinish());
			} finally {
				dialog.close();
			}
			return null;
		});
	}
}
