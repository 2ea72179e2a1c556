/*
 * Sets up the profiler perspective's initial layout: createInitialLayout adds the debug, launch
 * and profile action sets, then arranges three view folders around the editor area. It then adds
 * show-view shortcuts for the views it places, and adds a perspective shortcut through a shared
 * helper.
 */
package com.alrarix.tools.ide.profiler2.ui;

import com.alrarix.tools.ide.profiler2.ui.views.ExecutionTimeView;
import com.alrarix.tools.ide.profiler2.ui.views.sessions.AppProfilerSessionView;
import com.alrarix.tools.utils.ui.perspectives.QNXPerspectivesUtil;

import java.util.Collections;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class ProfilerPerspectiveFactory implements IPerspectiveFactory {
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui.IPageLayout)
	 */
	public void createInitialLayout(IPageLayout layout) {
		defineActions(layout);
		defineLayout(layout);
		
	}
    
	public void defineActions(IPageLayout layout) {
		layout.addActionSet("org.eclipse.debug.ui.debugActionSet"); //$NON-NLS-1$
		layout.addActionSet("org.eclipse.debug.ui.launchActionSet"); //$NON-NLS-1$
		layout.addActionSet("org.eclipse.debug.ui.profileActionSet");
	}


	public void defineLayout(IPageLayout layout) {
	    String editorArea = layout.getEditorArea();
		
			
		// The session view and the Debug view share a folder placed above the editor area, which
		// is split at ratio 0.3.
		IFolderLayout profiler_folder = 
			layout.createFolder("profiler2_folder_view", IPageLayout.TOP, 0.3f, editorArea); //$NON-NLS-1$
		
		profiler_folder.addView(AppProfilerSessionView.ID);
		profiler_folder.addView("org.eclipse.debug.ui.DebugView");

		// This folder is positioned against the folder created just above by its id string, so
		// this call must stay after that one and the two ids must match.
		IFolderLayout right_folder = layout.createFolder(
				"profiler2_right_folder_view", IPageLayout.RIGHT, 0.5f, "profiler2_folder_view");
		
		right_folder.addView("org.eclipse.ui.views.PropertySheet");
		right_folder.addView("org.eclipse.ui.console.ConsoleView");
		
		IFolderLayout sample_folder = layout.createFolder(
				"profiler2_main_folder_view", IPageLayout.LEFT, 0.6f, editorArea);
		sample_folder.addView(ExecutionTimeView.ID);
		// The ":*" placeholder lets further instances of the execution-time view, opened with any
		// secondary id, stack into this same folder.
		sample_folder.addPlaceholder(ExecutionTimeView.ID + ":*");
		
		
		layout.addShowViewShortcut(AppProfilerSessionView.ID);
		layout.addShowViewShortcut("org.eclipse.debug.ui.DebugView");
		layout.addShowViewShortcut(ExecutionTimeView.ID);  
		layout.addShowViewShortcut("org.eclipse.ui.views.PropertySheet"); //$NON-NLS-1$ 
		layout.addShowViewShortcut("org.eclipse.ui.console.ConsoleView");
		
		QNXPerspectivesUtil.addPerspectiveShortcuts(layout, Collections
				.singletonList("com.alrarix.tools.ide.profiler2.ui.ProfilerPerspective"));		
	}
}
