/*
 * Classifies projects by nature and by the managed-build toolchain of their default configuration,
 * then picks the build command that matches that class. Nature checks all go through
 * isProjectHasNature, which answers false for a missing project or a failed lookup. The toolchain
 * checks read the default configuration from the managed build info. getBuildCommand tests the
 * classes in a fixed order, and the first match decides which builder id is looked up.
 */
package com.alrarix.tools.ide.qde.core;

import org.eclipse.cdt.make.core.MakeProjectNature;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.core.ManagedCProjectNature;
import org.eclipse.core.internal.events.BuildCommand;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;

public final class QdeProjectTypeDetector {
	
	public static boolean isContainerProject(IProject p) {
		return isProjectHasNature(p, "com.alrarix.tools.ide.qde.core.containerProjectNature");
	}
	
	public static boolean isMakeProject(IProject p) {
		return (isQnxProject(p) || isRegularMBSQNXProject(p));
	}
	
	public static boolean isMMBProject(IProject p) {
		return isProjectHasNature(p, ManagedCProjectNature.MNG_NATURE_ID);
	}
	
	
	public static boolean isQnxProject(IProject p) {
		return isProjectHasNature(p, QNXProjectNature.getMPNatureId());
	}
	
	/**
	 * A project that does not exist returns false without calling hasNature; a CoreException is
	 * printed and also gives false.
	 */
	protected static boolean isProjectHasNature(IProject p, String natureID) {
		try {
			if (!p.exists())
				return false;
			else
				return p.hasNature(natureID);
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean isRegularMBSQNXProject(IProject p) {
		// Missing build info, default configuration or toolchain each give false rather than an
		// exception.
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(p);
		if (info == null)
			return false;
		IConfiguration config = info.getDefaultConfiguration();
		if (config == null)
			return false;
		
		// strip numeric version suffixes from the toolchain id until the QCC id is found
		
		IToolChain tch = config.getToolChain();
		if (tch == null)
			return false;
		
		String tchID =tch.getId();
		// Strips numeric suffixes until the QCC id remains. For example,
		// "com.alrarix.qcc.toolChain.123.456" drops "456", then "123", then matches. A non-numeric
		// suffix, or one outside int range, gives false.
		while(tchID != null) {
			if ("com.alrarix.qcc.toolChain".equals(tchID))
				return true;
			
			int nPos = tchID.lastIndexOf('.');
			if (nPos < 0)
				return false;
			
			String version = tchID.substring(nPos + 1);
			try {
				Integer.parseInt(version);
			} catch (NumberFormatException e) {
				return false;
			}
			tchID = tchID.substring(0, nPos);
		}
		
		return false;
	}
	
	public static boolean isQCCProject(IProject p) {
		boolean isQNXCCProject = false;
		
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(p);
		if(info != null) {
			IConfiguration conf = info.getDefaultConfiguration();
			if(conf != null) {
				IToolChain tchain = conf.getToolChain();
				if(tchain != null) {
					// The toolchain is resolved to its real toolchain first, so its id must equal
					// the QCC id exactly, with no suffix stripping.
					tchain = ManagedBuildManager.getRealToolChain(tchain);
					isQNXCCProject = (tchain != null) ? "com.alrarix.qcc.toolChain".equals(tchain.getId())
							 : false; 
				}
			}
		} 
		
		return isQNXCCProject;
	}
	
	@SuppressWarnings("restriction")
	public static ICommand getBuildCommand(IProject project) throws CoreException {
		IProjectDescription projectDescription = project.getDescription();
        
        BuildCommand buildCommand = null;

        // Order matters: a project with the QNX nature also satisfies isMakeProject, so it must be
        // tested first. Container projects and unmatched projects return null.
        if (isQnxProject(project)) {
        	// Casting to the internal BuildCommand class is why the restriction warning is
        	// suppressed.
        	buildCommand = (BuildCommand) QNXProjectNature.getBuildSpec(projectDescription, "com.alrarix.tools.ide.qde.core.cbuilder");
        } else if (isMakeProject(project)) {
    		buildCommand = (BuildCommand) MakeProjectNature.getBuildSpec(projectDescription, ManagedCProjectNature.BUILDER_ID);
        } else if (isMMBProject(project) || isRegularMBSQNXProject(project)) {
    		buildCommand = (BuildCommand) ManagedCProjectNature.getBuildSpec(projectDescription, ManagedCProjectNature.BUILDER_ID);
        } else if (isContainerProject(project)) {
        }
        
		return buildCommand;
	}
}
