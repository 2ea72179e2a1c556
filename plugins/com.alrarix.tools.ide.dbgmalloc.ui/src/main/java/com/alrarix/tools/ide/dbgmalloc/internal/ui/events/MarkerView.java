/*
 * Shows the event markers of a subclass's marker types in a multi-select table, one column per
 * visible field. Each refresh rebuilds the rows from EventMarkerManager: trace subtypes become
 * TraceMarker rows and other markers ConcreteMarker rows. Rows the subclass filter keeps become
 * the table input, while the unfiltered list supplies totals. An inner selection provider
 * publishes the IEventMarkers behind the selected rows. Marker change events and selections in
 * other parts both trigger a full rebuild instead of patching rows.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElement;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.AnalysisResourceAdapter;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.EventMarkerManager;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.IEventMarkerChangeEvent;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.IEventMarkerChangeListener;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.SelectionProviderAction;
import org.eclipse.ui.part.ViewPart;

/**
 * A view with a table of the event markers of the marker types it names, one column per visible
 * field, filtered and sorted as its subclass says. Its selection holds the IEventMarkers of the
 * selected rows. Selecting analysis elements in another part focuses the filter on them.
 */
public abstract class MarkerView extends ViewPart implements IEventMarkerChangeListener {

	/**
	 * Optional; if a subclass sets it in createActions, it heads the context menu and is disposed
	 * with the view.
	 */
	protected SelectionProviderAction propertiesAction;

	private TableViewer fViewer;
	private FiltersAction fFiltersAction;
	/**
	 * Every row found by the last refresh, before filtering.
	 */
	private List fAllMarkers = new ArrayList();
	/**
	 * Rows kept by the filter, in the order found; the same rows form the table input.
	 */
	private List fVisibleMarkers = new ArrayList();
	private MarkerSelectionProvider fSelectionProvider = new MarkerSelectionProvider();

	private ISelectionListener fFocusListener = new ISelectionListener() {
		public void selectionChanged(IWorkbenchPart part, ISelection selection) {
			// Selections made in this view are ignored, so picking a row does not refocus the
			// filter; other parts' selections are adapted to analysis elements, given to the
			// subclass filter, and the table is rebuilt.
			if (part != MarkerView.this && selection instanceof IStructuredSelection) {
				IAnalysisElement[] elements = AnalysisResourceAdapter.getAnalysisResources(((IStructuredSelection) selection).toArray());
				updateFilterSelection(elements);
				refresh();
			}
		}
	};

