package com.alrarix.tools.ide.qde.internal.core.containerproject;

import com.alrarix.tools.ide.qde.core.QdeProjectTypeDetector;
import com.alrarix.tools.ide.qde.core.internal.Messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.ConsoleOutputStream;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * A named build configuration of a container project. It holds an ordered list of referenced
 * projects, which buildProjects builds in list order.
 */
public class ContainerProjectBuildConfiguration
{
	public static String DEFAULT_CONFIGURATION_NAME = Messages.getString("ContainerProjectBuildConfiguration.cfgName"); // This is a user visible name //$NON-NLS-1$
	private String 								fConfigurationName;
	private IProject 							fRootProject; 			// Root project
	private ArrayList<ReferencedProject> 	 fReferencedProjects;

	/**
	 *	ContainerProjectBuildConfiguration()
	 *		Constructor
	 */
	public ContainerProjectBuildConfiguration( IProject rootProject, String configurationName)
	{
		fRootProject = rootProject;
		fConfigurationName = configurationName;
		fReferencedProjects = new ArrayList<ReferencedProject>();
		loadReferencedProjectInformation();
	}


	/**
	 *	ContainerProjectBuildConfiguration()
	 *		Copy Constructor
	 */
	public ContainerProjectBuildConfiguration( ContainerProjectBuildConfiguration copyFrom, String configurationName )
	{
		fConfigurationName = configurationName;
		fRootProject = copyFrom.fRootProject;
		// The list is new, so adding or removing entries in the copy leaves the source list
		// unchanged. Each entry goes through createReferencedProject.
		fReferencedProjects = new ArrayList<ReferencedProject>( copyFrom.fReferencedProjects.size());

		for ( int i = 0; i < copyFrom.fReferencedProjects.size(); i++)
		{
			fReferencedProjects.add( ReferencedProject.createReferencedProject( copyFrom.fReferencedProjects.get(i)));
		}
	}


	/**
	 *	loadReferencedProjectInformation()
	 *		Currently does nothing
	 */
	private void loadReferencedProjectInformation()
	{
	}

	/**
	 *			Access and mutator methods for private data members
	 */
	public String getConfigurationName() 		{ return fConfigurationName; }
    public IProject getProject() 			{ return fRootProject; }
    /**
     * Returns a fresh array, so changing the array does not change the configuration.
     */
    public ReferencedProject[] getReferencedProjects() 
    		{ return fReferencedProjects.toArray(new ReferencedProject[fReferencedProjects.size()]); }

	/**
	 *	setReferencedProjects()
	 *		Replaces the list of ReferencedProjects
	 */
	public void setReferencedProjects( ReferencedProject[] newProjectList )
	{
		// Unlike addReferencedProject, this does not skip duplicates. The new array is taken as
		// given.
		fReferencedProjects.clear();
		fReferencedProjects.addAll( Arrays.asList( newProjectList));
	}
	

	/**
	 *	addReferencedProject()
	 *		Adds a ReferencedProject to the list
	 */
	public void addReferencedProject( ReferencedProject referencedProject )
	{
		// Duplicates are detected with equals. A reference that is already present is silently
		// ignored.
		if( fReferencedProjects.contains(referencedProject) == false)
		{
			fReferencedProjects.add( referencedProject);
		}
	}


	/**
	 *	removeReferencedProject()
	 *		Removes ReferencedProject using a projectName
	 */
	public boolean removeReferencedProject( String projectName )
	{
		// Only the first entry with a matching project name is removed. Entries whose project is
		// null never match.
		Iterator i = fReferencedProjects.iterator();
		while( i.hasNext())
		{
			IProject prj = ((ReferencedProject) i.next()).getProject();
			if( prj!=null && prj.getName().equals( projectName ) )
			{
				i.remove();
				return true;
			}
		}

		return false;
	}
	

	/**
	 *	hasReferencedProject()
	 *		Returns true if there is in the project in the build config.  false otherwise.
	 */
	public boolean hasReferencedProject( String projectName )
	{
		Iterator i = fReferencedProjects.iterator();
		while( i.hasNext())
		{
			IProject prj = ((ReferencedProject) i.next()).getProject();
			if( prj!=null && prj.getName().equals( projectName ) )
			{
				return true;
			}
		}

		return false;
	}

    /**
     *	validateConsistence()
     *		Validations:
     *			- no parent-child relationship
     *
     *		Returns error status of a problem
     *				or OK an everything is OK
     */
    public IStatus validateConsistence()
    {
        // Validation starts with an empty list of visited configurations. The starting
        // configuration itself is never added to it.
        return internalValidateConsistence ( new ArrayList());
    }

