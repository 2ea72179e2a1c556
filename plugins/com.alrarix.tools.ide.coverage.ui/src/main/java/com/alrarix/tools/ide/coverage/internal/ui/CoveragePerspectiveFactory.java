package com.alrarix.tools.ide.coverage.internal.ui;

import com.alrarix.tools.utils.ui.perspectives.QNXPerspectivesUtil;

import java.util.Collections;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;

public class CoveragePerspectiveFactory implements IPerspectiveFactory {
	public static final String PERSPECTIVE_ID = "com.alrarix.tools.ide.coverage.ui.perspective"; //$NON-NLS-1$
		
	public void createInitialLayout(IPageLayout layout) {
		defineActions(layout);
		defineLayout(layout);
	}
	
	public void defineActions(IPageLayout layout) {
		// debug actions
		layout.addActionSet("org.eclipse.debug.ui.launchActionSet");	
	}
	
	/**
	 * Each ratio is the share kept by the left or top part. The left folder takes 33% of the
	 * width. folder1 keeps 60% above the Debug folder. The editor keeps 70% of its height above
	 * folder3 and 70% of its width left of folder4.
	 */
	public void defineLayout(IPageLayout layout) {
		// Editors are placed for free.
		String editorArea = layout.getEditorArea();	
	
	    // place Coverage view on the left.
		IFolderLayout topLeft =
			layout.createFolder(
				"folder1", //$NON-NLS-1$
				IPageLayout.LEFT,
				0.33f,
				editorArea);
		// The id "folder1" anchors folder2 below, so it must be created first and both ids must
		// change together.
		topLeft.addView(ICoverageUIConstants.ID_COVERAGE_SESSION_VIEW);

		// ... and put the Navigator in the same folder
		topLeft.addView("org.eclipse.ui.views.ResourceNavigator");
		
		// place the Debug view below the Coverage view
		IFolderLayout debugFolder = 
		    layout.createFolder("folder2",
		            IPageLayout.BOTTOM, 
		            .6f, 
		            "folder1");
		debugFolder.addView("org.eclipse.debug.ui.DebugView");
		
		// place the Properties view and others below the editor area.
		IFolderLayout outlineFolder =
		    layout.createFolder(
		            "folder3",
		            IPageLayout.BOTTOM,
		            0.7f,
		            editorArea);
		// We want a browser, but in case it is not available, a placeholder can be used.
		outlineFolder.addPlaceholder("org.eclipse.ui.browser.view");
		// Only the Properties view opens at once. The placeholders stay empty until those views
		// are opened.
		outlineFolder.addView(IPageLayout.ID_PROP_SHEET);
		outlineFolder.addPlaceholder("org.eclipse.ui.console.ConsoleView");
		outlineFolder.addPlaceholder(IPageLayout.ID_BOOKMARKS);
		outlineFolder.addPlaceholder(IPageLayout.ID_TASK_LIST);
		
        // placeholder for the Outline view right of the editor area
        IPlaceholderFolderLayout blFolder =
            layout.createPlaceholderFolder(
                    "folder4", 
                    IPageLayout.RIGHT, 
                    .7f, editorArea);
        // folder4 is created after folder3, so this split divides the editor space left above
        // folder3.
        blFolder.addPlaceholder(IPageLayout.ID_OUTLINE);
		
        // Add the standard views to the Show View shortcuts
		layout.addShowViewShortcut (ICoverageUIConstants.ID_COVERAGE_SESSION_VIEW);
		layout.addShowViewShortcut ("org.eclipse.debug.ui.DebugView");
		layout.addShowViewShortcut ("org.eclipse.ui.console.ConsoleView");
		layout.addShowViewShortcut (IPageLayout.ID_OUTLINE);
		layout.addShowViewShortcut (IPageLayout.ID_PROP_SHEET);
		layout.addShowViewShortcut (IPageLayout.ID_TASK_LIST);
		
        // add "Open Perspective" shortcuts
        QNXPerspectivesUtil.addPerspectiveShortcuts(layout, Collections.singletonList(PERSPECTIVE_ID));
	}
}
