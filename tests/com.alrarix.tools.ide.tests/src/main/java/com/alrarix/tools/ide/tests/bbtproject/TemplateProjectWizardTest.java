package com.alrarix.tools.ide.tests.bbtproject;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.tests.UiSupport;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * A device project template's wizard (project.ui NewProjectWizard with the template's
 * generators and panels) makes the project with the language chosen in its panel.
 */
public class TemplateProjectWizardTest {

	@Test
	public void templateWizardMakesACProjectWithTheDeviceFolders() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("TemplateProjectWizardTest"); //$NON-NLS-1$
		try {
			UiSupport.sync(() -> {
				IWorkbenchWizard wizard = PlatformUI.getWorkbench().getNewWizardRegistry()
						.findWizard("com.alrarix.tools.ide.bbt.ui.wizards.template.app.empty").createWizard(); //$NON-NLS-1$
				wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
				WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
				dialog.create();
				try {
					UiSupport.find(dialog.getShell(), Text.class).get(0).setText(project.getName());
					for (Button button : UiSupport.find(dialog.getShell(), Button.class))
						if ("C".equals(button.getText()) || "C++".equals(button.getText())) //$NON-NLS-1$ //$NON-NLS-2$
							button.setSelection("C".equals(button.getText())); //$NON-NLS-1$
					assertTrue(wizard.canFinish());
					// The new-project wizard runs the template's project generators, then selects the project
					assertTrue(wizard.performFinish());
				} finally {
					dialog.close();
				}
				return null;
			});
			assertTrue(project.hasNature("org.eclipse.cdt.core.cnature")); //$NON-NLS-1$
			assertFalse(project.hasNature("org.eclipse.cdt.core.ccnature")); //$NON-NLS-1$
			assertTrue(project.hasNature("org.eclipse.cdt.managedbuilder.core.managedBuildNature")); //$NON-NLS-1$
			assertTrue(project.getFolder("assets").exists()); //$NON-NLS-1$
			assertTrue(project.getFolder("public").exists()); //$NON-NLS-1$
		} finally {
			project.delete(true, true, null);
		}
	}
}
