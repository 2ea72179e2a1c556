/*
 * Runs the existing-code import wizard on a temporary folder that holds only a one-rule Makefile,
 * typing the project name and the folder path into the first page and finishing it on the UI
 * thread. It then checks that the new project lives at that folder rather than in the workspace,
 * that it has the make and device project natures, and that the Makefile still holds exactly the
 * bytes written at the start. The project is removed again without its contents, so the folder's
 * files stay on disk.
 */
package com.alrarix.tools.ide.tests.bbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.bbt.internal.ui.wizards.BBTProjectExistingCodeImportWizard;
import com.alrarix.tools.ide.tests.UiSupport;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * Import Existing Code makes a makefile-built device project of a folder on disk, in
 * place, without touching its files.
 */
public class ImportExistingCodeTest {

	@Test
	public void folderBecomesAMakefileDeviceProject() throws Exception {
		Path folder = Files.createTempDirectory("code"); //$NON-NLS-1$
		Files.write(folder.resolve("Makefile"), "all:\n\ttrue\n".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("imported1"); //$NON-NLS-1$
		try {
			// The wait's result is not asserted, so after 30 seconds of busy jobs the test goes on
			// anyway.
			UiSupport.waitFor(() -> Job.getJobManager().isIdle(), 30000);
			UiSupport.sync(() -> {
				BBTProjectExistingCodeImportWizard wizard = new BBTProjectExistingCodeImportWizard();
				wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
				WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
				// Opening without blocking returns at once, so the same UI-thread call can fill in
				// the page and finish the wizard itself.
				dialog.setBlockOnOpen(false);
				dialog.open();
				try {
					WizardPage page = (WizardPage) dialog.getCurrentPage();
					List<Text> texts = UiSupport.find(page.getControl(), Text.class);
					// Fields are picked by position: the first is the project name and the second
					// the folder location, so a reordered page breaks this.
					texts.get(0).setText("imported1"); //$NON-NLS-1$
					texts.get(1).setText(folder.toString());
					List<String> errors = UiSupport.closingDialogs(() -> {
						assertTrue(wizard.performFinish());
						return null;
					});
					// Each captured dialog message is listed in the failure text, so an empty list
					// means the finish raised none.
					assertTrue(errors.toString(), errors.isEmpty());
				} finally {
					dialog.close();
				}
				return null;
			});
			// Both sides are made canonical, so a temporary path reached through a symbolic link
			// still equals the project location.
			assertEquals(folder.toFile().getCanonicalFile(), project.getLocation().toFile().getCanonicalFile());
			assertTrue(project.hasNature("org.eclipse.cdt.make.core.makeNature")); //$NON-NLS-1$
			assertTrue(project.hasNature("com.alrarix.tools.ide.bbt.core.bbtnature")); //$NON-NLS-1$
			// Comparing with the exact text written above shows the import did not rewrite the
			// Makefile.
			assertEquals("all:\n\ttrue\n", new String(Files.readAllBytes(folder.resolve("Makefile")), StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			// The first false keeps the files on disk; only the workspace's project entry is
			// removed.
			if (project.exists())
				project.delete(false, true, null);
		}
	}
}
