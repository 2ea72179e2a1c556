package com.alrarix.tools.ide.systembuilder.internal.ui.wizards;

import com.google.common.base.Supplier;
import com.alrarix.tools.ide.systembuilder.internal.core.CreateImageMakefileOperation;
import com.alrarix.tools.ide.systembuilder.internal.core.CreateProjectOperation;
import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.utils.StringUtil;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.dialogs.WizardNewProjectReferencePage;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

/**
 * Wizard that creates a System Builder project, its build file and an image makefile in one finish
 * step. The pages share the project through getProject().
 */
public class ProjectNewWizard extends Wizard implements
        INewWizard,
        IExecutableExtension
{
    private static final String CDT_WORKING_SET_ID =
        "org.eclipse.cdt.ui.CElementWorkingSetPage"; //$NON-NLS-1$
    private static final String RESOURCE_WORKINGS_SET_ID =
        "org.eclipse.ui.resourceWorkingSetPage"; //$NON-NLS-1$

    private IWorkbench workbench;
    private IStructuredSelection selection;
    private IConfigurationElement configElement;

    private WizardNewProjectCreationPage mainPage;
    private BuildFileWizardBlock wizardBlock;
    private ImageMakefileCombinationPage comboPage;
    private WizardNewProjectReferencePage referencePage;
    private final CreateProjectOperation createOp = new CreateProjectOperation();
    private final CreateProjectOperation.Args createArgs =
        createOp.createArguments();
    private final CreateImageMakefileOperation makefileOp =
        new CreateImageMakefileOperation();
    private final CreateImageMakefileOperation.Args makefileArgs =
        makefileOp.createArguments();
    private IProject project;

    /**
     * Dialog settings are keyed by this class's name, so they carry over between runs of this
     * wizard.
     */
    public ProjectNewWizard()
    {
        setDefaultPageImageDescriptor(UIPlugin.getImageDescriptor(
            "$nl$/icons/full/wizban/new_project.gif")); //$NON-NLS-1$

        //  Initialize the dialog settings.
        setDialogSettings(
            UIPlugin.getDialogSettings(getClass().getName()));
    }

    @Override
    public void init(IWorkbench workbench,
                     IStructuredSelection selection)
    {
        this.workbench = workbench;
        this.selection = selection;
        setWindowTitle("New QNX System Builder Project");

        //  Default the image name to the project name.
        makefileArgs.setDefaultImageName(new Supplier<String>() {
            @Override
            public String get()
            {
                IProject project = getProject();
                return project != null ?
                    CreateImageMakefileOperation.trimProjectNameAffixes(
                        project.getName()) :
                    "image";
            }
        });
    }

    @Override
    public void setInitializationData(IConfigurationElement config,
                                      String propertyName,
                                      Object data)
        throws CoreException
    {
        this.configElement = config;
    }

    public IStructuredSelection getSelection()
    {
        return selection;
    }

    public IWorkbench getWorkbench()
    {
        return workbench;
    }

    @Override
    public void addPages()
    {
        //  Create the project creation page.
        mainPage = new WizardNewProjectCreationPage("main") {
            @Override
            public void createControl(Composite parent)
            {
                super.createControl(parent);
                Composite me = (Composite)getControl();

                //  Add the working-set group.
                createWorkingSetGroup(
                    me, ProjectNewWizard.this.getSelection(),
                    new String[]{CDT_WORKING_SET_ID, RESOURCE_WORKINGS_SET_ID});

                //  Set the font to match the parent.
                Dialog.applyDialogFont(me);
            }
        };
        mainPage.setTitle("System Builder Project");
        mainPage.setDescription("Create a new System Builder project.");
        addPage(mainPage);

        //  Common wizard block that provides the build-file page.
        wizardBlock = new BuildFileWizardBlock(this, new Supplier<IProject>() {
            @Override
            public IProject get()
            {
                return getProject();
            }
        });
        wizardBlock.addPages();

        //  Create the combination page that provides the image makefile,
        //  platform, and BSP sections.
        comboPage = new ImageMakefileCombinationPage(
            getSelection(), makefileArgs, new BuildFileBlockWrapper(wizardBlock));
        addPage(comboPage);

        //  Add the reference page if there are any projects to reference.
        if(ResourcesPlugin.getWorkspace().getRoot().getProjects().length > 0) {
            referencePage = new WizardNewProjectReferencePage("references");
            referencePage.setTitle("Project References");
            referencePage.setDescription("Select referenced projects.");
            addPage(referencePage);
        }
    }

    private IProject getProject()
    {
        // Once the project has been created, it wins over the main page. Before that, a blank name
        // gives null, and a non-blank name gives a handle to a project that may not exist yet.
        return project != null ? project :
            StringUtil.isBlank(mainPage.getProjectName()) ?
                null :
                mainPage.getProjectHandle();
    }

    private void fillCreateArgs()
    {
        createArgs.setProject(getProject());
        createArgs.setCPUVariant(wizardBlock.getPlatform());
        // A location is passed only when the user turns off the default, so the operation
        // otherwise uses its own default.
        if(!mainPage.useDefaults()) {
            createArgs.setLocation(mainPage.getLocationURI());
        }
        else {
            createArgs.setLocation(null);
        }
        if(referencePage != null) {
            createArgs.setReferences(referencePage.getReferencedProjects());
        }
    }

    private void fillMakefileArgs()
    {
        makefileArgs.setFilename("Makefile");
        // This reads the project from createArgs, so fillCreateArgs must run first. The build file
        // goes under "src/build" in that project.
        makefileArgs.setBuildFile(
            createArgs.getProject().getFullPath().append("src/build"));
        makefileArgs.setCPU(wizardBlock.getPlatform().cpu());
    }

    @Override
    public boolean performFinish()
    {
        //  Fill in the project-creation arguments.
        fillCreateArgs();

        //  Fill in the image makefile arguments.
        comboPage.fillOperationArgs();

        //  Fill in the makefile creation arguments.
        fillMakefileArgs();

        //  Create the progress operation to create the project, build file,
        //  and image makefile.
        IRunnableWithProgress op = new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor pm)
                throws InvocationTargetException
            {
                // Six units split evenly: 2 for the project, 2 for the build file and 2 for the
                // makefile.
                SubMonitor monitor = SubMonitor.convert(pm, 6);
                try {
                    //  Create the project
                    CreateProjectOperation.Result createResult =
                        createOp.execute(
                            createArgs, monitor.newChild(2));
                    // Storing the created project lets later getProject() calls return it. These
                    // include the wizard block's supplier, the image-name supplier and the final
                    // result check.
                    project = createResult.getProject();

                    //  Create the build file, named "build", in the source
                    //  container.
                    wizardBlock.performFinish(
                        createResult.getSourceContainer(), "build",
                        monitor.newChild(2));

                    //  Make an image makefile.
                    makefileArgs.setContainer(createResult.getImagesContainer());
                    makefileOp.execute(makefileArgs, monitor.newChild(2));
                }
                catch(CoreException e) {
                    // IRunnableWithProgress may throw only InvocationTargetException, so the
                    // CoreException is wrapped here and unwrapped for the error dialog below.
                    throw new InvocationTargetException(e);
                }
                finally {
                    monitor.done();
                }
            }
        };

        //  Run the operation.
        try {
            // Runs in a forked thread and cannot be cancelled. Working sets and the perspective
            // are handled only after all three steps succeed.
            getContainer().run(true, false, op);

            //  Add the new project the selected working sets.
            IWorkingSet[] workingSets = mainPage.getSelectedWorkingSets();
            // The wizard block gets its project through getProject(), which by now returns the
            // created project.
            getWorkbench().getWorkingSetManager().addToWorkingSets(
                wizardBlock.getProject(), workingSets);

            //  Switch to the perspective configured for this wizard.
            BasicNewProjectResourceWizard.updatePerspective(configElement);
        }
        catch(InterruptedException e) {
            // Clearing the project makes the return value false, so a failed run reports no
            // project.
            project = null;
        }
        catch(InvocationTargetException e) {
            Throwable realException = e.getTargetException();
            MessageDialog.openError(
                getShell(), "Error", realException.getMessage());
            // Same reset after an error, once the user has seen the message.
            project = null;
        }

        //  Return true if the project was created.
        return project != null ? true : false;
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page)
    {
        //  Fill in the project to referenced by the combination page when leaving
        //  the primary page.
        if(page == mainPage) {
            // The combination page is told about the project only when the main page has a
            // non-blank name. Otherwise it keeps its previous value.
            IProject project = getProject();
            if(project != null) {
                comboPage.setProject(project);
            }
        }

        //  The common wizard block takes the next page if it can.
        IWizardPage result = wizardBlock.getNextPage(page, comboPage);

        //  If the wizard block didn't have a page to take, go to the next page
        //  here.
        if(result == null) {
            result = super.getNextPage(page);
        }
        return result;
    }

    @Override
    public IWizardPage getPreviousPage(IWizardPage page)
    {
        //  The common wizard block takes the previous page if it can.
        IWizardPage result = wizardBlock.getPreviousPage(page, comboPage);

        //  If the wizard block didn't have a page to take, go to the previous
        //  page here.
        if(result == null) {
            result = super.getPreviousPage(page);
        }
        return result;
    }

    @Override
    public void dispose()
    {
        //  Dispose the wizard block.
        wizardBlock.dispose();
        super.dispose();
    }

    /**
     * Class which wraps the build-file wizard block as the interface required
     * by the {@code ImageMakefileCombinationPage} to get the platform and the
     * source BSP.
     */
    private static class BuildFileBlockWrapper
        implements ImageMakefileCombinationPage.IBuildFileData
    {
        private final BuildFileWizardBlock buildFileBlock;

        /**
         * Constructs a build-file wizard-block wrapper object for the given
         * build file block.
         *
         * @param buildFileBlock    the build file wizard block
         */
        BuildFileBlockWrapper(BuildFileWizardBlock buildFileBlock)
        {
            this.buildFileBlock = buildFileBlock;
        }

        @Override
        public TargetCPU.Variant getPlatform()
        {
            return buildFileBlock.getPlatform();
        }

        @Override
        public IProject getSourceBSP()
        {
            return buildFileBlock.getSourceBSP();
        }
    }
}
