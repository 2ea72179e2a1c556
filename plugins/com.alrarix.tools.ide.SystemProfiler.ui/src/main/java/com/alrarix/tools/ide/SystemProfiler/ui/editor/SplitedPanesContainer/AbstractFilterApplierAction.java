package com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterApplier;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.ITraceFilterUIManager;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action which filter displayed data 
 */
public abstract class AbstractFilterApplierAction extends Action {

	public AbstractFilterApplierAction(String title) {
		super(title);
	}

	/**
	 * Protected method which returns IWorkbenchPart instance which contains filter appliers
	 */
	protected IWorkbenchPart getTargetPart() {
		// Any exception from looking up the active editor counts as no target, so the getters
		// return null and subclasses do nothing.
		try {
			return SystemProfilerEditor.getActiveEditor();
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * protected method which returns ITraceEventProvider associated with
	 * current pane from which filter should be taken
	 */
	protected ITraceEventProvider getEventProvider() {
		IWorkbenchPart part = getTargetPart();
		if (part == null)
			return null;
		// Null when the part does not adapt to a provider.
		return part.getAdapter(ITraceEventProvider.class);
	}

	/**
	 * protected method which returns current ITraceFilter which should be modified 
	 */
	protected ITraceFilter getEventFilter() {
		IWorkbenchPart part = getTargetPart();
		if (part == null)
			return null;
		// Each getter walks part, UI model and active pane, and returns null at the first missing
		// link, so callers only check the final result.
		SystemProfilerEditorUIModel reader = SystemProfilerEditorUIModel.getUIModel(part);
		if (reader == null)
			return null;
		// The filter and the applier both come from the active trace filter of the active pane's
		// window, so an action works on whichever pane is active when it runs.
		PaneInfo info = reader.getActivePaneInfo();
		if (info == null)
			return null;
		return ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(info.getWorkbenchWindow()).getFilter();
	}

	/**
	 * protected method which returns ITraceFilterApplier which should apply changes into filter 
	 */
	protected ITraceFilterApplier getFilterApplier() {
		IWorkbenchPart part = getTargetPart();
		if (part == null)
			return null;
		SystemProfilerEditorUIModel reader = SystemProfilerEditorUIModel.getUIModel(part);
		if (reader == null)
			return null;
		PaneInfo info = reader.getActivePaneInfo();
		if (info == null)
			return null;
		return ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(info.getWorkbenchWindow()).getFilterApplier();
	}
}
