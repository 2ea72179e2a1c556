/*
 * Builds a referenced CDT managed-build project through ManagedBuildManager, offering three fixed
 * build targets and variants that stand for the project's build configurations plus two special
 * entries for the active configuration and for all of them. buildProject resolves the selected
 * variant to a set of configurations and prepares each one's builder and rebuild state. It then
 * either runs a clean build on the project or builds those configurations, and afterwards puts
 * every configuration's earlier rebuild state back. The variant list is read once from the build
 * info and cached in fVariants.
 */
package com.alrarix.tools.ide.qde.internal.core.containerproject;

import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.core.internal.Messages;

import java.text.MessageFormat;

import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ReferencedMMBProject extends ReferencedProject {
	
	/**
	 * Localized labels for the two special variants; getProjectVariantNames lists them first and
	 * buildProject compares the selected variant against them, so both rely on the same strings.
	 */
	public final static String ACTIVE = Messages.getString("ReferencedProject.msgActive"); //$NON-NLS-1$

	private final static String ALL = Messages.getString("ReferencedProject.msgAll"); //$NON-NLS-1$

	/**
	 * buildProject compares fProjectBuildTarget against "clean" and "rebuild" literally, and any
	 * other value, such as "build", runs a normal build.
	 */
	private static final String fTargets[] = new String []
	    {
            "build",
	        "clean",
            "rebuild"
	    };

	/**
	 * Set of variants for variant-aware C projects.
	 */
	protected String[] fVariants;


	protected ReferencedMMBProject(ReferencedProject copyFrom) 
	{
		super(copyFrom);
	}
	
	protected ReferencedMMBProject(
			IProject project)
	{
		super(project);
	}

	protected ReferencedMMBProject(IProject project, String buildTarget, boolean validateBuildTarget)
	{
		super(project, buildTarget, validateBuildTarget);
	}

    
	public IStatus buildProject(IProgressMonitor monitor) {
        
		//We have to visit each configuration (variant) of this project
		//and make calls to build each configuration individually.
        IConfiguration[] configurations = null;
        // Filled before any rebuild flag is changed so the finally block can restore each
        // configuration; it stays null on the early error returns, and then nothing is restored.
        boolean[] wasRebuildStates = null;
        try
        {
	        IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(fProjectReference);
	        IManagedProject managedProject = buildInfo.getManagedProject();
	        String variantToBuild = getSelectedVariant();
	        // Both "*" and the localized all label select every configuration of the managed
	        // project.
	        if ("*".equals(variantToBuild) || ALL.equals(variantToBuild))
	        {
	            configurations = managedProject.getConfigurations();
	        }
	        else
	        {
	            // A particular configuration has been selected, but does it exist?
	            IConfiguration configuration = null;			
	            if (!ACTIVE.equals(variantToBuild))
	            {
	                configurations = managedProject.getConfigurations();
	                for (int i = 0; i < configurations.length; i++)
	                {
	                    // Names match case-insensitively and the first match wins; for example, a
	                    // selected variant "debug" picks a configuration named "Debug".
	                    if (configurations[i].getName().equalsIgnoreCase(variantToBuild))
	                    {
	                        configuration = configurations[i];
	                        break;
	                    }
	                }
	                
	                if (configuration == null)
	                {
	                    // Returned before any builder or rebuild flag is touched, so the finally
	                    // block only calls monitor.done().
	                    return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", "Configuration " +
	                            variantToBuild + " does not exist in project " + getProject().getName()); 
	                }
	            }
	            else
	            {
	                // The active label maps to the build info's default configuration; if that is
	                // null, the empty check below reports the error.
	                configuration = buildInfo.getDefaultConfiguration();
	            }
	            
	            if (configuration != null)
	            {
	                configurations = new IConfiguration[]{ configuration };
	            }
	        }
	        
	        if (configurations == null || configurations.length == 0)
	        {
	            return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", MessageFormat.format("Configuration {0} does not exist in project {1}.", new String[] { getSelectedTargetName(), fProjectReference.getName()}) );
	        }

	        wasRebuildStates = new boolean[configurations.length];
            for (int i = 0; i < configurations.length; i++)
            {
                // Remember rebuild states
                wasRebuildStates[i] = configurations[i].needsRebuild();
                
                //modify build parser
                IToolChain toolChain = configurations[i].getToolChain();				
                IBuilder builder = toolChain.getBuilder();
                //add the QDE error parser for external make builds
                if (!builder.isInternalBuilder())
                {
                    // The QDE make error parser is added only for external builders whose build
                    // command is exactly "make", and it goes after the builder's existing parsers.
                    String s = buildInfo.getBuildCommand();
                    if ("make".equals(s))
                    {
                        String qdeErr[] = new String[] 
                                { 
                                "com.alrarix.tools.ide.qde.core.QdeExtraMakeErrorParser" 
                            };
                        setExtraErrorParser(builder, qdeErr, false);
                    }
                }
                builder.setStopOnError(fStopOnError);					            
                
                // handle clean and rebuild selections
                if (fProjectBuildTarget.equals("clean"))
                {
                }
                else
                {
                    // Rebuild forces the rebuild flag on and clean leaves it alone. A plain build
                    // takes the flag from the container default-build preference, where only the
                    // value "do_rebuild" turns it on.
                    if (fProjectBuildTarget.equals("rebuild"))
                    {
                        configurations[i].setRebuildState(true);
                    }
                    else
                    {
                        String sBuildType = QdeCorePlugin.getDefault().getPluginPreferences().getString("com.alrarix.tools.ide.qde.core.container.defaultBuild");
                        boolean rebuild = "do_rebuild".equals( sBuildType );
                        configurations[i].setRebuildState(rebuild);
                    }
                }
            }
            
            
            //If we're selected to perform a clean, then invoke clean
            //If rebuild, then just perform the normal build
            if (fProjectBuildTarget.equals("clean")) //$NON-NLS-1$
            {
                // Clean runs on the whole project through its builders, not on the selected
                // configurations only.
                fProjectReference.build(IncrementalProjectBuilder.CLEAN_BUILD, monitor);
            }
            else
            {
                ManagedBuildManager.buildConfigurations(configurations, monitor);
            }
            
            // The outcome comes from isBuildOK, checked after both the clean and the normal build
            // path.
            if (isBuildOK())
            {
                return Status.OK_STATUS;
            }
            return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", "build failed (see details on the project build console).");
	    }
	    catch ( CoreException e ) 
	    {
	        // CoreExceptions from the build info, the builder setup or the build itself become the
	        // returned status; the finally block still runs.
	        return e.getStatus();
	    }
	    finally
	    {
	        // Runs on every path, including the early error returns, so the monitor passed in must
	        // not be null.
	        monitor.done();
	        if (configurations != null && wasRebuildStates != null)
	        {
	            // If an exception stopped the loop partway, the entries not yet saved hold false,
	            // and those configurations get their rebuild flag set to false.
	            for (int i = 0; i < configurations.length; i++)
	            {
	                configurations[i].setRebuildState(wasRebuildStates[i]);
	            }
	        }
	    }
	}
	
	/**
	 * The first fixed target, "build", is the default.
	 */
	protected String getDefaultBuildTarget()
	{
		return fTargets[0];
	}

	/**
	 * Returns the static array itself rather than a copy, so all instances share it.
	 */
	public String[] getProjectBuildTargetNames() {
		return fTargets;
	}

	public String[] getProjectVariantNames()
	{
        // Built on first call and then reused; with configurations Debug and Release the list
        // becomes [ACTIVE, ALL, Debug, Release], and configurations added later are not picked up
        // by this instance.
        if (fVariants == null)
        {
            // Add one variant for the default variant - active configuration, and one for all configurations.
            IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(fProjectReference);
            String variantNames[] = buildInfo.getConfigurationNames();
            fVariants = new String[2 + variantNames.length];
            fVariants[0] = ACTIVE;
            fVariants[1] = ALL;
            System.arraycopy(variantNames, 0, fVariants, 2, variantNames.length);
        }
		return fVariants;
	}
	
    /**
     * Adds the given error parsers before or after the error parsers
     * of the builder.
     * 
     * @param builder
     * @param extraErrorParsers
     * @param before
     * @throws CoreException
     */
    private void setExtraErrorParser(IBuilder builder, String[] extraErrorParsers, boolean before) throws CoreException
    {
        String[] errorParsers = builder.getErrorParsers();
        String[] list = new String[errorParsers.length + extraErrorParsers.length];
        // nOld and nNew are the start offsets of the two lists in the result; with before false,
        // old [A, B] plus extra [Q] gives [A, B, Q], and with before true it gives [Q, A, B].
        int nOld = 0;
        int nNew = 0;
        if (before)
            nOld = extraErrorParsers.length;
        else
            nNew = errorParsers.length;
        
        System.arraycopy(errorParsers, 0, list, nOld, errorParsers.length);
        System.arraycopy(extraErrorParsers, 0, list, nNew, extraErrorParsers.length);
        builder.setErrorParsers(list);
    }    
	
    public String getDefaultVariant() {
        // Returns the configuration name reported by the project's managed build info.
        IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(fProjectReference);
        return buildInfo.getConfigurationName();
    }

    /**
     * Configuration names are shown unchanged.
     */
    public String getNiceVariantName(String variantName) {
        return variantName;
    }

}
