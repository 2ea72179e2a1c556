/*
 * Shows launches as a tree in a debug view and keeps it current. createViewer builds a
 * multi-select tree whose input is the launch manager, with content, label and filter providers.
 * It publishes the tree as the site's selection provider and creates the event handler that
 * updates it from debug events. dispose releases that handler before the superclass. The context
 * menu and toolbar hold only an additions group, and no actions are created.
 */
package com.alrarix.tools.ide.profiler.internal.ui.views.profiler;

import com.alrarix.tools.ide.profiler.internal.ui.IProfilerHelpContextIds;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchActionConstants;

/**
 * Profiler view: the profiler launches with their targets and the components being profiled.
 * Its selection is the input of the sample, arc and thread views.
 */
public class ProfilerView extends AbstractDebugView {

	private ProfilerViewEventHandler fEventHandler;

	protected Viewer createViewer(Composite parent) {
		TreeViewer viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ProfilerViewerContentProvider());
		viewer.setLabelProvider(new ProfilerPresentation());
		viewer.addFilter(new ProfilerViewerFilter());
		viewer.setInput(DebugPlugin.getDefault().getLaunchManager());
		getSite().setSelectionProvider(viewer);
		// The handler registers for debug events when it is created, so it must be disposed in
		// dispose().
		fEventHandler = new ProfilerViewEventHandler(this);
		return viewer;
	}

	protected void createActions() {
	}

	protected String getHelpContextId() {
		return IProfilerHelpContextIds.PROFILER_VIEW;
	}

	protected void fillContextMenu(IMenuManager menu) {
		menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
	}

	protected void configureToolBar(IToolBarManager tbm) {
		tbm.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
	}

	public void dispose() {
		// The null check covers a view disposed before createViewer ran.
		if (fEventHandler != null)
			fEventHandler.dispose();
		super.dispose();
	}

	/**
	 * Shows the element's children and, when asked, selects it.
	 */
	public void autoExpand(Object element, boolean refreshNeeded, boolean selectNeeded) {
		TreeViewer viewer = (TreeViewer) getViewer();
		if (refreshNeeded)
			viewer.refresh(element);
		// Level 1 expands only the element's direct children.
		viewer.expandToLevel(element, 1);
		if (selectNeeded)
			viewer.setSelection(new StructuredSelection(element), true);
	}
}
