/*
 * Imports existing source code as a new project. The workbench calls init before addPages, and
 * addPages hands the saved selection to the general page; the general page and the advanced page
 * fill one shared NewProjectDescriptor. On finish the descriptor gets a fixed template, build
 * style and BlackBerry flag, and the general page creates the project. Finish succeeds only when a
 * project comes back.
 */
package com.alrarix.tools.ide.bbt.internal.ui.wizards;

import com.alrarix.tools.ide.bbt.internal.core.mbs.BuildStyle;
import com.alrarix.tools.ide.bbt.internal.core.mbs.NewProjectDescriptor;
import com.alrarix.tools.ide.bbt.internal.core.mbs.ProjectTemplateRegistry;
import com.alrarix.tools.ide.core.QnxIdeCorePreferences;
import com.alrarix.tools.utils.BasicSettings;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class BBTProjectExistingCodeImportWizard extends Wizard implements IImportWizard {

    /**
     * Both pages write into this one descriptor, so whatever they set is still there when
     * performFinish runs.
     */
    private final NewProjectDescriptor					model = new NewProjectDescriptor(ResourcesPlugin.getWorkspace(), new BasicSettings("dummy"));
    private BBTProjectExistingCodeImportGeneralPage		mainPage;
    private BBTProjectExistingCodeImportAdvancedPage	advancedPage;
    private IStructuredSelection						initialSelection;
    private IWorkbenchPage								workbenchPage;

    public BBTProjectExistingCodeImportWizard() {
        setDefaultPageImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.alrarix.tools.ide.bbt.ui", "$nl$/icons/full/wizban/import_existing_code.png"));
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        initialSelection = selection;
        // Kept so that createProject can reveal the new project or open its file in this page.
        workbenchPage = workbench.getActiveWorkbenchWindow().getActivePage();
    }

    @Override
    public void addPages() {
        // initialSelection is set by init, so this relies on init having run before addPages.
        mainPage = new BBTProjectExistingCodeImportGeneralPage(model, initialSelection);
        addPage(mainPage);
        advancedPage = new BBTProjectExistingCodeImportAdvancedPage(model);
        addPage(advancedPage);
    }

    @Override
    public boolean performFinish() {
        // These three values are set at finish, replacing whatever the pages left in the model, so
        // every import uses the empty custom-build template with a makefile build.
        model.setTemplate(ProjectTemplateRegistry.INSTANCE.getTemplate("com.alrarix.tools.ide.bbt.core.customBuild.empty"));
        model.setBuildStyle(BuildStyle.MAKEFILE);
        model.setBlackBerryProject(true);

        IProject newProject = mainPage.createProject(workbenchPage);
        QnxIdeCorePreferences.setActiveProject(newProject);

        // A null project makes performFinish return false, which keeps the wizard open.
        if (newProject != null) {
            return true;
        }
        return false;
    }

}
