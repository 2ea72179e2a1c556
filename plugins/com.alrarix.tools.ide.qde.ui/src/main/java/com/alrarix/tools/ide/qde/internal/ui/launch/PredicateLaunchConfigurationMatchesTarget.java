/*
 * Guava predicate that filters launch configurations by their target-name attribute, with the
 * expected name either given directly or copied from another configuration.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch;

import com.google.common.base.Predicate;
import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

public class PredicateLaunchConfigurationMatchesTarget implements Predicate<ILaunchConfiguration>
{
    private String name;
    
    public PredicateLaunchConfigurationMatchesTarget(String targetName)
    {
        name = targetName;
    }
    
    public PredicateLaunchConfigurationMatchesTarget(ILaunchConfiguration config)
    {
        try
        {
            // A missing attribute or a read failure leaves the empty name, which apply then treats
            // as matching every configuration.
            name = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, "");
        }
        catch (CoreException e)
        {
            name = "";
        }
    }

    @Override
    public boolean apply(ILaunchConfiguration config)
    {
        // The empty expected name acts as a wildcard. Built with "" the predicate accepts all
        // configurations, while built with "t1" it accepts only those whose attribute is exactly
        // "t1".
        if(name.equals(""))
            return true;

        String targetName;
        
        try
        {
            targetName = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, "");
        }
        catch (CoreException e)
        {
            return false;
        }
        if(targetName.equals(name))
            return true;
            
        return false;
    }
}
