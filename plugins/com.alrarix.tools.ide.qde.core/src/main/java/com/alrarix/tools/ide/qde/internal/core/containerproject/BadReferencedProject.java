/*
 * Represents a referenced project that cannot be built. Building it returns an error status, and
 * it offers no target names, no variant names and an empty readable variant name. It keeps an
 * optional location relative to the container, which it returns only when a container project is
 * passed in. ContainerProjectBuildConfiguration.isInvalid treats any instance of this class as
 * making the whole configuration invalid.
 */
package com.alrarix.tools.ide.qde.internal.core.containerproject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

public class BadReferencedProject extends ReferencedProject
{
	private IPath relativeLocation;
	
	public BadReferencedProject( ReferencedProject copyFrom)
	{
		super( copyFrom);
	}


	public BadReferencedProject(  IProject project,
								  String relativeLocation,
								  String buildTarget, 
								  String buildVariant)

	{
		// The variant is stored straight into the inherited field, because this constructor of the
		// superclass takes no variant.
		super( project, buildTarget, false);
		
		// A null location leaves the field null, so getContainerRelativeLocation then returns
		// null.
		if (relativeLocation != null) {
			this.relativeLocation = new Path(relativeLocation);
		}

		this.fVariantToBuild = buildVariant;
		
	}

	/**
	 * @see com.alrarix.tools.ide.qde.internal.core.containerproject.ReferencedProject#buildProject(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public IStatus buildProject( IProgressMonitor monitor )
	{
		// With ERROR severity, buildProjects merges this status and stops the loop if the
		// reference is set to stop on error.
		return new Status( IStatus.ERROR, "com.alrarix.tools.ide.qde.core", "We don't support bad projects"); //$NON-NLS-1$ //$NON-NLS-2$
	}


	/**
	 * @see com.alrarix.tools.ide.qde.internal.core.containerproject.ReferencedProject#getNiceVariantName(java.lang.String)
	 */
	@Override
	public String getNiceVariantName( String internalName )
	{
		return "";  //$NON-NLS-1$
	}

	/**
	 * @see com.alrarix.tools.ide.qde.internal.core.containerproject.ReferencedProject#getProjectBuildTargetNames()
	 */
	@Override
	public String[] getProjectBuildTargetNames()
	{
		return new String[0];
	}

	/**
	 * @see com.alrarix.tools.ide.qde.internal.core.containerproject.ReferencedProject#getProjectVariantNames()
	 */
	@Override
	public String[] getProjectVariantNames()
	{
		return new String[0];
	}
	
	
	
	@Override
	public String getProjectName()
	{
		return fProjectReference.getName();
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.internal.core.containerproject.ReferencedProject#getContainerRelativeLocation(org.eclipse.core.resources.IProject)
	 */
	@Override
	public String getContainerRelativeLocation( IProject containerProject )
	{
		// Both the container and a stored location are needed to return the stored path; the
		// container's value is not used otherwise.
		if (containerProject != null && relativeLocation != null) {
			return relativeLocation.toString();
		}
		return null;
	}
}
