package com.alrarix.tools.ide.remotepackage.ui.internal;

import com.alrarix.tools.utils.ui.perspectives.QNXPerspectivesUtil;

import java.util.Collections;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class BSPPerspectiveFactory implements IPerspectiveFactory {
	/**
	 * Identifier for the BSP perspective
	 */
	public static final String PERSPECTIVE_ID = "com.alrarix.tools.ide.BSPPerspective"; //$NON-NLS-1$
	private static final String ID_CONSOLE_VIEW = "org.eclipse.ui.console.ConsoleView"; //$NON-NLS-1$

	/**
	 * Creates the perspective layout.
	 */
	public void createInitialLayout(final IPageLayout pageLayout) {
		String editorArea = pageLayout.getEditorArea();

		// project views on the left, property and outline views on the right,
		// and a folder on the bottom
		IFolderLayout folder = pageLayout.createFolder("leftFolder", IPageLayout.LEFT, (float) .25, editorArea); //$NON-NLS-1$
		folder.addView("QNXSystemBuilderProjectView"); //$NON-NLS-1$
		folder.addView("org.eclipse.ui.navigator.ProjectExplorer"); //$NON-NLS-1$
		folder = pageLayout.createFolder("bottomFolder", IPageLayout.BOTTOM, (float) .7, editorArea); //$NON-NLS-1$
		folder.addView("org.eclipse.ui.views.ProblemView"); //$NON-NLS-1$
		folder.addView("org.eclipse.ui.views.TaskList"); //$NON-NLS-1$
		folder.addView("QNXSystemBuilderBinaryInspector"); //$NON-NLS-1$
		folder.addView(ID_CONSOLE_VIEW);
		folder = pageLayout.createFolder("rightFolder", IPageLayout.RIGHT, (float) .75, editorArea); //$NON-NLS-1$
		folder.addView("org.eclipse.ui.views.PropertySheet"); //$NON-NLS-1$
		folder.addView("org.eclipse.ui.views.ContentOutline"); //$NON-NLS-1$
		
		// Adds a shortcut to this perspective itself.
		QNXPerspectivesUtil.addPerspectiveShortcuts(pageLayout, Collections.singletonList(PERSPECTIVE_ID));
	}
}
