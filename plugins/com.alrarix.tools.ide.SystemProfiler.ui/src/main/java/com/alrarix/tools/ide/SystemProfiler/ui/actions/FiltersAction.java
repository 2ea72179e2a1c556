/*
 * Turns the current selection in the active profiler editor pane into a trace filter and applies
 * it to that window's active filter applier. The filter object is either found by name among the
 * registered filter extensions or passed in directly. run fetches the pane's event accessor and
 * selected elements, asks the filter to build a trace filter, and then adjusts the applier with
 * it. Every helper resolves the active pane again on each call, so results follow whichever editor
 * is active at that moment.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.actions;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ISystemProfilerFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterApplier;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.ITraceFilterUIManager;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Builds a filter from the active pane's accessor and selected elements, then applies it to the
 * active trace filter of that pane's window with the given mode and type.
 */
public class FiltersAction extends Action {
	/**
	 * These mode constants and the type constants below are passed unchanged to adjustFilter as
	 * its mode and type arguments.
	 */
	public static int FILTER_ACTION_ADD = 1;
	public static int FILTER_ACTION_REMOVE = 2;
	public static int FILTER_ACTION_EXCLUSIVE = 3;

	public static int FILTER_TYPE_ELEMENTS = 1;
	public static int FILTER_TYPE_EVENTS = 2;

	/**
	 * Stays null when no extension matches the name or creating one throws, which makes run do
	 * nothing and isEnabled return false.
	 */
	ISystemProfilerFilter fFilter;

	int fMode;
	int fType;



	public FiltersAction(String filterClassName, int mode, int type) {
		super(filterClassName);
		fMode = mode;
		fType = type;
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getExtensionPoint("com.alrarix.tools.ide.SystemProfiler.core.Filters").getConfigurationElements();
		// The loop does not stop on a match, so if several extensions share the name, the last one
		// created successfully is kept.
		for (int i = 0; i < elements.length; i++) {
			try {
			String extname = elements[i].getAttribute("name");
			if ((extname != null) && (extname.equals(filterClassName))) {
				this.fFilter = (ISystemProfilerFilter) elements[i].createExecutableExtension("class");
			}
			} catch (Exception e) {
			}
		}
	}

	public FiltersAction(ISystemProfilerFilter filter, int mode, int type) {
		super();
		this.fFilter = filter;
		this.fMode = mode;
		this.fType = type;
	}

	public void run() {
		if (fFilter == null) return;
		AbstractEventAccessor accessor = getEventAccessor();
		if (accessor == null)
			return;
		IStructuredSelection selection = getStructuredSelection();
		ITraceFilter filter = fFilter.run(accessor, selection);
		if (filter == null) return;
		ITraceFilterApplier filterApplier = getFilterApplier();
		if (filterApplier == null)
			return;
		filterApplier.filterStart();
		filterApplier.adjustFilter(filter, fMode, fType);
		filterApplier.filterEnd();
	}

	private PaneInfo getPaneInfo() {
		SystemProfilerEditor editor = null;
		try {
			IWorkbenchWindow window = SystemProfilerUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
			// Any failure here returns null, such as having no active window or page, or an active
			// editor that is not a SystemProfilerEditor.
			editor = (SystemProfilerEditor) window.getActivePage().getActiveEditor();
		} catch (Exception e) {
			return null;
		}
		SystemProfilerEditorUIModel model = SystemProfilerEditorUIModel.getUIModel(editor);
		if (model == null)
			return null;
		PaneInfo info = model.getActivePaneInfo();
		if (info == null)
			return null;
		return info;
	}

	private AbstractEventAccessor getEventAccessor() {
		PaneInfo info = getPaneInfo();
		if (info == null)
			return null;
		return info.getEventAccessor();
	}

	private IStructuredSelection getStructuredSelection() {
		StructuredSelection selection = null;
		PaneInfo info = getPaneInfo();
		// With no pane or no selected elements, selection stays null rather than empty, so filters
		// receive null in that case.
		ITraceElement[] elements = (info != null) ? info.getElementsStates().getSelectedElements(true) : new ITraceElement[0];
		if (elements.length > 0) {
			selection = new StructuredSelection(elements);
		}
		return selection;
	}

	private ITraceFilterApplier getFilterApplier() {
		PaneInfo info = getPaneInfo();
		if (info == null)
			return null;
		// Uses the window recorded in the pane info, not the window resolved again from the
		// workbench.
		return ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(info.getWorkbenchWindow()).getFilterApplier();
	}

	public boolean isEnabled() {
		if (fFilter == null) return false;
		// The accessor and selection passed here may both be null, unlike in run, which stops
		// early on a null accessor.
		return fFilter.isValid(getEventAccessor(), getStructuredSelection());
	}

}
