package com.alrarix.tools.ide.qde.internal.core.containerproject;

import com.alrarix.tools.ide.qde.core.internal.Messages;

import java.util.Map;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ContainerProjectBuilder {

		public final static String CONFIG_ID  = "configuration"; //$NON-NLS-1$
		IProject 			   fProject;
		
		
		public ContainerProjectBuilder( IProject project) {
			fProject  = project;
		}

		/**
		 *	getProject()
		 *		Return the current project
		 */
		IProject getProject()
		{
			return fProject;
		}


	    /**
	     * Builds the selected container configuration and returns the enabled referenced projects.
	     */
      public IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException {
			ContainerProjectManager manager = ContainerProjectManager.getInstance();			

			String configName = null;
			if ( args !=null ) {
				// The "configuration" entry in args selects a configuration by name. If it is
				// missing, or args is null, the default configuration is used.
				configName = (String) args.get(CONFIG_ID);
			}

			try {
				ContainerProjectBuildConfiguration config;

				if ( configName == null ) {
					// Get the default container project configuration
					config = manager.getDefaultContainerConfiguration( getProject());
				} else {
					// Get the container project configuration based on the name
					config = manager.getConfiguration( getProject(), configName);
				}

				// We don't have anything to build
				if ( config == null ) {
					// No configuration means nothing to build, and the method returns null rather
					// than an empty array.
					return null;
				}
			
				// Make sure we generate a valid configuration
				IStatus status = config.validateConsistence();
				// Validation runs before any output. Only ERROR severity aborts the build.
				if( status.getSeverity() ==  IStatus.ERROR )  {
					throw new CoreException( status);
				}			

				// Build the projects
				status = config.buildProjects( monitor );
				if( status.getSeverity() ==  IStatus.ERROR )  {
					throw new CoreException( status);
				}

			    Vector activeProjects = new Vector();
				ReferencedProject[] refProjects = config.getReferencedProjects();
			    for( int i = 0 ; i < refProjects.length ; i++ ) {
				    if (refProjects[i].isEnabled()) { 
					    String projectName = refProjects[i].getProject().getName();
				        // validateProject throws for a missing or closed project. So one such
				        // enabled reference aborts the whole call.
				        if( validateProject( projectName )) {
				        activeProjects.add( ResourcesPlugin.getWorkspace().getRoot().getProject( projectName));
				        }
				    }
			    }
				
			    monitor.done();
			    return (IProject[]) activeProjects.toArray(new IProject[activeProjects.size()]);
			} catch (Exception e) {
			    throw new CoreException( new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", -1, Messages.getString("ContainerProjectBuilder.errMsg_3") , e)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	
		/**
		 * validateProject()
		 *		Returns true if the project exists and is open, throws otherwise
		 */
		private boolean validateProject( String projectName ) throws CoreException {

	        try {
				IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject( projectName);    			
				if ( project.exists() && project.isOpen()) {
					return true;
				}				
	        } catch (Exception e) {
	        }

			// Lookup exceptions swallowed above end up here too. They are reported with the same
			// does-not-exist message.
			throw new CoreException( new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", -1, Messages.getString("ContainerProjectBuilder.errMsg_1") + projectName + Messages.getString("ContainerProjectBuilder.errMsg_2"), null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	    }
	
			
}
