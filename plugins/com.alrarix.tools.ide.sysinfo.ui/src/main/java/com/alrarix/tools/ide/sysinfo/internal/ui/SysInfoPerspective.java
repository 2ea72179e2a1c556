/*
 * Builds the initial page layout for the system-information perspective. A target navigator folder
 * goes on the left, and a folder below the editor area holds the main system views as tabs and the
 * other system views as placeholders. A placeholder folder under that one holds the progress view.
 * Every view placed also gets a Show View shortcut, and the editor area is hidden at the end.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;

public class SysInfoPerspective implements IPerspectiveFactory {

		public void createInitialLayout(IPageLayout layout) {
			
			String primarySystemViews[]={
					"com.alrarix.tools.ide.sysinfo.internal.ui.systemview",
					"com.alrarix.tools.ide.sysinfo.internal.ui.processview",
					"com.alrarix.tools.ide.sysinfo.internal.ui.memview",
					"com.alrarix.tools.ide.sysinfo.internal.ui.mallocview",
					"com.alrarix.tools.ide.target.fsys",
			};

			String otherSystemViews[]={
					"com.alrarix.tools.ide.sysinfo.internal.ui.blockedview",
					"com.alrarix.tools.ide.sysinfo.internal.ui.coidview",
					"com.alrarix.tools.ide.sysinfo.internal.ui.signalview",
					"com.alrarix.tools.ide.sysinfo.internal.ui.usageview",
			};

			String editorArea;
			

			// Get the editor area.
			editorArea = layout.getEditorArea();
			// Top left: target view
			IFolderLayout topLeft = layout.createFolder("navArea",
							IPageLayout.LEFT, 0.25f, editorArea);
			topLeft.addView("com.alrarix.tools.ide.target.internal.ui.targetview");
			layout.addShowViewShortcut("com.alrarix.tools.ide.target.internal.ui.targetview");
			
			// This folder is split off below the editor area, which keeps a quarter of the height;
			// because the editor area is hidden afterwards, these views take over that space.
			IFolderLayout bottomLeft = layout.createFolder("belowEditor",
					IPageLayout.BOTTOM, 0.25f, editorArea);
			for (int i = 0; i < primarySystemViews.length; i++) {
				bottomLeft.addView(primarySystemViews[i]);
				layout.addShowViewShortcut(primarySystemViews[i]);			
			}
			for (int i = 0; i < otherSystemViews.length; i++) {
				// A placeholder reserves a spot in this folder so the view opens here when first
				// shown, without opening it now.
				bottomLeft.addPlaceholder(otherSystemViews[i]);
				layout.addShowViewShortcut(otherSystemViews[i]);			
			}
			
			// This refers to the folder id "belowEditor", so it must come after that folder is
			// created; belowEditor keeps 0.75 of its space and this folder gets the rest.
			IPlaceholderFolderLayout bottomRight = layout.createPlaceholderFolder("belowSysViews", 
					IPageLayout.BOTTOM, 0.75f, "belowEditor");

			bottomRight.addPlaceholder("org.eclipse.ui.views.ProgressView");
			layout.addShowViewShortcut("org.eclipse.ui.views.ProgressView");			
		
			layout.addNewWizardShortcut("com.alrarix.tools.ide.target.ui.wizard.NewTarget");
			
			// Hide the editor keep everything else.
			layout.setEditorAreaVisible(false);
		}

}
