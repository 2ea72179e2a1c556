package com.alrarix.tools.ide.tests.bbtxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.bbt.internal.ui.wizards.ExportReleaseBuildWizard;
import com.alrarix.tools.ide.tests.UiSupport;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.IWizardDescriptor;
import org.junit.Test;

/**
 * JBBT-32: the release build export is listed among the export wizards; with no device project in
 * the workspace it asks for one and cannot finish.
 */
public class ExportReleaseWizardTest {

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
