/*
 * Holds the page logic shared by project-creation wizard pages built around a
 * NewProjectDescriptor. extendControl adds subclass controls and a working-set group to a page
 * that already exists. validatePage checks the location and name the user entered and copies them
 * into the model. createProject runs the model's creation in a workspace operation, reveals the
 * result on the UI thread, adds it to the chosen working sets and undoes the work on cancel or
 * failure. When a project exists at the end, it schedules a full build.
 */
package com.alrarix.tools.ide.bbt.internal.ui.wizards;

import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.sdk.InvalidSDKException;
import com.alrarix.tools.bbt.ui.AbstractMessageDialogWithLink;
import com.alrarix.tools.bbt.ui.sdk.ISDKUIProviderRegistry;
import com.alrarix.tools.ide.bbt.core.BBTNativeSDK;
import com.alrarix.tools.ide.bbt.internal.core.mbs.NewProjectDescriptor;
import com.alrarix.tools.ide.bbt.internal.ui.BBTUIPlugin;
import com.alrarix.tools.utils.Duck;
import com.alrarix.tools.utils.PathUtil;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.ui.core.DisplayUtil;
import com.alrarix.tools.utils.ui.core.StatusUtil;
import com.alrarix.tools.utils.ui.editors.EditorUtility;
import com.alrarix.tools.utils.ui.jface.UIFactory;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.dialogs.WorkingSetGroup;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

class NewProjectGeneralPageHelper {

    /**
     * The working-set page ids offered by both kinds of working-set group.
     */
    private static final String	CDT_WORKING_SET_ID		= "org.eclipse.cdt.ui.CElementWorkingSetPage";
    private static final String	RESOURCE_WORKING_SET_ID	= "org.eclipse.ui.resourceWorkingSetPage";

    /**
     * \s also matches tabs and newlines, not only the space character.
     */
    private Pattern				whitespace				= Pattern.compile("\\s");

    private final NewProjectDescriptor			model;
    private IStructuredSelection	initialSelection;
    private WorkingSetGroup			workingSetGroup;
    /**
     * When true, an existing project directory is expected: validatePage gives no warning and
     * createProject asks no overwrite question.
     */
    private boolean					isImportExisting;
    /**
     * When null, createProject does not change the perspective.
     */
    private IConfigurationElement	configElement;

    public NewProjectGeneralPageHelper(NewProjectDescriptor model, IStructuredSelection initialSelection) {
        super();
        this.model = model;
        this.initialSelection = initialSelection;

    }

    public boolean isImportExisting() {
        return isImportExisting;
    }

    public void setImportExisting(boolean importExisting) {
        isImportExisting = importExisting;
    }

    public void setWizardConfigurationElement(IConfigurationElement configElement) {
        this.configElement = configElement;
    }

    protected final NewProjectDescriptor getDescriptor() {
        return model;
    }

    protected IStructuredSelection getInitialSelection() {
        return initialSelection;
    }

    /**
     * Pages of this kind build their own working-set group, so workingSetGroup stays null and
     * getSelectedWorkingSets reads from the page. The page's control must already exist.
     */
    void extendControl(WizardNewProjectCreationPage page) {
        Composite me = (Composite) page.getControl();

        // pass the number of columns of the parent's layout
        createAdditionalControls(me, getNumberOfColumnsInLayout(me));

        // insert the working set group
        page.createWorkingSetGroup(me, getInitialSelection(), new String[] {CDT_WORKING_SET_ID, RESOURCE_WORKING_SET_ID});
        Dialog.applyDialogFont(me);
    }

    /**
     * Other pages get a WorkingSetGroup created here. The page's control must already exist and be
     * a Composite.
     */
    void extendControl(IWizardPage page) {
        Composite me = (Composite) page.getControl();
        int columns = getNumberOfColumnsInLayout(me);

        createAdditionalControls(me, columns);

        // must create a working set group for WizardPage
        Composite workingSetGroupContainer = me;
        // In a grid with two or more columns, a margin-free composite spanning every column puts
        // the group on a full row of its own.
        if (columns > 1) {
            workingSetGroupContainer = UIFactory.hfill(UIFactory.span(columns, UIFactory.margins(new Composite(me, SWT.NONE), 0, 0, 0, 0)));
        }
        workingSetGroup = new WorkingSetGroup(workingSetGroupContainer, getInitialSelection(), new String[] {CDT_WORKING_SET_ID, RESOURCE_WORKING_SET_ID});
        Dialog.applyDialogFont(me);
    }

