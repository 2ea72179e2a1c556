/*
 * Adds a separator named buildGroup to the navigator's standard build menu group, then puts an
 * end-buildGroup marker inside that new group.
 */
package com.alrarix.tools.ide.qde.internal.ui.navigator;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonMenuConstants;

public class BuildGroupActionProvider extends CommonActionProvider {


    public BuildGroupActionProvider() {
    }

    @Override
    public void fillContextMenu(IMenuManager menu) {
        
        // The separator must come first, because the next call appends into the group it creates.
        menu.appendToGroup(ICommonMenuConstants.GROUP_BUILD, 
            new Separator("buildGroup")); //$NON-NLS-1$
        
        // "end-" is a convention of group markers.
    	menu.appendToGroup("buildGroup", //$NON-NLS-1$
			new GroupMarker("end-" + "buildGroup")); //$NON-NLS-1$
    }

}
