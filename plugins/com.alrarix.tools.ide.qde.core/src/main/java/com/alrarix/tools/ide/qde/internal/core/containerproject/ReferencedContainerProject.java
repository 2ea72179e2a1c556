/*
 * Builds a referenced container project through its build configurations, which are all looked up
 * with the ContainerProjectManager singleton for fProjectReference. buildProject picks the
 * configuration named by the selected target, or the manager's default when that name is empty,
 * and hands the build to it. Exceptions from the lookup or the build become an error IStatus
 * instead of being thrown. Target names are configuration names, while variants are not used here:
 * the variant list is empty and the default variant is an empty string.
 */
package com.alrarix.tools.ide.qde.internal.core.containerproject;

import com.alrarix.tools.ide.qde.core.internal.Messages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ReferencedContainerProject extends ReferencedProject {

	protected ReferencedContainerProject(
			ReferencedProject copyFrom)
	{
		super(copyFrom);
	}

	
	protected ReferencedContainerProject(IProject project, String buildTarget, boolean validateBuildTarget)
	{
		super(project, buildTarget, validateBuildTarget);
	}

	protected ReferencedContainerProject(IProject project)
	{
		super(project);
	}

	public IStatus buildProject(IProgressMonitor monitor) {
		Exception exception = null;
		IStatus status = Status.OK_STATUS;
		try {
			// retrieve configurationName
			String configName = getSelectedTargetName();
			// retrieve the build configuration
			ContainerProjectBuildConfiguration config;
			ContainerProjectManager manager = ContainerProjectManager.getInstance();
			// An empty target name means no configuration was chosen explicitly, so the manager's
			// default configuration is used instead.
			if (configName.length()>0) {
				config = manager.getConfiguration(fProjectReference, configName);
			}else {	
				config = manager.getDefaultContainerConfiguration(fProjectReference);
			}
			
			// try to build.
			if (config != null) {
				// The configuration's own build status is returned as-is; the code below runs only
				// when no configuration was found or an exception was thrown.
				return config.buildProjects(monitor);
			}
			else {
				exception = new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", -1, Messages.getString("ReferencedProject.msgErrDescr_2"), null));  //$NON-NLS-1$
			}
		} catch (Exception e) {
				exception = e;
		}
		
		// CoreExceptions keep their own status, including the one built above for a missing
		// configuration; any other exception is reported with the generic message and without the
		// exception attached.
		if (exception != null) {
			if (exception instanceof CoreException) {
				status = ((CoreException)exception).getStatus();
			} else {
				status = new Status(Status.ERROR, "com.alrarix.tools.ide.qde.core", -1, Messages.getString("ReferencedProject.msgErrDescr_2"), null); //$NON-NLS-1$
			}
		}
		return status;

	}
	
	/**
	 * Yields the default configuration's name, or null when there is no default or the lookup
	 * throws.
	 */
	protected String getDefaultBuildTarget()
	{
		ContainerProjectManager manager = ContainerProjectManager.getInstance();
		try {
			ContainerProjectBuildConfiguration defaultConfiguration = manager.getDefaultContainerConfiguration(fProjectReference);
			if (defaultConfiguration == null) {
				return null;
			}
			return defaultConfiguration.getConfigurationName();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Maps each configuration to its name in the order the manager returns them; if the lookup
	 * throws, an empty array is returned.
	 */
	public String[] getProjectBuildTargetNames() {
		ContainerProjectManager manager = ContainerProjectManager.getInstance();
		try {
		ContainerProjectBuildConfiguration[] buildConfigurations = manager.getContainerConfigurations(fProjectReference);
		String buildConfigurationNames[] = new String[buildConfigurations.length];
		for (int i = 0; i< buildConfigurations.length; i++) {
			buildConfigurationNames[i] = buildConfigurations[i].getConfigurationName();
		}
		
			return buildConfigurationNames;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return new String[0];
	}

	public String[] getProjectVariantNames()
	{
		return new String[0];
	}
	
	public String getDefaultVariant()
	{
		return "";
	}
	
	public String getNiceBuildTargetName(String targetName)
	{
		return targetName;
	}

	public String getNiceVariantName(String variantName)
	{
		return "n/a";
	}
	
	/**
	 * @return Returns whether this project reference is invalid.
	 */
	public boolean isInvalid() {
		return super.isInvalid();
	}

}