    private int getNumberOfColumnsInLayout(Composite composite) {
        // Any layout other than GridLayout gives 0 columns, so the working-set group is then
        // placed directly in the page control.
        return composite.getLayout() instanceof GridLayout ? ((GridLayout) composite.getLayout()).numColumns : 0;
    }

    /**
     * columns may be 0 when the parent does not use a GridLayout.
     */
    protected void createAdditionalControls(Composite parent, int columns) {
        // Nothing to do. Hook for subclasses
    }

    protected boolean validatePage(WizardPage page) {
        boolean result = true;
        // The page's methods are called by name through Duck, so the page must have
        // getProjectName, getLocationPath and a useDefaults method that returns a boolean.
        Duck wizardPage = new Duck(page);
        String projName = (String) wizardPage.invoke("getProjectName");
        IPath directoryPath = (IPath) wizardPage.invoke("getLocationPath");
        // An empty location fails without a message, but the name is still checked below.
        if (PathUtil.isEmpty(directoryPath)) {
            result = false;
        } else {
            // The model stores the location before the name is added. With the default location,
            // /ws and app give /ws/app as the directory to check.
            model.setLocation(directoryPath);
            if ((Boolean) wizardPage.invoke("useDefaults") && projName != null) {
                directoryPath = directoryPath.append(projName);
            }

            String directory = directoryPath.toOSString();
            File directoryFile = directoryPath.toFile();
            File parent = directoryFile.getParentFile();
            // perform location sanity checks
            if (whitespace.matcher(directory).find()) {
                page.setMessage("Path contains spaces that will interfere with make: " + directory, IMessageProvider.ERROR);
                result = false;
            }
            // Ensure that the provided project location does not exist or is a
            // folder awaiting import.
            else if (directoryFile.exists() && !directoryFile.isDirectory()) {
                page.setMessage("Selected location is not a directory.", IMessageProvider.ERROR);
                result = false;
            }
            // and that the parent path does exist
            else if (parent != null && !parent.exists()) {
                page.setMessage(NLS.bind("The directory \"{0}\" does not exist.", parent.getAbsolutePath()), IMessageProvider.ERROR);
                result = false;
            } else if (!isImportExisting() && directoryFile.exists()) {
                // only warn when the directory already exists and existing
                // code is not being imported
                page.setMessage("Project directory already exists.", IMessageProvider.WARNING);
            }
        }

        // Validate the project name
        if (StringUtil.isBlank(projName)) {
            result = false;
        } else {
            model.setProjectName(projName);
            if (ResourcesPlugin.getWorkspace().getRoot().getProject(projName).exists()) {
                // setMessage replaces any earlier message, so this error hides a location warning
                // set above.
                page.setMessage(NLS.bind("A project named \"{0}\" already exists.", projName), IMessageProvider.ERROR);
                result = false;
            }
        }

        return result;
    }

    /**
     * The page's own working-set group is used first, then the one built in extendControl, and
     * otherwise an empty array.
     */
    public IWorkingSet[] getSelectedWorkingSets(IWizardPage page) {
        IWorkingSet[] result;
        if (page instanceof WizardNewProjectCreationPage) {
            result = ((WizardNewProjectCreationPage) page).getSelectedWorkingSets();
        } else if (workingSetGroup != null) {
            result = workingSetGroup.getSelectedWorkingSets();
        } else {
            result = new IWorkingSet[0];
        }
        return result;
    }

    public IProject createProject(final IWizardPage wizardPage, final IWorkbenchPage workbenchPage) {
        final IWorkbenchWindow window = workbenchPage == null ? null : workbenchPage.getWorkbenchWindow();
        IWizardContainer container = wizardPage.getWizard().getContainer();
        // The shell and runnable context come from the wizard container first, then from the
        // workbench window, and last from the active shell or window.
        final Shell shell = container != null ? container.getShell() : window != null ? window.getShell() : DisplayUtil.getActiveShell();
        IRunnableContext runnableContext = container != null ? container : window != null ? window : BBTUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();

        // a runnable that will invoke the descriptor's
        // createProject(IProgressMonitor) method
        IRunnableWithProgress op = new WorkspaceModifyOperation() {

            @Override
            protected void execute(IProgressMonitor monitor) throws CoreException {
                // perform resource creation
                model.createProject(monitor);
                Runnable selectAndReveal = null;
                // can only complete this section if we have the workbench and
                // project.
                if (model.getFileToOpen() != null && workbenchPage != null) {
                    final IFile fileToOpen = model.getFileToOpen();
                    final IEditorInput input = new FileEditorInput(fileToOpen);
                    final String editorID = EditorUtility.getEditorID(input);
                    if (editorID != null && window != null) {
                        // open registered editor from the outer thread after
                        // reveal
                        selectAndReveal = new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    BasicNewResourceWizard.selectAndReveal(fileToOpen, window);
                                    workbenchPage.openEditor(input, editorID, true);
                                } catch (PartInitException e) {
                                    BBTUIPlugin.error("Failed to open project template source file.", e);
                                }
                            }
                        };
                    }
                }

