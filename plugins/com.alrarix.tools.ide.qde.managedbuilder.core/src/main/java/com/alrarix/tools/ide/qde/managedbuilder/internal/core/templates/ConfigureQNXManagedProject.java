/*
 * Runs the project-creation steps in a fixed order, with one progress tick each: path entry
 * stores, managed-build options, initial makefiles and scanner discovery. Each step appends its
 * failures to a shared status list instead of throwing, so the later steps still run. After the
 * monitor is closed, all collected statuses are raised together in one ProcessFailureException.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates;

import com.google.common.collect.Lists;
import com.alrarix.tools.ide.qde.managedbuilder.core.MBSMetadataUtil;
import com.alrarix.tools.ide.qde.managedbuilder.internal.core.discovery.ScannerConfigDiscoveryUtil;

import java.util.Collection;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator;
import org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator2;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.SubMonitor;

public class ConfigureQNXManagedProject extends QNXProcessRunner {

    @Override
    protected void process(IQNXProjectContext ctx) throws ProcessFailureException {
        ctx.beginTask("Creating project " + ctx.getProject().getName(), 4);

        List<IStatus> status = Lists.newArrayList();
        try {
            // Set up path entry store
            setUpPathEntryContainer(status, ctx.getProject(), ctx);
            ctx.worked(1);
            // Set up MBS project properties
            setManagedBuildOptions(status, ctx.getProject(), ctx);
            ctx.worked(1);
            generateInitialMakefiles(status, ctx.getProject(), ctx);
            ctx.worked(1);
            // Finalize scanner config discovery
            setUpScannerDiscovery(status, ctx.getProject(), ctx);
            ctx.worked(1);
        } finally {
            // Runs even if a step throws an unchecked exception, so progress is closed on every
            // path.
            ctx.done();
        }

        if (!status.isEmpty()) {
            throw new ProcessFailureException("Failed to apply initial settings to project " + ctx.getProject().getName(),
                    status);
        }
    }

    /**
     * Uses the project's active configuration and does nothing when there is none. Generators that
     * implement the second interface are initialised with the configuration and builder directly;
     * others are initialised from the project's build info.
     */
    private void generateInitialMakefiles(Collection<? super IStatus> status, IProject project,
            IQNXProjectContext ctx) {
        ctx.subTask("Generating initial makefiles");
        IConfiguration config = MBSMetadataUtil.getActiveConfiguration(project);
        if (config != null) {
            // Initialize the generator explicitly
            IManagedBuilderMakefileGenerator generator = config.getBuilder().getBuildFileGenerator();
            if (generator instanceof IManagedBuilderMakefileGenerator2) {
                IManagedBuilderMakefileGenerator2 generator2 = (IManagedBuilderMakefileGenerator2) generator;
                // build kind 6 is a full build
                generator2.initialize(6, config, config.getBuilder(), ctx);
            } else {
                generator.initialize(project, ManagedBuildManager.getBuildInfo(project), ctx);
            }

            try {
                // Only child statuses of error severity or worse are kept, so warnings from
                // regeneration are dropped; a CoreException adds its own status instead.
                MultiStatus multi = generator.regenerateMakefiles();
                if (multi != null) {
                    for (IStatus next : multi.getChildren()) {
                        if (next.getSeverity() >= IStatus.ERROR) {
                            status.add(next);
                        }
                    }
                    return;
                }
            } catch (CoreException e) {
                status.add(e.getStatus());
            }
        }
    }

    /**
     * Adds a path entry store to every configuration of one project description, then applies them
     * all with a single setProjectDescription call. Progress is sized as one tick per
     * configuration plus one for that final save. A failure on one configuration is recorded and
     * the remaining configurations still proceed.
     */
    private void setUpPathEntryContainer(Collection<? super IStatus> status, IProject project, IQNXProjectContext ctx) {
        ICProjectDescription projDesc = CCorePlugin.getDefault().getCoreModel().getProjectDescription(project);
        ICConfigurationDescription[] configurations = projDesc.getConfigurations();
        IProgressMonitor monitor = SubMonitor.convert(ctx, configurations.length + 1);

        for (ICConfigurationDescription configDesc : configurations) {
            monitor.subTask("Creating path entry store for configuration " + configDesc.getName());
            try {
                // Create a path entry store for this configuration
                configDesc.create("org.eclipse.cdt.core.PathEntryStore",
                        "com.alrarix.tools.ide.qde.managedbuilder.core.pathentrystore");
            } catch (CoreException e) {
                status.add(e.getStatus());
            }
            monitor.worked(1);
        }

        monitor.subTask("Finalizing path entry stores for project " + project.getName());
        try {
            // Make this official
            CoreModel.getDefault().setProjectDescription(project, projDesc);
        } catch (CoreException e) {
            status.add(e.getStatus());
        }
        monitor.worked(1);
        monitor.done();
    }

    /**
     * Configures the default discovery profile for each configuration's toolchain and refreshes
     * its core settings, recording failures per configuration. After the loop, discovery is reset
     * once for the whole project.
     */
    private void setUpScannerDiscovery(Collection<? super IStatus> status, IProject project, IQNXProjectContext ctx) {
        List<IConfiguration> configurations = MBSMetadataUtil.getConfigurations(project);
        IProgressMonitor monitor = SubMonitor.convert(ctx, configurations.size() + 1);

        for (IConfiguration config : configurations) {
            monitor.subTask("Initializing discovery for configuration " + config.getName());
            IToolChain toolchain = config.getToolChain();
            try {
                ScannerConfigDiscoveryUtil.configureDefaultSCDProfile(project, config, toolchain, ctx);
                ManagedBuildManager.updateCoreSettings(config);
            } catch (CoreException e) {
                status.add(e.getStatus());
            }
            monitor.worked(1);
        }

        monitor.subTask("Finalizing scannor discovery for project " + project.getName());
        ScannerConfigDiscoveryUtil.reset(project);
        monitor.worked(1);
        monitor.done();
    }
}
