/*
 * Toolbar action bound to a debug view that clears the incremental sample counts of the profiler
 * component shown in that view. The constructor sets the label, tooltip, hover, disabled and
 * enabled images and a help context id. run reads the view's viewer input, resets its counts and
 * refreshes the viewer so the cleared numbers appear.
 */
package com.alrarix.tools.ide.profiler.internal.ui.actions;

import com.alrarix.tools.ide.profiler.core.IProfilerComponent;
import com.alrarix.tools.ide.profiler.internal.ui.ProfilerImages;
import com.alrarix.tools.ide.profiler.internal.ui.ProfilerUIPlugin;

import org.eclipse.debug.ui.IDebugView;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.help.WorkbenchHelp;

public class ResetSampleCountsAction extends Action {
	
	private IDebugView fView;
	/**
	 * Constructor for ResetSampleCountsAction.
	 */
	public ResetSampleCountsAction(IDebugView view) {
		super(ProfilerUIPlugin.getResourceString("ResetSampleCountsAction.Reset_Sample_Counts_1")); //$NON-NLS-1$
		fView = view;
		setToolTipText(ProfilerUIPlugin.getResourceString("ResetSampleCountsAction.Reset_Sample_counts_2")); //$NON-NLS-1$
		setHoverImageDescriptor(ProfilerImages.getImageDescriptor("IMG_LCL_RESET_COUNTS")); //$NON-NLS-1$
		setDisabledImageDescriptor(ProfilerImages.getImageDescriptor("IMG_DLCL_RESET_COUNTS")); //$NON-NLS-1$
		setImageDescriptor(ProfilerImages.getImageDescriptor("IMG_ELCL_RESET_COUNTS")); //$NON-NLS-1$
		WorkbenchHelp.setHelp(this, "com.alrarix.tools.ide.profiler.ui.reset_counts_action"); //$NON-NLS-1$
	}

	/**
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	public void run() {
		IProfilerComponent comp;
		// Input that is not an IProfilerComponent makes the cast fail, and the action then does
		// nothing.
		try{
			comp = (IProfilerComponent)fView.getViewer().getInput();	
		}
		catch(ClassCastException e){
			return;
		}
		// A null input is also skipped, so reset and refresh only happen when a component is
		// shown.
		if(comp != null){
			comp.resetIncrementalCounts();
			fView.getViewer().refresh();
		}
	}

}
