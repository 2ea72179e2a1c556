package com.alrarix.tools.ide.systembuilder.internal.ui.views;

import com.alrarix.tools.utils.ui.perspectives.QNXPerspectivesUtil;

import java.util.Collections;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Provides the default System Builder perspective.
 */
public class SystemBuilderPerspectiveFactory implements IPerspectiveFactory {

	public static final String PERSPECTIVE_ID = "QNXSystemBuilderPerspective";
	
	private static final String CONSOLE_VIEW_ID = "org.eclipse.ui.console.ConsoleView";

	/**
	 * {@inheritDoc}
	 */
	public void createInitialLayout(IPageLayout pageLayout) {
		String editorArea = pageLayout.getEditorArea();
		
		// project views on left
		IFolderLayout left = pageLayout.createFolder("leftFolder", IPageLayout.LEFT, (float)0.25, editorArea);
		left.addView("QNXSystemBuilderProjectView");
		left.addView(IPageLayout.ID_PROJECT_EXPLORER);
		// Splits the left folder so the project views keep the top 75% and the TFTP view gets the
		// bottom 25%.
		pageLayout.addView("qnxTftpView",  IPageLayout.BOTTOM, (float)0.75, "leftFolder");
		
		
		// problems, console, binary inspector, property view at the bottom
		IFolderLayout bottom = pageLayout.createFolder("bottomFolder", IPageLayout.BOTTOM, (float) 0.75, editorArea);
		bottom.addView(IPageLayout.ID_PROBLEM_VIEW);
		bottom.addView(CONSOLE_VIEW_ID);
		bottom.addView("QNXSystemBuilderBinaryInspector");
		bottom.addView(IPageLayout.ID_PROP_SHEET);
		
		//outline view on right
		IFolderLayout right = pageLayout.createFolder("rightFolder", IPageLayout.RIGHT, (float)0.75, editorArea);
		right.addView("org.eclipse.ui.views.ContentOutline");

		// add the built-in "open perspective" items by default
		QNXPerspectivesUtil.addPerspectiveShortcuts(pageLayout, Collections.singletonList(PERSPECTIVE_ID));
	}

}
