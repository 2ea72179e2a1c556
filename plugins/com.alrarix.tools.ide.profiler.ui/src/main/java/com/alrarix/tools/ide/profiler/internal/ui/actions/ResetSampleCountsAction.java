/*
 * Toolbar action that clears the incremental sample counts of the profiler component shown in a
 * debug view and then refreshes that view's viewer. The constructor sets its label, tooltip, three
 * icon states and help context; run acts only when the viewer's input is an IProfilerComponent.
 */
package com.alrarix.tools.ide.profiler.internal.ui.actions;

import com.alrarix.tools.ide.profiler.core.IProfilerComponent;
import com.alrarix.tools.ide.profiler.internal.ui.ProfilerImages;
import com.alrarix.tools.ide.profiler.internal.ui.ProfilerUIPlugin;

import org.eclipse.debug.ui.IDebugView;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public class ResetSampleCountsAction extends Action {

	private IDebugView fView;
	
	public ResetSampleCountsAction( IDebugView view ) {
		super(ProfilerUIPlugin.getResourceString("ResetSampleCountsAction.Reset_Sample_Counts_1")); //$NON-NLS-1$
		fView = view;
		setToolTipText(ProfilerUIPlugin.getResourceString("ResetSampleCountsAction.Reset_Sample_counts_2")); //$NON-NLS-1$
		setHoverImageDescriptor( ProfilerImages.getImageDescriptor("IMG_LCL_RESET_COUNTS") ); //$NON-NLS-1$
		setDisabledImageDescriptor( ProfilerImages.getImageDescriptor("IMG_DLCL_RESET_COUNTS") ); //$NON-NLS-1$
		setImageDescriptor( ProfilerImages.getImageDescriptor("IMG_ELCL_RESET_COUNTS") ); //$NON-NLS-1$	
		
		IWorkbenchHelpSystem help = 
			view.getSite().getWorkbenchWindow().getWorkbench().getHelpSystem();		
		help.setHelp( this, "com.alrarix.tools.ide.profiler.ui.reset_counts_action" );  //$NON-NLS-1$
		
	}
	
	public void run() {
		
		IProfilerComponent component;
		try {
			// A ClassCastException means the view shows some other kind of input, and the action
			// quietly does nothing.
			component = (IProfilerComponent)fView.getViewer().getInput();
		} catch( ClassCastException e ) {
			return;
		}
		
		if( component != null ) {
			component.resetIncrementalCounts();
			// Refreshing makes the viewer redisplay the component's data after the counts are
			// reset.
			fView.getViewer().refresh();
		}
	}
}
