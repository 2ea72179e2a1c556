/*
 * Configures the base marker view to list memory trace markers over the workspace root, with eight
 * visible columns, a hidden creation-time field and a default sort order. The view owns one
 * TraceFilter: the constructor creates it, init restores it from the plugin's dialog settings, and
 * it is replaced and saved again when the filter dialog is accepted. Actions are built in
 * createActions and then placed on the toolbar and context menu. The title and status line
 * summarize allocation and free counts of the visible or selected markers.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElement;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.IAnalysisUIConstants;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.MemoryAnalysisUIPlugin;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.actions.ActionCheckLeaks;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class TraceView extends MarkerView {

	/**
	 * One layout per visible field, in the same order; the first column is a fixed, non-resizable
	 * 19 pixels and the rest share width by weight.
	 */
	private static final ColumnLayoutData[] DEFAULT_COLUMN_LAYOUTS = {
		new ColumnPixelData(19, false),
		new ColumnWeightData(60),
		new ColumnWeightData(50),
		new ColumnWeightData(50),
		new ColumnWeightData(75),
		new ColumnWeightData(75),
		new ColumnWeightData(85),
		new ColumnWeightData(85)};


	//sort directions
		private static final int ASCENDING = 1;
		private static final int DESCENDING = -1;
	
		// visible columns/fields
		private static final IField[] VISIBLE_FIELDS = {
			new FieldAllocationType(),
			new FieldAllocationEvent(),
			new FieldAddress(),
			new FieldSize(),
			new FieldResource(),
			new FieldLocation(),
			new FieldFolder(),
			new FieldSession(),
		};
	
		// hidden columns/fields
		private static final IField[] HIDDEN_FIELDS = {
			new FieldCreationTime(),
		};
	
		// field names
		private static final int ALLOC_TYPE = 0;
		private static final int ALLOC_EVENT = 1;
		private static final int POINTER = 2;
		private static final int SIZE = 3;
		private static final int RESOURCE = 4;
		private static final int LOCATION = 5;
		private static final int FOLDER = 6;
		private static final int SESSION = 7;
		private static final int CREATION_TIME = 8;
	
		// by default: creation time is primary, allocation type secondary
		private static final int[] DEFAULT_PRIORITIES = {
			CREATION_TIME, ALLOC_TYPE, FOLDER, RESOURCE, LOCATION, ALLOC_EVENT, POINTER, SIZE, SESSION,
		};
		/**
		 * Nine entries, one per entry of DEFAULT_PRIORITIES; only the second, at allocation type's
		 * position, is descending.
		 */
		private static final int[] DEFAULT_DIRECTIONS = {
			ASCENDING, DESCENDING, ASCENDING, ASCENDING, ASCENDING, ASCENDING, ASCENDING, ASCENDING, ASCENDING,
		};
	
		// default filter settings
		private static final String[] ROOT_TYPES = {
			IEventMarker.ANALYSIS_TRACE_MARKER,
		};

	/**
	 * Keying the section by the view ID keeps this view's settings apart from other sections in
	 * the plugin's dialog settings.
	 */
	private static final String TAG_DIALOG_SECTION = IAnalysisUIConstants.ID_TRACE_VIEW;

	private TraceFilter traceFilter;

	private ActionShowMatch showMatchAction;
	private ActionCheckLeaks leakCheckAction;
	private TableSorter sorter;


	public TraceView() {
		// Created here rather than in init so the filter already exists when init restores its
		// state.
		traceFilter = new TraceFilter();
	}

	/**
	 * Cleans up resources used by this.
	 */
	public void dispose() {
		if (showMatchAction != null) {
			showMatchAction.dispose();
		}
		if (leakCheckAction != null) {
			leakCheckAction.dispose();
		}

		super.dispose();
	}

	/**
	 * Must make sure to instantiate and restore the filter before any filtered
	 * markers are created from trace resources.
	 */
	public void init(IViewSite viewSite, IMemento memento) throws PartInitException {

		super.init(viewSite, memento);

		traceFilter.restoreState(getDialogSettings());
	}

	/**
	 * Saves the current state of the view and any filters.
	 * 
	 * @param memento
	 *            the memento in which to save the state.
	 */
	public void saveState(IMemento memento) {

		// Filter settings go to the plugin's dialog settings, not to the memento.
		traceFilter.saveState(getDialogSettings());
		super.saveState(memento);
	}

	protected ColumnLayoutData[] getDefaultColumnLayouts() {
		return DEFAULT_COLUMN_LAYOUTS;
	}

	protected IDialogSettings getDialogSettings() {
		IDialogSettings workbenchSettings = MemoryAnalysisUIPlugin.getDefault().getDialogSettings();
		IDialogSettings settings = workbenchSettings.getSection(TAG_DIALOG_SECTION);
		// Creates the section on first use, so callers never get null from this method.
		if (settings == null) {
			settings = workbenchSettings.addNewSection(TAG_DIALOG_SECTION);
		}
		return settings;
	}

	protected void createActions() {
		super.createActions();

		leakCheckAction = new ActionCheckLeaks(this);
		// propertiesAction is an inherited field; assigning it here replaces any value the base
		// call set.
		propertiesAction = new ActionTraceProperties(this, getSelectionProvider());
		showMatchAction = new ActionShowMatch(this, getSelectionProvider());
	}

	protected void initToolBar(IToolBarManager tbm) {
		// Added before the base items, so the leak check comes first on the toolbar.
		tbm.add(leakCheckAction);
		super.initToolBar(tbm);
	}

	protected void fillContextMenuAdditions(IMenuManager manager) {

		manager.add(new Separator());
		manager.add(showMatchAction);
		manager.add(leakCheckAction);
	}

	protected DialogMarkerFilter getFiltersDialog() {
		return new DialogTraceFilter(getViewer().getControl().getShell(), traceFilter);
	}

	protected IField[] getHiddenFields() {
		return HIDDEN_FIELDS;
	}

	protected String[] getRootTypes() {
		return ROOT_TYPES;
	}

	protected TableSorter getSorter() {
		if (sorter == null) {
			// Built once, on first request, from the fields known at that time, and then reused.
			sorter = new TableSorter(getFields(), DEFAULT_PRIORITIES, DEFAULT_DIRECTIONS);
		}
		return sorter;
	}

	protected Object getViewerInput() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	protected IField[] getVisibleFields() {
		return VISIBLE_FIELDS;
	}

	protected void initMenu(IMenuManager menu) {
		super.initMenu(menu);
	}

	void updateTitle() {
		MarkerList visibleMarkers = getVisibleMarkers();
		String breakdown = formatSummaryBreakDown(visibleMarkers);

		// show the matched/total counts when some markers are filtered out
		int filteredCount = visibleMarkers.getItemCount();
		int totalCount = getTotalMarkers();
		if (filteredCount != totalCount) {
			breakdown = Messages.getFormattedString("trace.filter.matchedMessage", new Object[] {
					breakdown, new Integer(filteredCount), new Integer(totalCount) });
		}

		setContentDescription(breakdown);
	}

	private String formatSummaryBreakDown(MarkerList visibleMarkers) {
		return Messages.getFormattedString("trace.statusSummaryBreakdown", new Object[] {
				new Integer(visibleMarkers.getAllocs()), new Integer(visibleMarkers.getFrees()) });
	}

	private String getSummary(MarkerList markers, String messageKey) {

		String message = Messages.getFormattedString(messageKey, new Object[] {
				new Integer(markers.getItemCount()), formatSummaryBreakDown(markers) });
		return message;
	}

	protected String getStatusMessage(ConcreteMarker marker) {

		if (marker instanceof TraceMarker) {
			TraceMarker traceMarker = (TraceMarker) marker;
			// kind 1: allocation, kind 2: deallocation
			if (traceMarker.getKind() == 1) {
				return Messages.getFormattedString("trace.statusMarkerSelected.alloc",
						new Object[] { new Long(traceMarker.getAllocationSize()),
								new String(traceMarker.getPointer().toHexAddressString()) });
			} else if (traceMarker.getKind() == 2) {
				return Messages.getFormattedString("trace.statusMarkerSelected.free",
						new Object[] { new String(traceMarker.getPointer().toHexAddressString()) });
			}
			// Any other kind falls back to the marker's own description.
			return traceMarker.getDescription();
		}

		return super.getStatusMessage(marker);
	}

	protected String updateSummarySelected(IStructuredSelection selection) {
		// Wraps the selected elements in a MarkerList to reuse the count-plus-breakdown summary.
		return getSummary(new MarkerList(selection.toList()), "trace.statusSummarySelected");
	}

	protected String[] getMarkerTypes() {
		return ROOT_TYPES;
	}

	protected MarkerFilter getFilter() {
		return traceFilter;
	}

	public void openFiltersDialog() {
		DialogTraceFilter dialog = new DialogTraceFilter(getViewer().getControl().getShell(),
				traceFilter);
		if (dialog.open() == Window.OK) {

			// Adopts the filter the dialog returns, which need not be the object passed in; that
			// filter is then saved and drives the refresh.
			traceFilter = (TraceFilter) dialog.getFilter();

			// Save the user's filter settings; they are restored in init.
			traceFilter.saveState(getDialogSettings());

			refresh();
		}
	}
	
	protected void updateFilterSelection( IAnalysisElement[] elements)
	{
		traceFilter.setFocusResource( elements);
		// leakCheckAction is assigned only in createActions, so this must not run before that.
		leakCheckAction.selectionChanged( new StructuredSelection( elements));
	}
}
