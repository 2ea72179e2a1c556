/*
 * Action that applies an IFilterModifier to the active trace filter of a window. It uses the event
 * accessor and selected elements of the active editor's current pane. run and isEnabled each
 * compute these from the pane at call time, so no pane state is cached.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.actions;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.filters.modifiers.IFilterModifier;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.ITraceFilterUIManager;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;

public class ModifyFilterAction extends Action {
	
	/**
	 * Bit flags; fMode is passed unchanged to modifyFilter.
	 */
	public static int FILTER_ACTION_ADD = 0x2;
	public static int FILTER_ACTION_REMOVE = 0x1;
	public static int FILTER_ACTION_EXCLUSIVE = 0x4;
	
	public static int FILTER_TYPE_ELEMENTS = 0x1;
	public static int FILTER_TYPE_EVENTS = 0x2;
	
	IFilterModifier fFilter;
	int 	fMode;
	int 	fType;
	/**
	 * Used only to look up the active trace filter.
	 */
	IWorkbenchWindow window;
	
	public ModifyFilterAction(IFilterModifier filter, int mode, int type, IWorkbenchWindow window) {
		fFilter = filter;
		fMode = mode;
		fType = type;
		this.window = window;
	}
	
	public void run() {
		if (fFilter == null) return;
		AbstractEventAccessor accessor = getEventAccessor();
		if (accessor == null) return;
		
		IStructuredSelection selection = getStructuredSelection();
			
		// selection is null when no element is selected.
		fFilter.modifyFilter( ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(window), fMode, accessor,selection);
	}
	
	private PaneInfo getPaneInfo() {
		
		SystemProfilerEditor editor;
		// A missing window or page throws NullPointerException, and an active editor of another
		// type throws ClassCastException; both yield null.
		try { 
			IEditorPart part = SystemProfilerUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			editor = (SystemProfilerEditor) part;
		} catch (Exception e) { 
			return null;
		}
		
		SystemProfilerEditorUIModel model = SystemProfilerEditorUIModel.getUIModel(editor);
		if (model == null) return null;
		PaneInfo info = model.getActivePaneInfo();
		if (info == null) return null;
		return info;
	}

	private AbstractEventAccessor getEventAccessor() {
		PaneInfo info = getPaneInfo();
		if (info == null) return null;
		return info.getEventAccessor();
	}
	
	private IStructuredSelection getStructuredSelection() {
		StructuredSelection selection = null;
		PaneInfo info = getPaneInfo();
		// An empty array stands in when there is no pane.
		ITraceElement[] elements = (info != null) ? info.getElementsStates().getSelectedElements(true) : new ITraceElement[0];
		// Returns null rather than an empty selection when nothing is selected.
		if (elements.length > 0) selection = new StructuredSelection(elements);
		return selection;
	}
	
	/**
	 * Recomputed on each call from the current pane; the modifier receives null accessor or
	 * selection as it stands.
	 */
	public boolean isEnabled() {
		if (fFilter == null) return false;
		return fFilter.isValid(getEventAccessor(),getStructuredSelection());
	}
}