    /**
     *	validateConsistence()
     *		Validations:
     *			- no parent-child relationship
     *
     *		Returns error status of a problem 
     *				or OK an everything is OK
     */
    private IStatus internalValidateConsistence ( List referencedProjects )
    {
    	// Only enabled references to container projects are followed. The visited list holds only
    	// the configurations on the current path, so a loop is an error but a diamond such as
    	// a->b->d and a->c->d is not. Detection uses equals, which this class does not override.
    	// So it relies on the manager returning the same instance for the same project and name.
    	ContainerProjectManager manager = ContainerProjectManager.getInstance();

        // Loop through all referenced projects
        Iterator i = fReferencedProjects.iterator();
        while( i.hasNext())
        {
            ReferencedProject referencedProject = (ReferencedProject)i.next();
        	if( referencedProject.isEnabled())
        	{
		        // Container project inside this container ? 
		        if ( QdeProjectTypeDetector.isContainerProject( referencedProject.getProject()))
		        {
		        	ContainerProjectBuildConfiguration configuration;
		        	try {
		                configuration = manager.getConfiguration( referencedProject.getProject(), referencedProject.getSelectedTargetName());
		        	} catch (Exception e) {
	        			// A lookup failure becomes an error status that carries the exception as
	        			// its cause.
	        			return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", -1, e.getMessage(), e); //$NON-NLS-1$
	                }

	                // do we have a configuration ?
	                if ( configuration == null )
		            {
		             	return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", -1, Messages.getString("ContainerProjectBuildConfiguration.msgTitle_1") + referencedProject.getProjectName() + Messages.getString("ContainerProjectBuildConfiguration.msgError_1"), null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		            }

	                // Make sure we're not repeating children for sibling configurations
	                // We can not have a->b->a but a->b and a->c is fine
	                if( referencedProjects.contains( configuration))
	                {
	                    return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", -1, Messages.getString("ContainerProjectBuildConfiguration.msgErrDescr_1"), null); //$NON-NLS-1$ //$NON-NLS-2$
	                }
	    

		            // save the configuration
		            referencedProjects.add( configuration);

	                // Recursively check referenced projects
	                IStatus status = configuration.internalValidateConsistence( referencedProjects);
	                // Only ERROR severity stops validation. Warnings from nested configurations
	                // are ignored.
	                if ( status.getSeverity() == IStatus.ERROR )
		            {
		             	return status;
		            }
		            referencedProjects.remove( configuration);
		        }
	        }
        }

      	return new Status(IStatus.OK, "com.alrarix.tools.ide.qde.core", IStatus.OK, "", null); //$NON-NLS-1$ //$NON-NLS-2$
    }
    

    /**
     *	buildProjects()
     *
     *		Builds all the projects by using their build target
     * @throws CoreException 
     */
	public IStatus buildProjects( IProgressMonitor monitor ) throws CoreException
	{
		ConsoleOutputStream cos = null;
		// The result starts as OK. Its severity rises only through merge of failing child
		// statuses.
		MultiStatus multiStatus = new MultiStatus("com.alrarix.tools.ide.qde.core", IStatus.OK, Messages.getString("ContainerProjectBuildConfiguration.OK"), null); //$NON-NLS-1$ //$NON-NLS-2$
    
		try {
			IConsole console = CCorePlugin.getDefault().getConsole();
			console.start(getProject());			
			cos = console.getOutputStream();
		
			cos.write((Messages.getString("ContainerProjectBuildConfiguration.msgBuild") + getProject().getName() + " (" + fConfigurationName + ")\n").getBytes()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			cos.flush();

			// With no references, the build prints a notice and returns OK.
			if ( fReferencedProjects.size() <= 0 )
			{
		        cos.write(Messages.getString("ContainerProjectBuildConfiguration.msgNothing").getBytes());				 //$NON-NLS-1$
		        cos.flush();
		        return multiStatus;
			}
		   
			// The task gets 100 work units per reference; for example, 3 references give 300.
			// Disabled references report their 100 through worked, so progress still reaches the
			// total.
			monitor.beginTask( Messages.getString("ContainerProjectBuildConfiguration.msgBuilding_1") + getConfigurationName(), fReferencedProjects.size() * 100); //$NON-NLS-1$
		    for ( int i =0; i < fReferencedProjects.size(); i++ )
		    {
		        ReferencedProject subProject = fReferencedProjects.get(i);
	        	if( subProject.isEnabled())
	        	{
		            String variantClause = ""; //$NON-NLS-1$
		            // The variant is printed only for non-make projects that have a selected
		            // variant.
		            if( QdeProjectTypeDetector.isMakeProject( subProject.getProject()) == false 
		            		&& subProject.getSelectedVariant().length() > 0 )   
		            {
		                variantClause += Messages.getString("ContainerProjectBuildConfiguration.msgBuilding_4") + ReferencedProject.convertToMeaningfulString(subProject.getNiceVariantName(subProject.getSelectedVariant()));						 //$NON-NLS-1$
		            }
		            cos.write((Messages.getString("ContainerProjectBuildConfiguration.msgBuilding_2") + subProject.getProjectName()  //$NON-NLS-1$
		            		+ Messages.getString("ContainerProjectBuildConfiguration.msgBuilding_3") + (subProject.getSelectedTargetName().length() > 0?subProject.getSelectedTargetName():"default") + variantClause).getBytes()); //$NON-NLS-1$ //$NON-NLS-2$
		            cos.flush();
	
		            IStatus status = subProject.buildProject( new SubProgressMonitor( monitor , 100 ));
		            // A null status is neither printed nor merged, so it counts as success.
		            if ( status != null )
			        {
	                    outputBuildResult( status, cos);
			            
	                    if ( !status.isOK())
			            { 
				            multiStatus.merge( status);
				            // Cancellation always ends the loop. Otherwise the loop ends only on
				            // ERROR severity when that reference has stop-on-error set. Warnings
				            // never end it.
				            if ( status.getException() instanceof OperationCanceledException )
				            {
					            break;					            
				            }
				            else if ( subProject.isStopOnError() && status.getSeverity() == IStatus.ERROR )
				            {
					            cos.write(Messages.getString("ContainerProjectBuildConfiguration.msgBuilding_5").getBytes()); //$NON-NLS-1$
				                break;
				            }
			            }
			        }
	        	}
	        	else
	        	{
	        		monitor.worked( 100);
	        	}
		            
	        	// Cancellation is checked after every reference, including disabled ones.
	        	if ( monitor.isCanceled())
		            break;
		    }
	        
		} catch (IOException e) {
			// Console write failures become a CoreException.
			throw new CoreException ( new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", -1, Messages.getString("ContainerProjectBuildConfiguration.msg_ErrorDescr_2"), e)); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			if ( cos != null )
			{
				try {
					// Failures while writing the summary are only printed. They never change the
					// returned status.
					cos.write((Messages.getString("ContainerProjectBuildConfiguration.msgBuilding_6") + '\n').getBytes()); //$NON-NLS-1$
					cos.flush();
					cos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return multiStatus;
	}
	
	public void setFConfigurationName( String configurationName )
	{
		this.fConfigurationName = configurationName;
	}



    /**
	 *	outputBuildResult()
	 *		Print status information to the console
     * @throws IOException 
	 */
	private void outputBuildResult( IStatus status, ConsoleOutputStream cos ) throws IOException
	{
		// A plain status is printed on the same line after the "\t: " prefix. For a multi-status,
		// each child goes on its own line, and nested multi-statuses recurse with their own
		// prefix.
		cos.write("\t: ".getBytes());					 //$NON-NLS-1$
		
		if ( !status.isMultiStatus())
		{
			cos.write((status.getMessage() + '\n').getBytes());
		    return;
		}
		else
		{
			IStatus[] children = ((MultiStatus) status).getChildren();
				
			for (int i = 0; i < children.length; i++)
			{
				if( children[i].isMultiStatus() )
				    outputBuildResult( children[i], cos );
				else
					cos.write(("\n\t " + children[i].getMessage()).getBytes()); //$NON-NLS-1$
			}
			cos.write("\n".getBytes()); //$NON-NLS-1$
			cos.flush();
		}
	}

	/**
	 * @return true if any referenced project is bad or is an invalid container project
	 */
	public boolean isInvalid()
	{
		// Returns true on the first bad reference, or on the first container reference that
		// reports itself invalid. An empty list is valid.
		for ( Iterator iterator = fReferencedProjects.iterator(); iterator.hasNext(); )
		{
			// either a bad referenced project or a referenced contained project
			// has a bad internal connection
			ReferencedProject rp = (ReferencedProject) iterator.next();
			if ( rp instanceof BadReferencedProject )
			{
				return true;
			}
			else if ( rp instanceof ReferencedContainerProject )
			{
				if ( ((ReferencedContainerProject) rp).isInvalid() )
				{
					return true;
				}
			}

		}
		return false;
	}
	
}
