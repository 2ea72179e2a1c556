package com.alrarix.tools.ide.qde.internal.ui.actions;

import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.core.internal.builder.IProjectDependencyChecking;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.menus.IWorkbenchContribution;
import org.eclipse.ui.services.IServiceLocator;

/**
 * Implements the mechanism to choose one of the three modes (none, user, and all)
 * of dependency checking.
 */
public class ActivateDependencyCheckAction extends Action {
    
    /** 
     * Each instance of this class represents a single mode that we can
     * activate for dependency checking.
     */
    private final IProjectDependencyChecking.Mode mode;
    
    /** The currently selected projects on which we are going to set or change modes */
    private Collection<IProjectDependencyChecking> selectedProjects = Collections.emptySet();
    
    /** We need to open message dialogs; hence, a shell */
    private Shell shell;

    /**
     * Constructor 
     * 
     * @param text the name displayed on the appropriate menu item.
     * @param mode the mode we want to activate
     */
    ActivateDependencyCheckAction(final String text, IProjectDependencyChecking.Mode mode) {
        super(text, Action.AS_RADIO_BUTTON);
        this.mode = mode;
    }

    /**
     * Runs the action.
     */
    public void run() {
        // A radio action can also be run when it is being unchecked; only the action that is now
        // checked applies its mode.
        if (!isChecked()) return;
        
        // Turning checking off only changes the mode, synchronously and without asking. Every
        // other mode first asks whether to clean and then changes and cleans in a background job.
        switch (mode) {
        case NONE:
            try {
                WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
                    
                    @Override
                    protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException,
                            InterruptedException {
                        // If the edit is refused, no selected project has its mode changed.
                        if (validateEdit()) {
                            for (IProjectDependencyChecking project : selectedProjects) {
                                project.setDependencyCheckingMode(mode);
                            }
                        }
                    }
                };
                op.run(new NullProgressMonitor());
            }
            catch (InvocationTargetException e) {
                QdeCorePlugin.log(e);
            }
            catch (InterruptedException e) {
                // Interruption ends the action quietly, with nothing logged.
                return;
            }
            break;
            
        default:
            if (proceedWithCleaning()) {
                // The job iterates over a snapshot, because a later menu showing replaces
                // selectedProjects while the job may still be waiting to run.
                final Collection<IProjectDependencyChecking> projectsToClean = new ArrayList<IProjectDependencyChecking>(selectedProjects);
                IResourceRuleFactory ruleFactory = QdeUiPlugin.getWorkspace().getRuleFactory();
                // A workspace-wide build rule keeps the cleaning from running alongside builds or
                // other workspace changes.
                ISchedulingRule rule = ruleFactory.buildRule();
                Job job = new Job("Activate Dependency Checking Mode") {
                    
                    @Override
                    protected IStatus run(IProgressMonitor monitor) {
                        List<IStatus> problems = new ArrayList<IStatus>(projectsToClean.size());
                        // One unit of work per project, consumed by each project's clean.
                        SubMonitor sub = SubMonitor.convert(monitor, projectsToClean.size());
                        // If the edit is refused, no project is changed or cleaned, and the job
                        // still returns OK.
                        if (validateEdit(projectsToClean)) {
                            for (IProjectDependencyChecking next : projectsToClean) {
                                try {
                                    next.setDependencyCheckingMode(mode);
                                    next.cleanProject(sub.newChild(1));
                                }
                                catch (CoreException e) {
                                    problems.add(e.getStatus());
                                }
                            }
                        }
                        sub.done();
                        // No problems gives OK and exactly one gives that status. Several give a
                        // single MultiStatus that carries the first problem's code.
                        return problems.isEmpty() ? Status.OK_STATUS :
                            problems.size() == 1 ? problems.get(0) :
                            new MultiStatus("com.alrarix.tools.ide.qde.ui", problems.get(0).getCode(),
                                    problems.toArray(new IStatus[problems.size()]),
                                    "Problems occurred in cleaning projects", null);
                    }
                };
                job.setRule(rule);
                // A user job, so its progress is shown to the user rather than only in the
                // background.
                job.setUser(true);
                job.setPriority(Job.SHORT);
                job.schedule();
            }
            break;
        }
    }
    
    /**
     * Obtains from each selected project the files that it wishes to have
     * validated and requests from SCM provider validated edit on all of
     * them as a single batch.
     *  
     * @return whether that edit is allowed to be modified
     */
    boolean validateEdit() {
        return validateEdit(selectedProjects);
    }

    private boolean validateEdit(Collection<IProjectDependencyChecking> projects) {
        boolean result = true;
        Set<IFile> toValidateEdit = new HashSet<IFile>();
        for (IProjectDependencyChecking next : projects) {
            // Each project names the files it needs for this mode. The set keeps a file listed by
            // several projects only once, so it is validated once in a single batch.
            for (IFile file : next.getFilesToValidateEdit(mode)) {
                toValidateEdit.add(file);
            }
        }
        // With nothing to validate, the edit is allowed without consulting the workspace.
        if (!toValidateEdit.isEmpty()) {
            IFile[] files = toValidateEdit.toArray(new IFile[toValidateEdit.size()]);
            // Warnings and informational results still allow the edit; only ERROR or worse refuses
            // it. The shell is given so that the workspace can prompt the user.
            result = ResourcesPlugin.getWorkspace().validateEdit(files, shell).getSeverity() < IStatus.ERROR;
        }
        return result;
    }

    /**
     * Call-back invoked when the selection changes.  We have to change our enablement
     * relative to the given selected projects and set our radio selection state according
     * to the given compound mode.
     * 
     * @param newSelection the new selected projects
     * @param collectiveMode the new compound mode of projects
     */
    void selectionChanged(Collection<IProjectDependencyChecking> newSelection, IProjectDependencyChecking.Mode collectiveMode) {
        selectedProjects = newSelection;
        // All three actions receive the same collective mode, so at most one of them ends up
        // checked.
        setChecked(collectiveMode == mode);
        // A null collective mode disables every item and leaves none checked.
        setEnabled(collectiveMode != null);
    }
    
    /**
     * Declares the shell within which this action may display dialogs.
     * 
     * @param shell this action's shell
     */
    void setShell(Shell shell) {
        this.shell = shell;
    }
    
    /**
     * Asks the user, if so configured, whether to clean the affected projects
     * immediately and persists the response; otherwise uses the persisted response.
     * 
     * @return Whether to proceed with cleaning the affected projects
     */
    private boolean proceedWithCleaning() {
        boolean result = true;
        
        Preferences pref = QdeCorePlugin.getDefault().getPluginPreferences();
        // While prompting is on, the user is asked on every mode change. Once it is off, the last
        // stored answer is reused silently.
        boolean prompt = pref.getBoolean("depchk.prompt"); //$NON-NLS-1$
        
        if (prompt) {
            MessageDialogWithToggle dlg =
                new MessageDialogWithToggle(shell,
                        Messages.getString("ActivateDependencyCheckAction.cleanProjectTitle"), //$NON-NLS-1$
                        null,
                        Messages.getString("ActivateDependencyCheckAction.cleanProjectMessage"), //$NON-NLS-1$
                        MessageDialog.QUESTION,
                        new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL},
                        0,
                        null,
                        false);
            dlg.open();
            
            // Any close other than Yes, including dismissing the dialog, counts as No.
            result = dlg.getReturnCode() == IDialogConstants.YES_ID;
            // Checking the toggle turns prompting off. The answer is stored either way, so it
            // becomes the default once prompting stops.
            pref.setValue("depchk.prompt", !dlg.getToggleState()); //$NON-NLS-1$
            pref.setValue("depchk.clean", result); //$NON-NLS-1$
        } else {
            result = pref.getBoolean("depchk.clean"); //$NON-NLS-1$
        }
        
        return result;
    }
    
    /**
     * Contribution item class that organizes these actions into a menu.
     */
    public static final class Contribution extends CompoundContributionItem implements IWorkbenchContribution {
        
        /** The services locator through which we obtain the selection service */
        private IServiceLocator locator;
        
        /** The actions in this menu */
        private ActivateDependencyCheckAction[] actions;

        /**
         * Constructor
         */
        public Contribution() {
        }
        
        /**
         * @see IWorkbenchContribution#initialize(org.eclipse.ui.services.IServiceLocator)
         * 
         * @param serviceLocator the <code>IServiceLocator</code> with which this
         *          context item is associated
         */
        public void initialize(IServiceLocator serviceLocator) {
            // The locator is kept for the selection lookup made each time the menu is about to
            // show.
            this.locator = serviceLocator;
        }
        
        /**
         * @see ContributionItem#dispose()
         */
        public void dispose() {
            locator = null;
            actions = null;
            
            super.dispose();
        }
        
        /**
         * Initializes the shell in which the actions in this menu present
         * user dialogs.  It gets that from the fresh menu.
         * 
         * @param menu the menu just created
         * @param index the index at which to fill the menu
         */
        public void fill(Menu menu, int index) {
            // The shell is taken from each freshly built menu so that dialogs open over the window
            // actually showing it.
            for (ActivateDependencyCheckAction next : getActions()) {
                next.setShell(menu.getShell());
            }
            
            super.fill(menu, index);
        }

        /** 
         * Obtains the actions that are contained in this menu,
         * lazily defining them.
         * 
         * @return the menu's action items
         */
        private ActivateDependencyCheckAction[] getActions() {
            // The three actions are created once and reused for every showing. Their checked and
            // enabled states are refreshed by selectionChanged instead.
            if (actions == null) {
                actions = new ActivateDependencyCheckAction[3];
                actions[0] = new ActivateDependencyCheckAction("&Disable Checking", IProjectDependencyChecking.Mode.NONE);
                actions[1] = new ActivateDependencyCheckAction("Check &All Headers", IProjectDependencyChecking.Mode.ALL);
                actions[2] = new ActivateDependencyCheckAction("Check &User Headers Only", IProjectDependencyChecking.Mode.USER);
            }
            
            return actions;
        }
        
        /**
         * Responds to the Menu Manager's request for my contribution items
         * when my pull-down is about to show.
         * 
         * @return the contribution for each individual menu item
         */
        protected IContributionItem[] getContributionItems() {
            // The selection is read anew each time the menu is built, so the items always reflect
            // the current selection.
            ISelectionService selectionService = locator.getService(ISelectionService.class);
            Collection<IProjectDependencyChecking> selection = getSelectedEligibleProjects(selectionService.getSelection());
            IProjectDependencyChecking.Mode collectiveMode = IProjectDependencyChecking.Mode.modeFor(selection);
            
            ActivateDependencyCheckAction[] actions = getActions();
            // Fresh contribution items wrap the same action instances on every showing.
            IContributionItem[] result = new IContributionItem[actions.length];
            for (int i = 0; i < result.length; i++) {
                actions[i].selectionChanged(selection, collectiveMode);
                result[i] = new ActionContributionItem(actions[i]);
            }
            
            return result;
        }
        
        /**
         * Gets the projects allowed by the current selection.  If the selection contains
         * no eligible projects (including if there is no selection), then an
         * empty collection is returned.
         * 
         * @param selection the current selection
         * @return the collection of <code>IProjectDependencyChecking</code>s 
         *         giving specialized access to the eligible projects
         */
        Collection<IProjectDependencyChecking> getSelectedEligibleProjects(ISelection selection) {
            Collection<IProjectDependencyChecking> result;
            
            // A null or non-structured selection gives no eligible projects.
            if (!(selection instanceof IStructuredSelection)) {
                result = Collections.emptySet();
            } else {
                IStructuredSelection structuredSelection = (IStructuredSelection) selection;
                try {
                    result = getEligibleProjects(structuredSelection.toList());
                }
                catch (CoreException e) {
                    // An eligibility failure is logged and treated as an empty selection rather
                    // than failing the menu.
                    QdeUiPlugin.log(e.getStatus());
                    result = Collections.emptySet();
                }
            }
            
            return result;
        }

        /** 
         * Gets my interfaces on the projects in the given selection.
         * 
         * @param selection a selection of <code>IResource</code>s, which are
         *      related to projects
         * 
         * @return the collection of unique <code>IProjectDependencyChecking</code>
         *      commands adapting the eligible projects of the selection (in no
         *      particular order)
         *      
         * @throws CoreException if an unexpected problem occurs during eligibility testing
         */
        private Collection<IProjectDependencyChecking> getEligibleProjects(Collection<?> selection) throws CoreException {
            // A set, so a project reached through several selected elements is kept once, assuming
            // the registry hands back equal objects; order is not kept.
            Collection<IProjectDependencyChecking> result = new HashSet<IProjectDependencyChecking>();
            
            IProjectDependencyChecking.Registry registry = IProjectDependencyChecking.Registry.INSTANCE;
            for (Object next : selection) {
                IProject project = null;
                if (next instanceof IProject) {
                    project = (IProject) next;
                } else if (next instanceof IAdaptable) {
                    // Elements that are neither projects nor adaptable to one are skipped.
                    project = ((IAdaptable) next).getAdapter(IProject.class);
                }
                
                // Projects the registry does not report as capable are left out of the result.
                if ((project != null) && registry.isDependencyCheckingCapable(project)) {
                    result.add(registry.getDependencyChecking(project));
                }
            }
            
            return result;
        }
    }
}
