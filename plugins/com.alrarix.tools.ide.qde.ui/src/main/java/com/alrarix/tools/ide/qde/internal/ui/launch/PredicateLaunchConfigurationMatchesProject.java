/*
 * Guava predicate that accepts launch configurations belonging to a given project, comparing the
 * project name stored in each configuration with the name captured at construction.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch;

import com.google.common.base.Predicate;

import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

public class PredicateLaunchConfigurationMatchesProject implements Predicate<ILaunchConfiguration>
{
    private String name;
    
    public PredicateLaunchConfigurationMatchesProject(IProject project)
    {
        name = project == null ? null : project.getName(); 
    }
    
    @Override
    public boolean apply(ILaunchConfiguration config)
    {
        String projectName;
        
        try
        {
            projectName = CDebugUtils.getProjectName(config);
        }
        catch (CoreException e)
        {
            return false;
        }
        // Null on both sides counts as a match, so a predicate built from a null project selects
        // only configurations with no project set. A read failure rejects the configuration.
        if(projectName == null && name == null)
            return true;
        if(projectName != null && projectName.equals(name))
            return true;
        return false;
    }
}