                // otherwise fall back to revealing the project itself
                if (selectAndReveal == null && model.getProject() != null && window != null) {
                    final IProject projectToReveal = model.getProject();
                    selectAndReveal = new Runnable() {

                        @Override
                        public void run() {
                            BasicNewResourceWizard.selectAndReveal(projectToReveal, window);
                        }
                    };
                }

                if (selectAndReveal != null) {
                    // reveal asynchronously on the UI thread
                    shell.getDisplay().asyncExec(selectAndReveal);
                }
            }
        };

        try {
            boolean attemptCreate = true;
            if (!isImportExisting() && model.storageDirectoryExists()) {
                // The buttons are No at index 0, which is the default, and Yes at index 1. open
                // returns the chosen index, so only Yes (1) sets attemptCreate.
                MessageDialog dlg = new MessageDialog(shell, "Override Project Configuration", null, "The selected project directory already exists. Existing source files will not be overwritten but the project configuration will be replaced. Continue?", MessageDialog.QUESTION,
                        new String[] {IDialogConstants.NO_LABEL, IDialogConstants.YES_LABEL}, 0);
                attemptCreate = dlg.open() == 1;
            }
            if (attemptCreate) {
                // execute the projectOp on another thread and wait until it's
                // done
                runnableContext.run(true, false, op);

                if (model.getProject() != null && window != null) {
                    // Working sets are only applied when there is a window whose workbench can
                    // supply the working-set manager.
                    IWorkingSet[] workingSets = getSelectedWorkingSets(wizardPage);
                    window.getWorkbench().getWorkingSetManager().addToWorkingSets(model.getProject(), workingSets);
                }

                if (configElement != null) {

                    BasicNewProjectResourceWizard.updatePerspective(configElement);
                }
            }
        } catch (InterruptedException e) {
            // respond to cancellation
            try {
                // Cancelling undoes partial creation; if the revert itself fails, only an error
                // dialog is shown.
                model.revert();
            } catch (CoreException e2) {
                StatusUtil.errorDialog("Create Project", "Error reverting incomplete project creation.", e2.getStatus());
            }
        } catch (InvocationTargetException e) {
            Throwable realException = e.getTargetException();
            try {
                model.revert();
            } catch (CoreException e2) {
                StatusUtil.errorDialog("Create Project", "Error reverting incomplete project creation.", e2.getStatus());
            }
            // An InvalidSDKException gets a dialog with a link that opens configuration for the
            // native SDK; any other exception just shows its message.
            if (!(realException instanceof InvalidSDKException)) {
                MessageDialog.openError(shell, "Error", realException.getMessage());
            } else {
                // The SDK is looked up before the dialog opens so that the link handler can use
                // it.
                final IBlackBerryTabletSDKDescriptor theSDK = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(BBTNativeSDK.KIND, null);
                new AbstractMessageDialogWithLink(shell, "Invalid BlackBerry Native SDK", realException.getMessage(), MessageDialog.ERROR, "Configure SDK...") {

                    @Override
                    protected void handleLink(SelectionEvent event) {
                        ISDKUIProviderRegistry.INSTANCE.getProvider(theSDK).openSDKConfigurationUI(shell, true);
                    }
                }.open();
            }
        }

        // if creation is still viable...
        if (model.getProject() != null && model.getProject().exists()) {
            // build the project the first time
            new WorkspaceJob(NLS.bind("Building project {0}", model.getProject().getName())) {

                // adopt the workspace build rule
                {
                    // With the workspace build rule, the job does not run at the same time as
                    // other builds.
                    setRule(model.getProject().getWorkspace().getRuleFactory().buildRule());
                }

                @Override
                public IStatus runInWorkspace(final IProgressMonitor monitor) throws CoreException {
                    model.getProject().build(IncrementalProjectBuilder.FULL_BUILD, monitor);
                    return Status.OK_STATUS;
                }

            }.schedule();
        }

        // This may be null when creation was declined or failed; the import wizard's finish result
        // depends on it.
        return model.getProject();
    }
}
