package com.alrarix.tools.ide.tests.sb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.systembuilder.internal.ui.wizards.ProjectNewWizard;
import com.alrarix.tools.ide.tests.UiSupport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The new System Builder project wizard, on the SDK stand-in's x86 boot files, makes an
 * image project with its build file and image makefile; the build file opens in the licence-gated
 * build-file editor. The CDT advice makes it a makefile project whose build makes the image.
 */
public class ProjectNewWizardTest {

	@Test
	public void wizardMakesAnImageProject() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("image1"); //$NON-NLS-1$
		List<String> pages = new ArrayList<>();
		try {
			UiSupport.sync(() -> {
				ProjectNewWizard wizard = new ProjectNewWizard();
				wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
				WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
				dialog.setBlockOnOpen(false);
				dialog.open();
				try {
					UiSupport.find(dialog.getCurrentPage().getControl(), Text.class).get(0).setText(project.getName());
					for (IWizardPage page = dialog.getCurrentPage(); page != null && !wizard.canFinish(); page = wizard.getNextPage(page)) {
						pages.add(page.getName() + (page.isPageComplete() ? "" : ": " + page.getErrorMessage())); //$NON-NLS-1$ //$NON-NLS-2$
						dialog.showPage(page);
					}
					assertTrue(pages.toString(), wizard.canFinish());
					// the build file opens in its editor, which asks for a licence (refused)
					List<String> dialogs = UiSupport.closingDialogs(() -> wizard.performFinish());
					assertFalse(dialogs.toString(), dialogs.contains("Error")); //$NON-NLS-1$
				} finally {
					dialog.close();
				}
				return null;
			});
			List<String> files = new ArrayList<>();
			project.accept((IResourceVisitor) resource -> files.add(resource.getProjectRelativePath().toString()) || true, IResource.DEPTH_INFINITE, false);
			assertTrue(files.toString(), files.containsAll(java.util.Arrays.asList("src/build", "images/Makefile"))); //$NON-NLS-1$ //$NON-NLS-2$
			try (java.io.InputStream in = project.getFile("src/build").getContents()) { //$NON-NLS-1$
				String build = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
				assertTrue(build, build.contains("startup-x86")); //$NON-NLS-1$
				// made from the SDK's template, which the templates page shows selected
				assertTrue(build, build.contains("[type=dir] /tmp")); //$NON-NLS-1$
			}
			// the CDT advice made it a makefile project, whose build runs the image makefile (mkifs)
			assertTrue(org.eclipse.cdt.core.model.CoreModel.hasCNature(project));
			project.build(org.eclipse.core.resources.IncrementalProjectBuilder.FULL_BUILD, null);
			assertTrue(project.getFile("images/ifs-image1.raw").getLocation().toFile().isFile()); //$NON-NLS-1$
		} finally {
			if (project.exists())
				project.delete(true, true, null);
		}
	}
}
