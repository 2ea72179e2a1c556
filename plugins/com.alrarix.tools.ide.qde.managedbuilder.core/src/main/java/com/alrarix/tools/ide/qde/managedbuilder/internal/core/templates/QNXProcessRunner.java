/*
 * Connects the CDT template engine to QNX project contexts. The final process method wraps the
 * template arguments in an IQNXProjectContext through the shared factory and hands it to the
 * subclass's process. setManagedBuildOptions is a helper for subclasses. It enables the make-tool
 * options for each OS and CPU listed in the context on every configuration of a project.
 * Per-configuration failures go into the status collection rather than stopping the loop.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates;

import com.alrarix.tools.ide.qde.managedbuilder.core.Activator;
import com.alrarix.tools.ide.qde.managedbuilder.core.MBSMetadataUtil;
import com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.ToolchainUtil;
import com.alrarix.tools.ide.utils.target.TargetOS;

import java.util.Collection;
import java.util.List;

import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.core.templateengine.process.ProcessRunner;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;

public abstract class QNXProcessRunner extends ProcessRunner {
    
    protected QNXProcessRunner() {
    }
    
    public final void process(TemplateCore template, ProcessArgument[] args,
            String processId, IProgressMonitor monitor) throws ProcessFailureException {
        process(IQNXProjectContext.Factory.INSTANCE.create(args, monitor));
    }
    
    protected abstract void process(IQNXProjectContext context) throws ProcessFailureException;

    
    
    /**
     * Takes a collection of {@link IStatus} as a parameter.
     * @param status
     * @param project
     * @param ctx 
     */
    protected void setManagedBuildOptions(
            Collection<? super IStatus> status, IProject project, IQNXProjectContext ctx) {
        List<IConfiguration> configurations = MBSMetadataUtil.getConfigurations(project);
        // The context itself serves as the parent progress monitor, with one unit of work per
        // configuration.
        IProgressMonitor monitor = SubMonitor.convert(ctx, configurations.size());
        for (IConfiguration config : configurations) {
            monitor.subTask("Creating configuration " + config.getName());
            IToolChain toolchain = config.getToolChain();
            // The make tool is located by its ".make" ID suffix. Its options are set below.
            ITool tool = ToolchainUtil.getTool(toolchain,
                    ".make");
            try {
                boolean sawNeutrino = false;
                // Each listed OS enables the option ".target.os.<os>". Keys with no matching
                // option are skipped silently.
                for (String os : ctx.getListValue("os")) {
                    IOption option = ToolchainUtil.getMakeOption(toolchain,
                            ".target.os." + os);
                    if (option != null)
                        config.setOption(tool, option, true);
                    sawNeutrino |= TargetOS.NEUTRINO.key().equals(os);
                }
                // If Neutrino was not among the listed OSes, its option is set to false
                // explicitly. For example, an os list of just {"x"} turns on ".target.os.x" and
                // turns off ".target.os." plus the Neutrino key.
                if (!sawNeutrino) {
                    IOption option = ToolchainUtil
                            .getMakeOption(
                                    toolchain,
                                    ".target.os."
                                            + TargetOS.NEUTRINO.key());
                    if (option != null)
                        config.setOption(tool, option, false);

                }
                for (String cpu : ctx.getListValue("cpu")) {
                    IOption option = ToolchainUtil.getMakeOption(toolchain,
                            ".target.cpu." + cpu);
                    if (option != null)
                        config.setOption(tool, option, true);
                }

                // Runs only when every option above was set without an exception.
                ManagedBuildManager.updateCoreSettings(config);
            } catch (CoreException e) {
                status.add(e.getStatus());
            } catch (BuildException e) {
                status.add(Activator.status(
                        IStatus.ERROR, e.getLocalizedMessage(), e));
            }
            // Progress advances even for a configuration that failed.
            monitor.worked(1);
        }
        monitor.done();
    }


}
