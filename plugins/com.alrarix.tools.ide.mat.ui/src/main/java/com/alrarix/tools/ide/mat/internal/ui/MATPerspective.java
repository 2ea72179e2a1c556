/*
 * Builds the starting page layout of a perspective by splitting the workbench around the editor
 * area. A left folder holds the session view and the project explorer, and a folder below it holds
 * debug, console and backtrace views. A third folder below the editor holds the trace and problem
 * views. The method also adds launch, debug and profile action sets, Show View shortcuts and
 * perspective shortcuts. The folders must be created in this order, because the second is placed
 * relative to the first folder's ID.
 */
package com.alrarix.tools.ide.mat.internal.ui;

import com.alrarix.tools.utils.ui.perspectives.QNXPerspectivesUtil;

import java.util.Collections;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class MATPerspective implements IPerspectiveFactory {

  /**
   * Passed to addActionSet along with the two debug action sets, so profiling actions show in this
   * perspective.
   */
  final String PROFILE_ACTION_SET = "org.eclipse.debug.ui.profileActionSet"; //$NON-NLS-1$
  
  public void createInitialLayout(final IPageLayout layout) {
    String editorArea = layout.getEditorArea();

    // For a LEFT split the ratio is the share kept by the part on the left, so this folder gets
    // 30% of the width and the editor area keeps 70%.
    IFolderLayout navigatorFolder = layout.createFolder("com.alrarix.tools.ide.mat.ui.folder.navigatorFolderView", IPageLayout.LEFT, 0.30f, editorArea); //$NON-NLS-1$
    navigatorFolder.addView("com.alrarix.tools.ide.mat.ui.SessionView"); //$NON-NLS-1$
    navigatorFolder.addView(IPageLayout.ID_PROJECT_EXPLORER);

    // Splits the navigator folder rather than the editor, so it must come after that folder
    // exists. With BOTTOM the top part keeps 0.40, so navigator views get 40% of the left column
    // and this folder gets 60%.
    IFolderLayout debugFolder = layout.createFolder("com.alrarix.tools.ide.mat.ui.folder.debugFolderView", IPageLayout.BOTTOM, 0.40f, "com.alrarix.tools.ide.mat.ui.folder.navigatorFolderView"); //$NON-NLS-1$ //$NON-NLS-2$
    debugFolder.addView("org.eclipse.debug.ui.DebugView"); //$NON-NLS-1$
    debugFolder.addView("org.eclipse.ui.console.ConsoleView"); //$NON-NLS-1$
    debugFolder.addView("com.alrarix.tools.ide.mat.internal.ui.views.events.MemoryBacktraceView"); //$NON-NLS-1$

    layout.addActionSet("org.eclipse.debug.ui.launchActionSet"); //$NON-NLS-1$
    layout.addActionSet("org.eclipse.debug.ui.debugActionSet"); //$NON-NLS-1$
    layout.addActionSet(PROFILE_ACTION_SET);

    // Splits the editor area, which already holds only the right 70% after the left split. The
    // editor keeps 70% of that height and these views get the lower 30%.
    IFolderLayout navigatorMatFolder = layout.createFolder("com.alrarix.tools.ide.mat.ui.folder.matViews", IPageLayout.BOTTOM, 0.70f, editorArea); //$NON-NLS-1$
    navigatorMatFolder.addView("com.alrarix.tools.ide.mat.internal.ui.views.events.MemoryTracesView");//$NON-NLS-1$
    navigatorMatFolder.addView("com.alrarix.tools.ide.mat.internal.ui.views.events.MemoryProblemsView");//$NON-NLS-1$
    
    layout.addShowViewShortcut("com.alrarix.tools.ide.mat.internal.ui.views.events.MemoryTracesView");//$NON-NLS-1$
    layout.addShowViewShortcut("com.alrarix.tools.ide.mat.internal.ui.views.events.MemoryProblemsView");//$NON-NLS-1$
    layout.addShowViewShortcut("com.alrarix.tools.ide.mat.internal.ui.views.events.MemoryBacktraceView"); //$NON-NLS-1$
    layout.addShowViewShortcut("com.alrarix.tools.ide.mat.ui.SessionView"); //$NON-NLS-1$
    layout.addShowViewShortcut("org.eclipse.debug.ui.DebugView"); //$NON-NLS-1$

    // Passes this perspective's own ID as a one-element list to the helper.
    QNXPerspectivesUtil.addPerspectiveShortcuts(layout, Collections.singletonList("com.alrarix.tools.ide.mat.ui.MATPerspective")); //$NON-NLS-1$
  }
}
