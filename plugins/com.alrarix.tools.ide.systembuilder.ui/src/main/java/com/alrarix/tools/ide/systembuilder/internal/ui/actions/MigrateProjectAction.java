/*
 * Provides a context-menu action that migrates the selected projects from the old System Builder
 * format. selectionChanged and setActivePart keep the project list and workbench page, and enable
 * the action only when both are present. run settles whether old model files should be deleted,
 * from a preference or from a yes/no/cancel question, then calls migrateProjects. migrateProjects
 * configures MigrateSBProjectOperation and runs it under a busy cursor, reports failures in error
 * dialogs, and returns a file that run reveals and opens. The nested Deleter asks for
 * confirmation, listing the files grouped by project, before anything is deleted.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.actions;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.alrarix.tools.ide.systembuilder.core.operations.IAdvisableOperation;
import com.alrarix.tools.ide.systembuilder.core.operations.IArguments;
import com.alrarix.tools.ide.systembuilder.internal.core.migration.IDeletePrompter;
import com.alrarix.tools.ide.systembuilder.internal.core.migration.MigrateSBProjectOperation;
import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;
import com.alrarix.tools.ide.systembuilder.internal.ui.preferences.PromptPreferenceKind;
import com.alrarix.tools.ide.systembuilder.internal.ui.preferences.UIPreferences;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.OperationWithProgressAdapter;
import com.alrarix.tools.utils.Adaptables;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.Multimaps2;
import com.alrarix.tools.utils.ui.core.StatusUtil;
import com.alrarix.tools.utils.ui.dialogs.MessageDialogWithDetails;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

public class MigrateProjectAction implements IObjectActionDelegate
{
    /**
     * Set by setActivePart; when it is null the action stays disabled, which lets run use it
     * without a check.
     */
    private IWorkbenchPage page;
    /**
     * Replaced on each structured selection; an empty list keeps the action disabled.
     */
    private Collection<IProject> projects = Collections.emptyList();
    
    @Override
    @SuppressWarnings("deprecation")
    public void run(IAction action)
    {
        final Shell shell = page.getWorkbenchWindow().getShell();

        // Only the PROMPT kind asks the user; any other kind takes the delete choice straight from
        // the preference below.
        final PromptPreferenceKind prompt = UIPreferences.getDeleteModelInProjectMigration();
        boolean migrate = true;
        boolean delete = UIPreferences.isDeleteModelInProjectMigration();
        
        if (prompt == PromptPreferenceKind.PROMPT)
        {
            // Passing the preference store and key lets the dialog record the answer when its
            // toggle is checked.
            MessageDialogWithToggle dlg = MessageDialogWithToggle.openYesNoCancelQuestion(shell,
                    "Migrate System Builder Projects",
                    "Would you like to delete the old System Builder model files after converting the project(s)?",
                    null, // toggleMessage
                    false, // toggleState
                    UIPlugin.getDefault().getPreferenceStore(),
                    "migrateSBProject.deleteFiles");
            
            // Cancel aborts the whole migration and Yes or No override the preference. Any other
            // return code keeps migrate true and leaves delete at the preference value.
            switch (dlg.getReturnCode())
            {
                case IDialogConstants.CANCEL_ID:
                    migrate = false;
                    break;
                case IDialogConstants.YES_ID:
                    delete = true;
                    break;
                case IDialogConstants.NO_ID:
                    delete = false;
                    break;
                default:
                    break;
            }
        }
        
        if (migrate)
        {
            // May return null, in which case nothing is revealed or opened.
            IFile toOpen = migrateProjects(projects, delete, page.getWorkbenchWindow().getWorkbench());
            
            if (toOpen != null)
            {
                BasicNewResourceWizard.selectAndReveal(toOpen, page.getWorkbenchWindow());
                try
                {
                    IDE.openEditor(page, toOpen, true);
                }
                catch (PartInitException e)
                {
                    // Ignore editor initialization errors
                }
            }
        }
    }
    
    /**
     * Runs the migration for the given projects and returns the operation's result file, or
     * whatever the adapter holds after a failure. Failures are shown as error dialogs instead of
     * being thrown, so callers only need to check the returned file. It may be called without the
     * action instance.
     */
    public static IFile migrateProjects(final Collection<IProject> projects, final boolean deleteOldFiles, IWorkbench workbench)
    {
        final IShellProvider shell = workbench.getModalDialogShellProvider();
        MigrateSBProjectOperation op = new MigrateSBProjectOperation();
        MigrateSBProjectOperation.Args args = op.createArguments();
        
        args.setProjects(projects);
        args.setDeleteModelFiles(deleteOldFiles);
        
        // The prompter is attached only when deletion is requested, so every deletion goes through
        // the Deleter's confirmation.
        if (deleteOldFiles)
            args.setDeletePrompter(new Deleter(shell));
        
        // The casts select the adapt overload that takes the operation interface types.
        OperationWithProgressAdapter<IFile> adapter = OperationWithProgressAdapter.adapt((IAdvisableOperation)op,
                (IArguments)args);
        
        try
        {
            // busyCursorWhile shows a busy cursor and, if the work takes long, a progress dialog;
            // it blocks until the adapter finishes.
            workbench.getProgressService().busyCursorWhile(adapter);
        }
        catch (InvocationTargetException e)
        {
            // A CoreException carries its own status, which is shown as is; any other cause is
            // wrapped in a new error status.
            if (e.getTargetException() instanceof CoreException)
            {
                CoreException ce = (CoreException)e.getTargetException();
                StatusUtil.errorDialog("Migrate System Builder Projects", "Migration failed to complete.",
                        ce.getStatus());
            }
            else
            {
                StatusUtil.errorDialog("Migrate System Builder Projects", "Migration failed to complete.",
                        UIPlugin.error("Migration failed with an exception.", e));
            }
        }
        catch (InterruptedException e)
        {
            StatusUtil.errorDialog("Migrate System Builder Projects", "Migration failed to complete.",
                    UIPlugin.error("Migration interrupted.", e));
        }
        
        // Reached after an error dialog as well, so the result may come from an incomplete run.
        return adapter.getResult();
    }
    
    @Override
    public void selectionChanged(IAction action, ISelection selection)
    {
        // A non-structured selection leaves the previous project list as it was.
        if (selection instanceof IStructuredSelection)
        {
            IStructuredSelection sel = (IStructuredSelection)selection;
            projects = Lists.newArrayListWithCapacity(sel.size());
            IProject project;
            
            // All or nothing: if any element does not adapt to IProject the list is cleared and
            // the loop stops. For example, two projects and one file give an empty list and a
            // disabled action.
            for (Iterator<?> iter = sel.iterator(); iter.hasNext();)
                if ((project = Adaptables.adapt(iter.next(), IProject.class)) != null)
                    projects.add(project);
                else
                {
                    projects.clear();
                    break;
                }
        }
        
        action.setEnabled(!projects.isEmpty() && page != null);
    }
    
    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {
        // A null part clears the page, which disables the action until a part is active again.
        this.page = (targetPart == null) ? null : targetPart.getSite().getPage();
        action.setEnabled(!projects.isEmpty() && page != null);
    }
    
    /**
     * Deletion prompter that shows the files to be removed and deletes them only after the user
     * confirms.
     */
    static class Deleter extends IDeletePrompter.Impl
    {
        IShellProvider shell;
        
        Deleter(IShellProvider shell)
        {
            this.shell = shell;
        }
        
        @Override
        public void delete(IProgressMonitor monitor) throws CoreException
        {
            // Turn the files into a dialog message informing the user of the deletes
            Multimap<IProject, IFile> byProject = Multimaps2.mapLists(getFilesToDelete(), new Function<IResource, IProject>()
            {
                @Override
                public IProject apply(IResource from)
                {
                    return from.getProject();
                }
            });
            
            final StringBuilder buf = new StringBuilder();
            
            // Builds one block per project with indented relative paths; a newline is added before
            // every block except the first. For example, "Project A" followed by "  x", then a
            // blank line, then "Project B" followed by "  y".
            for (IProject project : byProject.keySet())
            {
                if (buf.length() > 0)
                    buf.append(StringUtil.NEWLINE);
                
                buf.append("Project ").append(project.getName()).append(StringUtil.NEWLINE);
                
                for (IFile next : byProject.get(project))
                {
                    buf.append("  ").append(next.getProjectRelativePath()).append(StringUtil.NEWLINE);
                }
            }
            
            // A one-element array lets the anonymous runnable hand the answer back, since captured
            // locals must be final.
            final int[] answer = new int[1];
            
            // syncExec runs the dialog on the UI thread and waits for it, so answer[0] is set
            // before it is read below.
            Display.getDefault().syncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    answer[0] = MessageDialogWithDetails.openYesNoQuestion(shell.getShell(),
                            "Delete Obsolete Files", null,
                            "Are you sure you want to delete files that are no longer required by the QNX System Builder?  " +
                            "They can still be recovered from the workspace's local history.",
                            2, buf.toString());
                }
            });
            
            // Any answer other than Yes skips deletion and returns normally, leaving the files in
            // place.
            if (answer[0] == IDialogConstants.YES_ID)
                doDelete(monitor);
        }
    }
}
