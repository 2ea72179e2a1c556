/*
 * Supplies the Neutrino drawers for the timeline, IPC and CPU usage panes, looked up by extension
 * point name and by this preset's name; any other extension point goes to the base class.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.ui;

import com.alrarix.tools.ide.SystemProfiler.CPUUsage.pane.CPUUsage;
import com.alrarix.tools.ide.SystemProfiler.Timeline.pane.Timeline;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.SystemProfilerPresets;

import org.eclipse.core.runtime.CoreException;

public class NeutrinoPresets extends SystemProfilerPresets {

	public static final String NAME = "Neutrino";
	
	public NeutrinoPresets() {
		// getInstance passes getName() to the Timeline and CPUUsage lookups, so they return the
		// drawers registered for this preset.
		name = NAME;
	}

    /**
     * The comparisons are exact and case-sensitive, and a null extPoint would throw.
     */
    public Object getInstance( String extPoint ) throws CoreException {    	
    	if( extPoint.equals( "TimelineDrawer" ) ) {
    		return Timeline.getTimelineDrawer( getName() );
    	} else if( extPoint.equals( "IPCDrawer" ) ) {
    		return Timeline.getIPCDrawer( getName() );
    	} else if( extPoint.equals( "CPUUsageDrawer" ) ) {
    	    return CPUUsage.getCPUUsageDrawer( getName() );   
    	}else{
            return super.getInstance( extPoint );
        }
    }
}
