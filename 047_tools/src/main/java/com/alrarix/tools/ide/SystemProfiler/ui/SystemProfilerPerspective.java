/*
 * Builds the profiler perspective's initial layout around the editor area. A left column holds the
 * resource navigator above the target view. A bottom folder holds the log view, the statistics
 * views and the workbench bookmarks view. Each listed profiler view also gets a Show View
 * shortcut.
 */
package com.alrarix.tools.ide.SystemProfiler.ui;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class SystemProfilerPerspective implements IPerspectiveFactory
{

    /* (non-Javadoc)
     * @see org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui.IPageLayout)
     */
    public void createInitialLayout(IPageLayout layout)
    {
		String[] left_views = { "com.alrarix.tools.ide.target.internal.ui.targetview" };
		String[] bottom_views =
		{
		    "com.alrarix.tools.ide.SystemProfiler.ui.views.logview", 
		    "com.alrarix.tools.ide.trace.statistics.views.GeneralStatsView",
		    "com.alrarix.tools.ide.trace.statistics.views.ConditionStatsView",
		    "com.alrarix.tools.ide.trace.statistics.views.ElementStatsView"
		};

        // Folders are placed relative to the editor area
        String editorArea = layout.getEditorArea();
        // The ratio gives the left folder 20% of the editor area's width.
        IFolderLayout leftTopLayout = layout.createFolder("Left", IPageLayout.LEFT, 0.2f, editorArea);
        leftTopLayout.addView(IPageLayout.ID_RES_NAV);

        // Positioned against the "Left" folder id, so that folder must already exist; the 0.5
        // ratio splits the column evenly.
        IFolderLayout leftBottomLayout = layout.createFolder("LeftBottom", IPageLayout.BOTTOM, 0.5f, "Left");
        int i=0;
		for (i=0; i<left_views.length; i++)
		{
		    leftBottomLayout.addView(left_views[i]);
			layout.addShowViewShortcut(left_views[i]);
		}
		
        // Split from the editor area after the left column exists, so it spans only the editor's
        // width, with the editor keeping 70% of the height.
        IFolderLayout bottomLayout = layout.createFolder("Bottom", IPageLayout.BOTTOM, 0.7f, editorArea);
        for(i=0;i<bottom_views.length;i++)
        {
            bottomLayout.addView(bottom_views[i]);
            layout.addShowViewShortcut(bottom_views[i]);
        }        
        bottomLayout.addView("org.eclipse.ui.views.BookmarkView");

        // If you have views you want to appear in the 'Show View' dialogue, then add them here
        layout.addShowViewShortcut(IPageLayout.ID_RES_NAV);
        layout.addShowViewShortcut(IPageLayout.ID_BOOKMARKS);
        layout.addShowViewShortcut(IPageLayout.ID_PROP_SHEET);
    }

}
