/*
 * Builds the initial layout of the system information perspective. The target view sits in a
 * folder left of the editor area, four views are stacked as tabs below the editor area, four more
 * are placeholders in that folder, and a placeholder folder holds the progress view. Every view id
 * also gets a show-view shortcut.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;

public class SysInfoPerspective implements IPerspectiveFactory {
	
	/*
	* (non-Javadoc)
	* 
	* @see
	* org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui
	* .IPageLayout)
	*/
	public void createInitialLayout(IPageLayout layout) {
		String[] primarySystemViews = new String[] { "com.alrarix.tools.ide.sysinfo.internal.ui.systemview",
				"com.alrarix.tools.ide.sysinfo.internal.ui.processview", "com.alrarix.tools.ide.sysinfo.internal.ui.memview", "com.alrarix.tools.ide.sysinfo.internal.ui.mallocview"};
		
		String[] otherSystemViews = new String[] { "com.alrarix.tools.ide.sysinfo.internal.ui.blockedview", 
				"com.alrarix.tools.ide.sysinfo.internal.ui.coidview", "com.alrarix.tools.ide.sysinfo.internal.ui.signalview","com.alrarix.tools.ide.sysinfo.internal.ui.usageview"
		};
		
		
		String editorArea = layout.getEditorArea();
		
		// Takes the left quarter of the window, measured against the editor area.
		IFolderLayout topLeft = layout.createFolder("topLeft",
				IPageLayout.LEFT, 0.25f, editorArea);
		topLeft.addView("com.alrarix.tools.ide.target.internal.ui.targetview");
		layout.addShowViewShortcut("com.alrarix.tools.ide.target.internal.ui.targetview");
		
		
	   // Both loops add into this folder: primary views open at once, while the others only take
	   // their place when a user opens them.
	   IFolderLayout belowEditor = layout.createFolder("belowEditor",IPageLayout.BOTTOM,0.25f,editorArea);
	   int i;
	   for(i = 0;i < primarySystemViews.length; i++){
	   	  belowEditor.addView(primarySystemViews[i]);
	   	  layout.addShowViewShortcut(primarySystemViews[i]);
	   }
	   for(i = 0;i < otherSystemViews.length; i++){
	   	  belowEditor.addPlaceholder(otherSystemViews[i]);
		  layout.addShowViewShortcut(otherSystemViews[i]);
	   }

		/*
		 * we'll have an additional placeholder for the progress view, if it
		 * does not exist this will act like a regular placeholder folder anyways
		 */
		IPlaceholderFolderLayout belowSystemViews = layout.createPlaceholderFolder("belowSysViews", IPageLayout.BOTTOM, 0.75f, "belowEditor");
		belowSystemViews.addPlaceholder("org.eclipse.ui.views.ProgressView");
		layout.addShowViewShortcut("org.eclipse.ui.views.ProgressView");
	
		layout.addNewWizardShortcut("com.alrarix.tools.ide.target.ui.wizard.NewTarget");
	
		// Hiding the editor area leaves the folders to fill the window.
		layout.setEditorAreaVisible(false);
	}
}
