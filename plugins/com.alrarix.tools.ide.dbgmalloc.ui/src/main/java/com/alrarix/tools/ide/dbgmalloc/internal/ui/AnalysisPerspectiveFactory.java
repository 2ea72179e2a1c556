package com.alrarix.tools.ide.dbgmalloc.internal.ui;

import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;

/**
 * Defines the folder layout for the analysis perspective.
 */
public class AnalysisPerspectiveFactory implements IPerspectiveFactory {

	/**
	 * Constructor.
	 */
	public AnalysisPerspectiveFactory() {
	}   

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui.IPageLayout)
	 */
	public void createInitialLayout(IPageLayout layout) {
		// Actions, folders and Show View shortcuts are set up independently of each other.
		defineActions(layout);   
		defineLayout(layout);
		setContentsOfShowViewMenu(layout);
	}

	/**
	 * Defines the initial actions for a page.
	 * 
	 * @param layout page layout
	 */
	public void defineActions(IPageLayout layout) {
		layout.addActionSet(IDebugUIConstants.LAUNCH_ACTION_SET);
		layout.addActionSet(IDebugUIConstants.DEBUG_ACTION_SET);
	}

	/**
	 * Defines the initial layout for a page.
	 * 
	 * @param layout page layout
	 */
	public void defineLayout(IPageLayout layout) {
		// A folder placed relative to another folder must be created after it. The ratio is the
		// share the left or top part keeps: 0.3f gives the new left folder 30% of the editor area,
		// while BOTTOM 0.4f leaves the navigator 40% and gives the debug folder 60%.
		String editorArea = layout.getEditorArea();

		// Top left: Analysis Sessions view
		IFolderLayout topLeft = layout.createFolder(IAnalysisUIConstants.ID_NAVIGATOR_FOLDER_VIEW, IPageLayout.LEFT, 0.3f, editorArea);
		topLeft.addView(IAnalysisUIConstants.ID_SESSION_VIEW);
		topLeft.addPlaceholder(IPageLayout.ID_PROJECT_EXPLORER);
		// The target view is named by id only. Its placeholder reserves this slot, and the view
		// appears here only once it is opened.
		topLeft.addPlaceholder("com.alrarix.tools.ide.target.internal.ui.targetview"); //$NON-NLS-1$ // placeholder for target view
		
		// Bottom left: Debug view
		IFolderLayout bottomLeft = layout.createFolder(IAnalysisUIConstants.ID_DEBUG_FOLDER_VIEW, IPageLayout.BOTTOM, 0.4f, IAnalysisUIConstants.ID_NAVIGATOR_FOLDER_VIEW);
		bottomLeft.addView(IDebugUIConstants.ID_DEBUG_VIEW);
		
		// Bottom: Console view
		IFolderLayout bottom = layout.createFolder(IAnalysisUIConstants.ID_CONSOLE_FOLDER_VIEW, IPageLayout.BOTTOM, 0.75f, editorArea);
		// Only the console opens at start; problems, tasks, properties and bookmarks open into
		// this folder later. BOTTOM 0.75f leaves the editor 75%.
		bottom.addPlaceholder(IPageLayout.ID_PROBLEM_VIEW);
		bottom.addPlaceholder(IPageLayout.ID_TASK_LIST);
		bottom.addPlaceholder(IPageLayout.ID_PROP_SHEET);
		bottom.addView("org.eclipse.ui.console.ConsoleView"); //$NON-NLS-1$
		bottom.addPlaceholder(IPageLayout.ID_BOOKMARKS);

		// Top: Top-level analysis views (problem, trace)
		IFolderLayout top = layout.createFolder(IAnalysisUIConstants.ID_EVENTS_FOLDER_VIEW, IPageLayout.TOP, 0.5f, editorArea);
		top.addView(IAnalysisUIConstants.ID_PROBLEM_VIEW);
		top.addView(IAnalysisUIConstants.ID_TRACE_VIEW);

		// Right of the analysis views: detail views (backtrace, variables, breakpoints, expressions, registers)
		IFolderLayout details = layout.createFolder(IAnalysisUIConstants.ID_DETAILS_FOLDER_VIEW, IPageLayout.RIGHT, 0.7f, IAnalysisUIConstants.ID_EVENTS_FOLDER_VIEW);
		// RIGHT 0.7f leaves the events folder 70% and gives these detail views 30%.
		details.addView(IAnalysisUIConstants.ID_BACKTRACE_VIEW);
		details.addPlaceholder(IDebugUIConstants.ID_VARIABLE_VIEW);
		details.addPlaceholder(IDebugUIConstants.ID_BREAKPOINT_VIEW);
		details.addPlaceholder(IDebugUIConstants.ID_EXPRESSION_VIEW);
		details.addPlaceholder(IDebugUIConstants.ID_REGISTER_VIEW);
		
		// outline placeholder
		IPlaceholderFolderLayout right= layout.createPlaceholderFolder(IAnalysisUIConstants.ID_OUTLINE_FOLDER_VIEW, IPageLayout.RIGHT, 0.7f, editorArea); 
		// This placeholder folder stays hidden until the outline view is opened.
		right.addPlaceholder(IPageLayout.ID_OUTLINE);
	}	

	/**
	 * Adds view shortcuts to the Show View menu.
	 * 
	 * @param layout page layout
	 */
	protected void setContentsOfShowViewMenu(IPageLayout layout) {
		// Shortcuts are independent of the layout above, so views not placed there can still be
		// listed.
		layout.addShowViewShortcut(IAnalysisUIConstants.ID_SESSION_VIEW);
		layout.addShowViewShortcut(IAnalysisUIConstants.ID_PROBLEM_VIEW);
		layout.addShowViewShortcut(IAnalysisUIConstants.ID_TRACE_VIEW);
		layout.addShowViewShortcut(IAnalysisUIConstants.ID_BACKTRACE_VIEW);

		layout.addShowViewShortcut("com.alrarix.tools.ide.target.internal.ui.targetview"); //$NON-NLS-1$
		layout.addShowViewShortcut(IDebugUIConstants.ID_DEBUG_VIEW);
		
		layout.addShowViewShortcut(IPageLayout.ID_OUTLINE);
		layout.addShowViewShortcut("org.eclipse.ui.console.ConsoleView"); //$NON-NLS-1$
	}

}
