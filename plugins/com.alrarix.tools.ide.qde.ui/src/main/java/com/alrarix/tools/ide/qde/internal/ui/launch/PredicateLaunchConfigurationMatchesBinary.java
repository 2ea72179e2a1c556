/*
 * Guava predicate that accepts a launch configuration when its program path points at a given
 * resource, compared either as the project-relative path or as the absolute file-system location
 * captured at construction. Both constructors record the same two paths. When given null, they
 * leave both unset, and the predicate then accepts only configurations with no program path.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch;

import com.google.common.base.Predicate;

import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.launch.AbstractCLaunchDelegate;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfiguration;

public class PredicateLaunchConfigurationMatchesBinary implements Predicate<ILaunchConfiguration>
{
    private IPath path;
    private IPath fullPath;
    
    public PredicateLaunchConfigurationMatchesBinary(IBinary bin)
    {
        if(bin != null)
        {
            IResource res = bin.getResource();
            path = res.getProjectRelativePath();
            fullPath = res.getLocation();
        }
    }

    
    public PredicateLaunchConfigurationMatchesBinary(IResource res)
    {
        if(res != null)
        {
            path = res.getProjectRelativePath();
            fullPath = res.getLocation();
        }
    }
    
    @Override
    public boolean apply(ILaunchConfiguration config)
    {
        IPath programPath;
        try
        {
            programPath = AbstractCLaunchDelegate.getProgramPath(config);
        }
        catch (CoreException e)
        {
            return false;
        }
        // Either stored form is enough. A configuration holding the relative path and one holding
        // the full location both match, and a configuration whose path cannot be read is rejected.
        if(programPath == null)
        {
            if(fullPath == null)
                return true;
        }
        else if(programPath.equals(path) || programPath.equals(fullPath))
            return true;

        return false;
    }

}
