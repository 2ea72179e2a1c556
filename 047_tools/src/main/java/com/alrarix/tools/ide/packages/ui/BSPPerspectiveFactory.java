/*
 * Sets up the starting layout of a perspective by docking three view folders around the editor
 * area: a left column of project and resource navigators, a bottom strip of problem, task,
 * inspector and console views, and a right column for properties and outline.
 */
package com.alrarix.tools.ide.packages.ui;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class BSPPerspectiveFactory implements IPerspectiveFactory {

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui.IPageLayout)
	 */
	public void createInitialLayout(IPageLayout pageLayout) {
		
		String editorArea = pageLayout.getEditorArea();
	
		// A ratio of 0.25 gives this folder the left quarter of the space the editor area held,
		// and the editor keeps the other three quarters.
		IFolderLayout leftFolder= pageLayout.createFolder("leftFolder", IPageLayout.LEFT, 0.25f, editorArea);
		leftFolder.addView("QNXSystemBuilderProjectView");
		leftFolder.addView("org.eclipse.cdt.ui.CView");
		leftFolder.addView("org.eclipse.ui.views.ResourceNavigator");

		IFolderLayout bottom = pageLayout.createFolder("bottomFolder", IPageLayout.BOTTOM, 0.70f, editorArea);
		bottom.addView("org.eclipse.ui.views.ProblemView");
		bottom.addView("org.eclipse.ui.views.TaskList");
		bottom.addView("QNXSystemBuilderBinaryInspector");
		bottom.addView("org.eclipse.cdt.ui.BuildConsoleView");
		bottom.addView("QNXSystemBuilderConsoleView");

		// This folder is made after the bottom split, so it divides only the editor's remaining
		// upper region; at 0.75 the editor keeps the left three quarters and this folder gets one
		// quarter.
		IFolderLayout rightFolder = pageLayout.createFolder("rightFolder", IPageLayout.RIGHT, 0.75f, editorArea);
		rightFolder.addView("org.eclipse.ui.views.PropertySheet");
		rightFolder.addView("org.eclipse.ui.views.ContentOutline");		
	}

}
