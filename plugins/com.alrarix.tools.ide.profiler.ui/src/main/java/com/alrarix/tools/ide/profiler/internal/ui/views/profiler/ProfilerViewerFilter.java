/*
 * Hides every launch not started for profiling: a launch is shown only when it carries the
 * profiler launch identifier attribute. Elements other than launches always pass, so filtering
 * happens only at the launch level.
 */
package com.alrarix.tools.ide.profiler.internal.ui.views.profiler;

import com.alrarix.tools.ide.profiler.ui.IProfilerLaunchConfigurationConstansts;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ProfilerViewerFilter extends ViewerFilter {

	public boolean select( Viewer viewer, Object parentElement, Object element ) {
		if ( element instanceof ILaunch ) {
			return showLaunch( (ILaunch)element );
		}
		return true;
	}
	
	protected boolean showLaunch( ILaunch launch ) {
		if ( launch == null ) {
			return false;
		}
		if (launch.getAttribute( IProfilerLaunchConfigurationConstansts.PROFILER_LAUNCH_IDENTIFIER ) != null ) {
			return true;
		}
		return false;
	}
}
