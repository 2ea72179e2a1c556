/*
 * Keeps exactly one TestRunnerLaunch among the tool delegates the superclass sets up. It adds one
 * only when none is present, so repeated calls never add duplicates to the inherited
 * fToolDelegates.
 */
package com.alrarix.tools.ide.testrunner.ui.launch;

import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunchToolDelegate;
import com.alrarix.tools.ide.qde.internal.ui.launch.dsf.QDEDSFLaunchConfigurationDelegate;

public class TestLaunchConfigurationDelegate extends QDEDSFLaunchConfigurationDelegate {

	@Override
	protected void setToolDelegates(final Iterable<? extends IQDELaunchToolDelegate> delegates) {
		super.setToolDelegates(delegates);
		boolean found = false;
		for ( final IQDELaunchToolDelegate delegate : fToolDelegates ) {
			if ( delegate instanceof TestRunnerLaunch ) {
				found = true;
				break;
			}
		}
		if ( !found )
			fToolDelegates.add( new TestRunnerLaunch() );
	}

}
