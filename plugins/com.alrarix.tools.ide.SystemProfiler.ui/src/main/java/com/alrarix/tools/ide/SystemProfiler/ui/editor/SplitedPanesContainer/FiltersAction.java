/*
 * Runs a filter contributed through the core Filters extension point against the active editor's
 * pane and applies its result. The constructor instantiates the contribution whose name attribute
 * equals the action's name. run asks that filter for a trace filter built from the pane's event
 * accessor and the current element selection. It then hands the result to the window's active
 * trace filter applier with the mode and type given at construction. isEnabled asks the same
 * filter whether the current accessor and selection are valid, and reports false when no
 * contribution was found.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ISystemProfilerFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterApplier;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.ITraceFilterUIManager;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;

public class FiltersAction extends Action {

	/**
	 * Mode codes; run passes fMode unchanged as the second argument of adjustFilter.
	 */
	public static int FILTER_ACTION_ADD = 1;
	public static int FILTER_ACTION_REMOVE = 2;
	public static int FILTER_ACTION_EXCLUSIVE = 3;

	/**
	 * Type codes; fType is passed as the third argument of adjustFilter.
	 */
	public static int FILTER_TYPE_ELEMENTS = 1; // owner filter
	public static int FILTER_TYPE_EVENTS = 2; // events filter

	ISystemProfilerFilter fFilter;

	int fMode;
	int fType;

	public FiltersAction(String name, int mode, int type) {
		super(name);
		fMode = mode;
		fType = type;
		IExtensionPoint eXPoint;
		eXPoint = Platform.getExtensionRegistry()
				.getExtensionPoint("com.alrarix.tools.ide.SystemProfiler.core.Filters");
		IConfigurationElement[] filters = eXPoint.getConfigurationElements();

		// If several contributions share the name, the last one created successfully is kept. An
		// element whose attribute read or instantiation throws is skipped.
		for (int i = 0; i < filters.length; i++) {
			try {
				String extname = filters[i]
						.getAttribute("name");
				// create one
				if (extname != null && extname.equals(name)) {
					fFilter = (ISystemProfilerFilter) filters[i]
							.createExecutableExtension("class");
				}
			} catch (Exception e) {
				continue;
			}

		}
	}

	/**
	 * run
	 */
	public void run() {
		// Any missing step (no contribution, no accessor, a null trace filter or no applier) ends
		// run before filterStart is called.
		if (fFilter == null)
			return;
		AbstractEventAccessor eventAccessor = getEventAccessor();
		if (eventAccessor == null)
			return;
		IStructuredSelection selection = getStructuredSelection();
		ITraceFilter traceFilter = fFilter.run(eventAccessor, selection);
		if (traceFilter == null)
			return;
		ITraceFilterApplier filterApplier = getFilterApplier();
		if (filterApplier == null)
			return;
		filterApplier.filterStart();
		filterApplier.adjustFilter(traceFilter, fMode, fType);
		filterApplier.filterEnd();

	}

	/**
	 * getEventAccessor
	 * 
	 * @return AbstractEventAccessor
	 */
	private AbstractEventAccessor getEventAccessor() {
		SystemProfilerEditor spei;
		try {
			IWorkbenchWindow window = SystemProfilerUIPlugin.getDefault()
					.getWorkbench().getActiveWorkbenchWindow();
			// The active page's editor is cast to SystemProfilerEditor. A ClassCastException when
			// another kind of editor is active, or a missing window or page, is caught and yields
			// null.
			spei = (SystemProfilerEditor) window.getActivePage()
					.getActiveEditor();
		} catch (Exception e) {
			return null;
		}

		return SystemProfilerEditorUIModel.getUIModel(spei).getActivePaneInfo().getEventAccessor();
	}

	/**
	 * getStructuredSelection
	 * 
	 * @return IStructuredSelection
	 */
	private IStructuredSelection getStructuredSelection() {
		SystemProfilerEditor spei;
		try {
			IWorkbenchWindow window = SystemProfilerUIPlugin.getDefault()
					.getWorkbench().getActiveWorkbenchWindow();
			spei = (SystemProfilerEditor) window.getActivePage()
					.getActiveEditor();
		} catch (Exception e) {
			return null;
		}
		IStructuredSelection selection = null;
		// An empty selection is passed on as null, not as an empty StructuredSelection, so the
		// filter's run and isValid receive null when nothing is selected.
		ITraceElement[] elements = SystemProfilerEditorUIModel.getUIModel(spei).getActivePaneInfo()
				.getElementsStates().getSelectedElements(true);
		if (elements.length > 0)
			selection = new StructuredSelection(elements);
		return selection;
	}

	/**
	 * getFilterApplier
	 * 
	 * @return ITraceFilterApplier
	 */
	private ITraceFilterApplier getFilterApplier() {
		SystemProfilerEditor spei;
		try {
			IWorkbenchWindow window = SystemProfilerUIPlugin.getDefault()
					.getWorkbench().getActiveWorkbenchWindow();
			spei = (SystemProfilerEditor) window.getActivePage()
					.getActiveEditor();
		} catch (Exception e) {
			return null;
		}

		// The applier comes from the trace filter manager's active filter for the pane's workbench
		// window, not from the pane info directly.
		return ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(SystemProfilerEditorUIModel.getUIModel(spei).getActivePaneInfo().getWorkbenchWindow()).getFilterApplier();
	}

	/**
	 * isEnabled
	 * 
	 * @return boolean
	 */
	public boolean isEnabled() {
		if (fFilter == null)
			return false;
		// The check is made on every call, so enablement follows the current accessor and
		// selection, either of which may be null here.
		return fFilter.isValid(getEventAccessor(), getStructuredSelection());
	}

}
