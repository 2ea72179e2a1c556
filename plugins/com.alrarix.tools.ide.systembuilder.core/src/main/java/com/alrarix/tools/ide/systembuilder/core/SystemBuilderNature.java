package com.alrarix.tools.ide.systembuilder.core;

import com.google.common.base.Predicate;
import com.alrarix.tools.ide.systembuilder.internal.core.CorePlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.content.IContentTypeManager;

/**
 * Project nature of a project whose purpose is to build IFS's.
 */
@SuppressWarnings("nls")
public class SystemBuilderNature implements IProjectNature
{

	/**
	 * Fully qualified ID of the nature.
	 */
	public static final String NATURE_ID = "com.alrarix.tools.ide.systembuilder.core.nature";

	/** Old system builder nature id. */
	static final String OLD_NATURE_ID = "com.alrarix.tools.ide.builder.ui.QNXSystemBuilderNature";

	/** Content-type ID of the standard build file. */
	public static final String BUILDFILE_CONTENT_TYPE_ID = "com.alrarix.tools.ide.systembuilder.core.buildfile";

	/** Content-type of the IFS build file. */
	public static final String IFS_BUILDFILE_CONTENT_TYPE_ID = "com.alrarix.tools.ide.systembuilder.core.buildfile.ifs";

	/** Content-type of the EFS build file. */
	public static final String EFS_BUILDFILE_CONTENT_TYPE_ID = "com.alrarix.tools.ide.systembuilder.core.buildfile.efs";

	/** Content-type of the ETFS build file. */
	public static final String ETFS_BUILDFILE_CONTENT_TYPE_ID = "com.alrarix.tools.ide.systembuilder.core.buildfile.etfs";

	/** Content type ID of image makefile. */
	public static final String IMAGE_MAKEFILE_CONTENT_TYPE_ID = "com.alrarix.tools.ide.systembuilder.core.imageMakefile";

	/** The standard build file content type. */
	public static final IContentType BUILDFILE_CONTENT_TYPE;

	/** The IFS build file content type. */
	public static final IContentType IFS_BUILDFILE_CONTENT_TYPE;

	/** The EFS build file content type. */
	public static final IContentType EFS_BUILDFILE_CONTENT_TYPE;

	/** The ETFS build file content type. */
	public static final IContentType ETFS_BUILDFILE_CONTENT_TYPE;

	/** The system builder image makefile content type. */
	public static final IContentType IMAGE_MAKEFILE_CONTENT_TYPE;

	/**
	 * Content types are looked up once, when the class loads. getContentType returns null for an
	 * unregistered ID, so any of these fields may be null.
	 */
	static
	{
		IContentTypeManager mgr = Platform.getContentTypeManager();
		BUILDFILE_CONTENT_TYPE = mgr.getContentType( BUILDFILE_CONTENT_TYPE_ID );
		IFS_BUILDFILE_CONTENT_TYPE =
				mgr.getContentType( IFS_BUILDFILE_CONTENT_TYPE_ID );
		EFS_BUILDFILE_CONTENT_TYPE =
				mgr.getContentType( EFS_BUILDFILE_CONTENT_TYPE_ID );
		ETFS_BUILDFILE_CONTENT_TYPE =
				mgr.getContentType( ETFS_BUILDFILE_CONTENT_TYPE_ID );
		IMAGE_MAKEFILE_CONTENT_TYPE =
				mgr.getContentType( IMAGE_MAKEFILE_CONTENT_TYPE_ID );
	}

	private IProject project;

	public SystemBuilderNature()
	{

	}

	/**
	 * Adding this nature installs nothing on the project.
	 */
	public void configure() throws CoreException
	{
	}

	/**
	 * Removing this nature removes nothing from the project.
	 */
	public void deconfigure() throws CoreException
	{
	}

	public IProject getProject()
	{
		return project;
	}

	public void setProject( IProject project )
	{
		this.project = project;
	}

	/**
	 * Test if the given project has the system builder nature.
	 */
	public static boolean hasNature( IProject project )
	{
		boolean result = false;
		try
		{
			// The accessibility test comes first because hasNature throws for a project that does
			// not exist or is closed.
			result =
					project.isAccessible()
							&& project.hasNature( SystemBuilderNature.NATURE_ID );
		}
		catch( CoreException e )
		{
			// A failed query is logged and reported as false rather than thrown.
			CorePlugin.log( e.getStatus() );
		}
		return result;
	}

	/**
	 * Get the system builder nature predicate.
	 * 
	 * @return The nature predicate instance.
	 */
	public static Predicate<IProject> hasNature()
	{
		// Returns a new predicate on each call. Like the static check, it is false for
		// inaccessible projects.
		return new Predicate<IProject>() {
			public boolean apply( IProject input )
			{
				return SystemBuilderNature.hasNature( input );
			}
		};
	}

	/**
	 * Check for the obsolete system builder project nature.
	 */
	public static boolean hasOldSystemBuilderNature( IProject project )
	{
		boolean result = false;
		try
		{
			// Same rule as hasNature, but against the obsolete nature ID.
			result =
					project.isAccessible()
							&& project.hasNature( SystemBuilderNature.OLD_NATURE_ID );
		}
		catch( CoreException e )
		{
			// Logged and treated as false.
			CorePlugin.log( e.getStatus() );
		}
		return result;
	}

	/**
	 * Get a predicate to identify projects that have the obsolete system builder
	 * nature.
	 * 
	 * @return A predicate instance.
	 */
	public static Predicate<IProject> hasOldSystemBuilderNature()
	{
		return new Predicate<IProject>() {
			public boolean apply( IProject input )
			{
				return SystemBuilderNature.hasOldSystemBuilderNature( input );
			}
		};
	}
}
