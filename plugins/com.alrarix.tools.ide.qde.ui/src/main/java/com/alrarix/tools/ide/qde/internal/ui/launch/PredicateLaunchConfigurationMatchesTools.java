/*
 * Guava predicate that compares the active tool delegate lists of launch configurations. Every
 * tool in the list read from a reference configuration at construction must also appear in the
 * list of each configuration tested. An empty reference list instead matches only configurations
 * with no tools.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch;

import com.google.common.base.Predicate;
import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

public class PredicateLaunchConfigurationMatchesTools implements Predicate<ILaunchConfiguration>
{
    private static final String ATTR = IQDELaunchConfigurationConstants.ATTR_ACTIVE_TOOL_DELEGATES;
    private List<String> tools;
    
    @SuppressWarnings("unchecked")
    public PredicateLaunchConfigurationMatchesTools(ILaunchConfiguration config)
    {
        try
        {
            // An absent attribute or a read failure gives an empty reference list.
            tools = config.getAttribute(ATTR, Collections.EMPTY_LIST);
        }
        catch (CoreException e)
        {
            tools = Collections.EMPTY_LIST;
        } 
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public boolean apply(ILaunchConfiguration config)
    {
        List<String> currentValue;
        
        try
        {
            currentValue = config.getAttribute(ATTR, Collections.EMPTY_LIST);
        }
        catch (CoreException e)
        {
            return false;
        }
        // Each reference tool is found by linear search, with order ignored and extra tools
        // allowed. Reference [a, b] matches [b, c, a] but not [a], and a null reference entry
        // never matches.
        for(String tool: tools)
        {
            boolean hasTool = false;
            for(String curtool: currentValue)
            {
                if(tool != null && tool.equals(curtool))
                {
                    hasTool = true;
                    break;
                }
            }
            if(!hasTool)
                return false;
        }
        if(tools.size() == 0)
        {
            // here, we want to match ONLY empty config of tools.
            if(currentValue.size() == 0)
               return true; 
            return false;
        }
        return true;
    }
}
