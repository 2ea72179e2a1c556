/*
 * Lays out the system builder perspective around the editor area, with a left navigation folder, a
 * TFTP view below it, an inspector and a problems/tasks folder under the editor, and the property
 * sheet on the right.
 */
package com.alrarix.tools.ide.builder.internal.ui;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class SystemBuilderPersepectiveFactory implements IPerspectiveFactory {
	
	/**
	 * The SystemBuilderPersepectiveFactory constructor.
	 */
	public SystemBuilderPersepectiveFactory() {
	}
	
	public void createInitialLayout(IPageLayout layout) {		
		String editorArea = layout.getEditorArea();
		
		// Each ratio is the share kept by the top or left part: the left folder gets 25% of the
		// width and leftFolder keeps 66% above the TFTP view. The editor keeps 33% above the
		// inspector, which keeps 49% above the problems folder. rightFolder is created last, so it
		// splits only the editor's remaining space, taking 40%.
		IFolderLayout folderLeft = layout.createFolder("leftFolder", IPageLayout.LEFT, (float)0.25, editorArea); //$NON-NLS-1$
		folderLeft.addView("QNXSystemBuilderProjectView");
		folderLeft.addView("org.eclipse.ui.navigator.ProjectExplorer");
		layout.addView("qnxTftpView", IPageLayout.BOTTOM, (float)0.66, "leftFolder");
		
		IFolderLayout inspectorFolder = layout.createFolder("inspectorFolder",IPageLayout.BOTTOM, (float)0.33, editorArea);
		inspectorFolder.addView("QNXSystemBuilderBinaryInspector");
		
		IFolderLayout bottomFolder = layout.createFolder("bottomFolder", IPageLayout.BOTTOM, (float)0.49, "inspectorFolder"); //$NON-NLS-1$ //$NON-NLS-2$
		bottomFolder.addView("org.eclipse.ui.views.ProblemView"); //$NON-NLS-1$
		bottomFolder.addView("org.eclipse.ui.views.TaskList"); //$NON-NLS-1$

		IFolderLayout folderRight = layout.createFolder("rightFolder", IPageLayout.RIGHT, (float)0.6, editorArea); //$NON-NLS-1$
		folderRight.addView("org.eclipse.ui.views.PropertySheet");
	}
	
}
