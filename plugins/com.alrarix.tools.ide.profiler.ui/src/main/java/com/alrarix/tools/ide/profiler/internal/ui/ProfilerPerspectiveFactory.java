package com.alrarix.tools.ide.profiler.internal.ui;

import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Builds the profiler perspective: the debug action set, three view folders around the editor
 * area, and Show View shortcuts.
 */
public class ProfilerPerspectiveFactory implements IPerspectiveFactory {

    public void createInitialLayout(IPageLayout layout) {
        defineActions(layout);
        defineLayout(layout);
    }

    public void defineActions(IPageLayout layout) {
        // Add debug action sets
        layout.addActionSet(IDebugUIConstants.DEBUG_ACTION_SET);
    }

    public void defineLayout(IPageLayout layout) {
        // Editors are placed for free.
        String editorArea = layout.getEditorArea();

        // Create folder for the profiler, debug and navigator views (above the editor area)
        IFolderLayout profiler_folder = layout.createFolder("profiler_folder_view", 3, (float)0.2, editorArea);
        // In the folder created above, 3 is IPageLayout.TOP and 0.2 gives the new folder a fifth
        // of the editor area's space.
        profiler_folder.addView("com.alrarix.tools.ide.profiler.ui.ProfilerView");
        profiler_folder.addView("org.eclipse.debug.ui.DebugView");
        profiler_folder.addView("org.eclipse.ui.views.ResourceNavigator");
        
        // Create folder for the thread and console views (right of the profiler folder)
        IFolderLayout thread_folder = layout.createFolder("thread_folder_view", 2, (float)0.5, "profiler_folder_view");
        // 2 is IPageLayout.RIGHT, relative to profiler_folder_view, so that folder must be created
        // before this one. 0.5 splits the space evenly.
        thread_folder.addView("com.alrarix.tools.ide.profiler.ui.ThreadView");
        thread_folder.addView("org.eclipse.ui.console.ConsoleView");
       
        // Create folder for the sample and arc views (left of the editor area)
        IFolderLayout sample_folder = layout.createFolder("sample_folder_view", 1, (float) 0.5, editorArea);
        // 1 is IPageLayout.LEFT of the editor area, again with an even split.
        sample_folder.addView("com.alrarix.tools.ide.profiler.ui.SampleView");
        sample_folder.addView("com.alrarix.tools.ide.profiler.ui.ArcView");

        // Add the view shortcuts
        layout.addShowViewShortcut("com.alrarix.tools.ide.profiler.ui.ProfilerView");
        layout.addShowViewShortcut("org.eclipse.debug.ui.DebugView");
        layout.addShowViewShortcut("com.alrarix.tools.ide.profiler.ui.SampleView");
        layout.addShowViewShortcut("com.alrarix.tools.ide.profiler.ui.ArcView");
        layout.addShowViewShortcut("com.alrarix.tools.ide.profiler.ui.ThreadView");
        layout.addShowViewShortcut("org.eclipse.ui.console.ConsoleView");
    }
}
