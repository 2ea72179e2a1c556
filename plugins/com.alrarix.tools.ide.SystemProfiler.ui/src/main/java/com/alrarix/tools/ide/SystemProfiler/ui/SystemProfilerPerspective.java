/*
 * Builds the trace perspective's first layout: debug and launch action sets, and a left column
 * with the project explorer above a folder of filters and target views. A bottom folder holds the
 * trace log, properties and bookmarks views. Each placed view also gets a Show View shortcut, and
 * the perspective lists itself among perspective shortcuts.
 */
package com.alrarix.tools.ide.SystemProfiler.ui;

import com.alrarix.tools.utils.ui.perspectives.QNXPerspectivesUtil;

import java.util.Collections;

import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class SystemProfilerPerspective implements IPerspectiveFactory {

	public static final String PERSPECTIVE_ID =
		"com.alrarix.tools.ide.SystemProfiler.ui.perspective.traceperspective"; //$NON-NLS-1$

	public void createInitialLayout(IPageLayout layout) {
		layout.addActionSet(IDebugUIConstants.DEBUG_ACTION_SET);
		layout.addActionSet(IDebugUIConstants.LAUNCH_ACTION_SET);

		String[] left_views = new String[]{
				ISystemProfilerIconConstants.ID_FILTERS_VIEW,
				"com.alrarix.tools.ide.target.internal.ui.targetview" }; //$NON-NLS-1$
		
		String[] bottom_views = new String[]{
				ISystemProfilerIconConstants.ID_TRACE_LOG_VIEW,
				IPageLayout.ID_PROP_SHEET };

		String editorArea = layout.getEditorArea();
		
		String folderID = "Left"; //$NON-NLS-1$
		// The Left folder takes the left 0.2 of the editor area.
		IFolderLayout folder = layout.createFolder(folderID, IPageLayout.LEFT, 0.2f, editorArea);
		folder.addView(IPageLayout.ID_PROJECT_EXPLORER);
		
		String lbFolderId = "LeftBottom"; //$NON-NLS-1$
		// LeftBottom halves the Left folder, so it must be created after the folder id it refers
		// to.
		IFolderLayout lbFolder = layout.createFolder(lbFolderId, IPageLayout.BOTTOM, 0.5f, folderID);
		for (int i = 0; i < left_views.length; i++) {
			String view = left_views[i];
			lbFolder.addView(view);
			layout.addShowViewShortcut(view); 
		}		

		String bFolderId = "Bottom"; //$NON-NLS-1$
		// With ratio 0.7 the editor keeps the top 70% and this folder takes the lower 30%.
		IFolderLayout bFolder = layout.createFolder(bFolderId, IPageLayout.BOTTOM, 0.7f, editorArea);
		for (int i = 0; i < bottom_views.length; i++) {
			String view = bottom_views[i];
			bFolder.addView(view);
			layout.addShowViewShortcut(view); 
		}
		// Bookmarks is added outside the loop, so its shortcut comes from the calls below; the
		// property-sheet shortcut is added a second time there.
		bFolder.addView(IPageLayout.ID_BOOKMARKS);
		
		layout.addShowViewShortcut(IPageLayout.ID_PROJECT_EXPLORER); 
		layout.addShowViewShortcut(IPageLayout.ID_BOOKMARKS); 
		layout.addShowViewShortcut(IPageLayout.ID_PROP_SHEET);
		
		QNXPerspectivesUtil.addPerspectiveShortcuts(layout, Collections.singletonList(PERSPECTIVE_ID));
	}
}
