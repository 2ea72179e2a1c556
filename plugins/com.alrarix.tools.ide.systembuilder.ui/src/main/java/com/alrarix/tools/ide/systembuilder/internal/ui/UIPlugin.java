/*
 * Acts as the bundle activator for the System Builder UI plug-in and gives the rest of the plug-in
 * static access to it. On start it records itself as the shared instance and swaps in a status
 * helper bound to this bundle. It then initializes the optimization catalogue and schedules a
 * background job. That job looks for workspace projects with the old System Builder nature and, if
 * the preference allows, opens a migration dialog on the UI thread. Stop undoes these steps in
 * reverse order. The static logging and status methods go through whichever helper is current, so
 * they still work outside the started span.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.systembuilder.core.SystemBuilderNature;
import com.alrarix.tools.ide.systembuilder.internal.ui.dialogs.MigrateProjectsDialog;
import com.alrarix.tools.ide.systembuilder.internal.ui.preferences.UIPreferences;
import com.alrarix.tools.ide.systembuilder.internal.ui.wizards.diet.OptimizationSpec;
import com.alrarix.tools.utils.StatusHelper;

import java.util.Arrays;
import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class UIPlugin extends AbstractUIPlugin
{
    /**
     * Bundle identifier used to look up image resources in this plug-in.
     */
    public static final String PLUGIN_ID = "com.alrarix.tools.ide.systembuilder.ui";
    
    /**
     * Set in start and cleared in stop, so getDefault() returns null outside that span.
     */
    private static UIPlugin plugin;
    /**
     * Starts as the default helper so the static status methods can be called before start; start
     * replaces it with one tied to this bundle.
     */
    private static StatusHelper statusHelper = StatusHelper.DEFAULT;
    
    @Override
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        
        plugin = this;
        statusHelper = new StatusHelper(context.getBundle());
        
        OptimizationSpec.getCatalogue(); // Initialize the catalogue early
        
        // Only schedules a job, so start returns without waiting for discovery or for the user.
        migrateProjects();
    }

    @Override
    public void stop(BundleContext context) throws Exception
    {
        // The catalogue is disposed while the instance is still set, before any later teardown.
        OptimizationSpec.getCatalogue().dispose();
        
        // Restoring the default keeps the static status methods usable after the plug-in has
        // stopped.
        statusHelper = StatusHelper.DEFAULT;
        plugin = null;
        
        super.stop(context);
    }

    public static UIPlugin getDefault()
    {
        return plugin;
    }
    
    public static ImageDescriptor getImageDescriptor(String path)
    {
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }
    
    public static void log(IStatus status)
    {
        statusHelper.log(status);
    }
    
    public static IStatus error(String message, Throwable t)
    {
        return statusHelper.error(message, t);
    }
    
    public static IStatus warning(String message, Throwable t)
    {
        return statusHelper.warning(message, t);
    }
    
    public static IStatus summarize(String message, Iterable<? extends IStatus> problems)
    {
        return statusHelper.summarize(message, problems);
    }
    
    public static IStatus multiStatus(String message, IStatus... problems)
    {
        return statusHelper.multiStatus(message, problems);
    }
    
    public static IStatus multiStatus(String message, Iterable<? extends IStatus> problems)
    {
        return statusHelper.multiStatus(message, problems);
    }
    
    /**
     * Returns the named section, creating it on first request so callers never get null. It needs
     * the plug-in started, because getDefault() is null otherwise.
     */
    public static IDialogSettings getDialogSettings(String sectionName)
    {
        IDialogSettings settings = getDefault().getDialogSettings();
        IDialogSettings result = settings.getSection(sectionName);
        
        if (result == null)
            result = settings.addNewSection(sectionName);
        
        return result;
    }
    
    private void migrateProjects()
    {
        new Job("System Builder project migration discovery")
        {
            {
                // The workspace-root rule means the scan runs only while no other job holds a
                // conflicting workspace rule, and blocks such jobs while it runs.
                setRule(ResourcesPlugin.getWorkspace().getRoot());
                setSystem(true);
            }

            @Override
            protected IStatus run(IProgressMonitor monitor)
            {
                // The preference is read when the job runs, not when start is called.
                if (UIPreferences.isMigrateProjectsOnStartup())
                {
                    final Collection<IProject> candidates = findProjectsToMigrate();
                    
                    if (!candidates.isEmpty())
                    {
                        final IShellProvider shell = PlatformUI.getWorkbench().getModalDialogShellProvider();
                        
                        // The dialog must be created on the UI thread; asyncExec queues it and
                        // returns, so the job finishes without waiting for the user.
                        Display.getDefault().asyncExec(new Runnable()
                        {
                            public void run()
                            {
                                MigrateProjectsDialog dlg = new MigrateProjectsDialog(shell.getShell(), candidates);
                                // Blocking makes open() run the event loop until the user closes
                                // the dialog.
                                dlg.setBlockOnOpen(true);
                                dlg.open();
                            }
                        });
                    }
                }
                
                // Reports OK whether or not any candidates were found or the step was skipped.
                return Status.OK_STATUS;
            }
            
            private Collection<IProject> findProjectsToMigrate()
            {
                // Iterables.filter is a lazy view, so copying it into a list fixes the candidate
                // set before it is handed to the UI runnable.
                return Lists.newArrayList(Iterables.filter(
                        Arrays.asList(ResourcesPlugin.getWorkspace().getRoot().getProjects()),
                        SystemBuilderNature.hasOldSystemBuilderNature()));
            }
        }.schedule();
    }
}
