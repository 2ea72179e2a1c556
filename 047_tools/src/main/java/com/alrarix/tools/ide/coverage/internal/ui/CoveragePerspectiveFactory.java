/*
 * Defines the initial arrangement of a workbench perspective for coverage work.
 * createInitialLayout first adds the launch action set and then builds the layout. The layout
 * places four view folders around the editor area and registers Show View shortcuts. folder2 is
 * positioned against the id "folder1", so folder1 has to be created before it. The browser view
 * placeholder and its shortcut are added only when SWT reports the win32 platform.
 */
package com.alrarix.tools.ide.coverage.internal.ui;

import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;

public class CoveragePerspectiveFactory implements IPerspectiveFactory {
	/**
	 * The workbench calls this when it builds the perspective's layout; actions are registered
	 * before the views are placed.
	 */
	public void createInitialLayout(IPageLayout layout) {
		defineActions(layout);
		defineLayout(layout);
	}	
	
	public void defineActions(IPageLayout layout) {
		layout.addActionSet(IDebugUIConstants.LAUNCH_ACTION_SET);
	}
	
	public void defineLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		// folder1
		IFolderLayout folder1= layout.createFolder("folder1",  //$NON-NLS-1$
			IPageLayout.LEFT,
			0.33f, 
			editorArea);
		folder1.addView(ICoverageUIConstants.ID_COVERAGE_SESSION_VIEW);
		folder1.addView("org.eclipse.ui.views.ResourceNavigator"); //$NON-NLS-1$
		
		// folder2
		IFolderLayout folder2= layout.createFolder("folder2",  //$NON-NLS-1$
			IPageLayout.BOTTOM,
			0.6f,
			"folder1"); //$NON-NLS-1$
		folder2.addView(IDebugUIConstants.ID_DEBUG_VIEW);
			
		// folder3
		IFolderLayout folder3= layout.createFolder("folder3",  //$NON-NLS-1$
			IPageLayout.BOTTOM,
			0.7f, 
			editorArea);
		// The browser view placeholder is only reserved on win32; on other platforms the view has
		// no slot in this folder.
		if( SWT.getPlatform().equals( "win32")) {
			folder3.addPlaceholder(ICoverageUIConstants.ID_BROWSER_VIEW);
		}
		folder3.addView("org.eclipse.ui.views.PropertySheet"); //$NON-NLS-1$
		folder3.addPlaceholder("org.eclipse.ui.console.ConsoleView"); //$NON-NLS-1$
		folder3.addPlaceholder("org.eclipse.ui.views.BookmarkView"); //$NON-NLS-1$
		folder3.addPlaceholder("org.eclipse.ui.views.TaskList"); //$NON-NLS-1$
		
		// folder4
		IPlaceholderFolderLayout folder4= layout.createPlaceholderFolder("folder4",  //$NON-NLS-1$
			IPageLayout.RIGHT,
			0.7f, 
			editorArea);
		folder4.addPlaceholder("org.eclipse.ui.views.ContentOutline"); //$NON-NLS-1$
		
		// add shortcuts
		layout.addShowViewShortcut( ICoverageUIConstants.ID_COVERAGE_SESSION_VIEW);
		layout.addShowViewShortcut( IDebugUIConstants.ID_DEBUG_VIEW);
		layout.addShowViewShortcut( "org.eclipse.ui.console.ConsoleView"); //$NON-NLS-1$
		layout.addShowViewShortcut( IPageLayout.ID_OUTLINE);
		layout.addShowViewShortcut( IPageLayout.ID_PROP_SHEET);
		layout.addShowViewShortcut( IPageLayout.ID_TASK_LIST);
		// Mirrors the win32 check above, so the shortcut is offered only where the placeholder
		// exists.
		if( SWT.getPlatform().equals( "win32")) {
			layout.addShowViewShortcut(ICoverageUIConstants.ID_BROWSER_VIEW);
		}
	}
}