	public void createPartControl(Composite parent) {
		fViewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		Table table = fViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		IField[] fields = getVisibleFields();
		// Must have at least as many entries as there are visible fields; layout i is paired with
		// field i.
		ColumnLayoutData[] layouts = getDefaultColumnLayouts();
		TableLayout layout = new TableLayout();
		for (int i = 0; i < fields.length; i++) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(fields[i].getColumnHeaderText());
			column.setImage(fields[i].getColumnHeaderImage());
			layout.addColumnData(layouts[i]);
		}
		table.setLayout(layout);
		fViewer.setContentProvider(ArrayContentProvider.getInstance());
		fViewer.setLabelProvider(new TableViewLabelProvider(fields));
		fViewer.setComparator(getSorter());
		fViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection rows = (IStructuredSelection) event.getSelection();
				// Listeners of the view's selection are notified before the status line is
				// updated.
				fSelectionProvider.fireSelectionChanged();
				// One row shows its own status text; several rows show the subclass summary of
				// their markers; none clears the line. For example, three selected rows pass a
				// selection of three IEventMarkers to updateSummarySelected.
				String message = rows.size() == 1 ? getStatusMessage((ConcreteMarker) rows.getFirstElement())
						: rows.isEmpty() ? null : updateSummarySelected((IStructuredSelection) fSelectionProvider.getSelection());
				getViewSite().getActionBars().getStatusLineManager().setMessage(message);
			}
		});
		// Registering the wrapper means other parts receive IEventMarkers, not the row objects.
		getSite().setSelectionProvider(fSelectionProvider);

		// createActions runs before the toolbar and view menu are filled, because both add the
		// filters action it creates; an override that skips super leaves that action null when
		// they add it.
		createActions();
		initToolBar(getViewSite().getActionBars().getToolBarManager());
		initMenu(getViewSite().getActionBars().getMenuManager());
		MenuManager menu = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The popup menu is emptied and rebuilt each time it is shown, so its entries match the
		// current state.
		menu.setRemoveAllWhenShown(true);
		menu.addMenuListener(manager -> {
			if (propertiesAction != null) {
				manager.add(propertiesAction);
			}
			fillContextMenuAdditions(manager);
		});
		table.setMenu(menu.createContextMenu(table));
		// Registering with the marker selection provider lets contributed menu items see the
		// selected IEventMarkers.
		getSite().registerContextMenu(menu, fSelectionProvider);

		// Listeners are attached only once the table exists, then a first refresh fills it;
		// dispose detaches both.
		EventMarkerManager.getDefault().addMarkerChangeListener(this);
		getSite().getPage().addSelectionListener(fFocusListener);
		refresh();
	}

	public void dispose() {
		EventMarkerManager.getDefault().removeMarkerChangeListener(this);
		getSite().getPage().removeSelectionListener(fFocusListener);
		if (propertiesAction != null) {
			propertiesAction.dispose();
		}
		super.dispose();
	}

	public void setFocus() {
		fViewer.getControl().setFocus();
	}

	protected void createActions() {
		fFiltersAction = new FiltersAction(this);
	}

	protected void initToolBar(IToolBarManager tbm) {
		tbm.add(fFiltersAction);
	}

	protected void initMenu(IMenuManager menu) {
		menu.add(fFiltersAction);
	}

	protected void fillContextMenuAdditions(IMenuManager manager) {
	}

	public TableViewer getViewer() {
		return fViewer;
	}

	public ISelectionProvider getSelectionProvider() {
		return fSelectionProvider;
	}

	/**
	 * The visible fields, then the hidden ones (which sort but show no column).
	 */
	protected IField[] getFields() {
		// Hidden fields go last, so indexes below visible.length match table columns; three
		// visible and one hidden field give four entries, the hidden one at index 3.
		IField[] visible = getVisibleFields();
		IField[] hidden = getHiddenFields();
		IField[] all = new IField[visible.length + hidden.length];
		System.arraycopy(visible, 0, all, 0, visible.length);
		System.arraycopy(hidden, 0, all, visible.length, hidden.length);
		return all;
	}

	/**
	 * Reads the markers of the view's types again, filters them and updates the table and title.
	 */
	public void refresh() {
		// Listeners may call this before the table is built or after it is disposed.
		if (fViewer == null || fViewer.getControl().isDisposed()) {
			return;
		}
		List all = new ArrayList();
		List visible = new ArrayList();
		String[] types = getMarkerTypes();
		for (int t = 0; t < types.length; t++) {
			try {
				// Subtypes of each type are included, at infinite depth.
				IEventMarker[] markers = EventMarkerManager.getDefault().findMarkers((String) null, (IResource) null, types[t], true, IResource.DEPTH_INFINITE);
				for (int i = 0; i < markers.length; i++) {
					// Trace subtypes get TraceMarker rows so trace-specific values are available;
					// every other marker gets a plain ConcreteMarker.
					ConcreteMarker row = markers[i].isSubtypeOf(IEventMarker.ANALYSIS_TRACE_MARKER) ? new TraceMarker(markers[i]) : new ConcreteMarker(markers[i]);
					all.add(row);
					if (getFilter().selectMarker(row)) {
						visible.add(row);
					}
				}
			} catch (CoreException e) {
				// A failing type is logged and skipped, and the remaining types are still read.
				Util.log(e);
			}
		}
		// Both lists are replaced rather than mutated, so a MarkerList built earlier still
		// reflects its own snapshot.
		fAllMarkers = all;
		fVisibleMarkers = visible;
		fViewer.setInput(visible.toArray());
		// Runs after the lists are replaced, so counts read through getVisibleMarkers and
		// getTotalMarkers are current.
		updateTitle();
	}

	public void markerChanged(IEventMarkerChangeEvent event) {
		final Control control = fViewer != null ? fViewer.getControl() : null;
		if (control != null && !control.isDisposed()) {
			// The rebuild is posted to the display thread; refresh rechecks disposal, because the
			// control may be gone by the time it runs.
			control.getDisplay().asyncExec(new Runnable() {
				public void run() {
					refresh();
				}
			});
		}
	}

	protected MarkerList getVisibleMarkers() {
		// Counts are recomputed from the current visible rows on each call.
		return new MarkerList(fVisibleMarkers);
	}

	protected int getTotalMarkers() {
		// Counts rows before filtering, so the result can exceed the visible count.
		return fAllMarkers.size();
	}

	/**
	 * Selects the rows of the given event markers.
	 */
	public void setSelection(IStructuredSelection selection, boolean reveal) {
		List rows = new ArrayList();
		// Only visible rows can be selected; filtered-out markers in the selection are ignored,
		// and rows are matched by their wrapped IEventMarker.
		for (Iterator it = fVisibleMarkers.iterator(); it.hasNext();) {
			ConcreteMarker row = (ConcreteMarker) it.next();
			if (selection.toList().contains(row.getMarker())) {
				rows.add(row);
			}
		}
		fViewer.setSelection(new StructuredSelection(rows), reveal);
	}

	protected String getStatusMessage(ConcreteMarker marker) {
		return marker.getDescription();
	}

	abstract void updateTitle();

	protected abstract ColumnLayoutData[] getDefaultColumnLayouts();

	protected abstract IDialogSettings getDialogSettings();

	protected abstract DialogMarkerFilter getFiltersDialog();

	protected abstract IField[] getHiddenFields();

	protected abstract String[] getRootTypes();

	protected abstract TableSorter getSorter();

	protected abstract Object getViewerInput();

	protected abstract IField[] getVisibleFields();

	/**
	 * Receives the IEventMarkers of the selected rows, not the rows themselves.
	 */
	protected abstract String updateSummarySelected(IStructuredSelection selection);

	protected abstract String[] getMarkerTypes();

	protected abstract MarkerFilter getFilter();

	public abstract void openFiltersDialog();

	/**
	 * Called by the focus listener before refresh, so the filter is updated before rows are
	 * rebuilt.
	 */
	protected abstract void updateFilterSelection(IAnalysisElement[] elements);

	/*
	 * The view's selection: the event markers of the selected rows.
	 */
	private class MarkerSelectionProvider implements ISelectionProvider {
		private ListenerList fListeners = new ListenerList();

		public ISelection getSelection() {
			List markers = new ArrayList();
			if (fViewer != null) {
				// Maps each selected row to its IEventMarker; before the table exists the
				// selection is empty.
				for (Iterator it = ((IStructuredSelection) fViewer.getSelection()).iterator(); it.hasNext();) {
					markers.add(((ConcreteMarker) it.next()).getMarker());
				}
			}
			return new StructuredSelection(markers);
		}

		public void setSelection(ISelection selection) {
			// Outside requests are mapped to rows without scrolling them into view.
			MarkerView.this.setSelection((IStructuredSelection) selection, false);
		}

		public void addSelectionChangedListener(ISelectionChangedListener listener) {
			fListeners.add(listener);
		}

		public void removeSelectionChangedListener(ISelectionChangedListener listener) {
			fListeners.remove(listener);
		}

		void fireSelectionChanged() {
			SelectionChangedEvent event = new SelectionChangedEvent(this, getSelection());
			// getListeners returns an array copy, so a listener may remove itself during
			// notification.
			Object[] listeners = fListeners.getListeners();
			for (int i = 0; i < listeners.length; i++) {
				((ISelectionChangedListener) listeners[i]).selectionChanged(event);
			}
		}
	}
}
