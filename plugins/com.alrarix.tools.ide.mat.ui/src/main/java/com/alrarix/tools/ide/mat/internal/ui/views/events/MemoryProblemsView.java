/*
 * Shows memory error events for the current element, as a flat table or, when a group-by column is
 * set, as a tree of groups. Counts and iterators come from the element itself, or from the SQL
 * data collector when grouping is active. reload() hands the element's session to the
 * ErrorComposite before the base class reloads. The toolbar, pull-down and context actions build
 * filter maps and pass them to updateFromFilter. Column layout and full-path display are read from
 * the preference store under the "problems.*" keys, saved back to it, and re-applied when those
 * properties change.
 */
package com.alrarix.tools.ide.mat.internal.ui.views.events;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollection;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionControls;
import com.alrarix.tools.ide.mat.core.collection.IMemoryErrorEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.collection.impl.sql.SQLDataCollector;
import com.alrarix.tools.ide.mat.core.model.IMElement;
import com.alrarix.tools.ide.mat.internal.core.model.MData;
import com.alrarix.tools.ide.mat.internal.ui.components.ErrorComposite;
import com.alrarix.tools.ide.mat.internal.ui.components.MemoryEventInput;
import com.alrarix.tools.ide.mat.internal.ui.dialogs.MatFilterDialog;
import com.alrarix.tools.ide.mat.internal.ui.editor.MATEditor;
import com.alrarix.tools.ide.mat.internal.ui.preferences.MemoryProblemsViewPreferencePage;
import com.alrarix.tools.ide.mat.ui.MATUIPlugin;
import com.alrarix.tools.utils.ui.core.UtilsUIPlugin;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

public class MemoryProblemsView extends AbstractMatView {

	/**
	 * Serves as this view's control, selection provider and input holder. It is created in
	 * createViewerComposite, and most methods below dereference it, so they depend on that having
	 * run first.
	 */
	private ErrorComposite comp;

	private Action dumpLeaks;
	
	private GroupAction groupByNone;
	private GroupAction groupByThread;
	private GroupAction groupByBackTrace;
	private Action clearTraces;
	private GroupAction groupBySeverity;
	private GroupAction groupByType;
	
	/**
	 * Returns 0 for a null element. When grouping, the element's internal filter is merged into
	 * the given filter and the SQL collector counts groups for groupByColumn. If that call throws,
	 * the stack trace is printed and the plain error-event count is returned instead.
	 */
	@Override
	protected long getCount(IMElement melement, Map filter){
		if (melement == null){
			return 0;
		}
		if (groupByColumn != null) {
			// The casts assume the element is an MData and its collector an SQLDataCollector; any
			// other type raises ClassCastException.
			Map attributes = ((MData) melement).addInternalFilter(filter);
			try {
				long count = ((SQLDataCollector) melement.getSession()
						.getDataCollection().getDataCollector())
						.getMemoryGroupErrorsCount(attributes, groupByColumn);
				return count;
			} catch (DataCollectionException e) {
				e.printStackTrace();
			}
		}
		return melement.getErrorEventsCount(filter);
	}

	/**
	 * Mirrors getCount: null for a null element, a grouped iterator from the SQL collector when
	 * grouping, and the element's own error events otherwise or after a DataCollectionException.
	 */
	@Override
	protected IMemoryEventIterator getIterator(IMElement melement, Map filter){
		if (melement == null){
			return null;
		}
		if (groupByColumn != null) {
			Map attributes = ((MData) melement).addInternalFilter(filter);
			try {
				IMemoryEventIterator iter = ((SQLDataCollector) melement
						.getSession().getDataCollection().getDataCollector())
						.getMemoryGroupErrors(attributes, groupByColumn);
				return iter;
			} catch (DataCollectionException e) {
				e.printStackTrace();
			}
		}
		return melement.getErrorEvents(filter);
	}

	@Override
	protected Composite createViewerComposite(Composite composite) {
		// The doSort override records the sort property and direction in fSortFilter, then reloads
		// from the current data feed.
		comp = new ErrorComposite(composite, null){

			protected void doSort(String sortProperty, int dir) {
				updateSortFilter(sortProperty, dir, fSortFilter);
				reload(getDataFeed());
			}
		
		};
		// These calls come after comp is assigned because both of them dereference comp.
		updateLabelProviderFromPreferences();
		updateColumnsFromPreferences(getPreferenceStore().getString("problems.columns"));
		return comp;
	}

	@Override
	public ISelectionProvider getSelectionProvider() {
		return comp;
	}

	protected void fillLocalPullDown(IMenuManager manager) {
		manager.add(filterAction);
		super.fillLocalPullDown(manager);
	}

	@Override
	protected void fillContextMenu(IMenuManager manager) {
		manager.add(filterAction);
		super.fillContextMenu(manager);
	}

	@Override
	protected void fillLocalToolBar(IToolBarManager manager) {
		manager.add(clearTraces);
		manager.add(dumpLeaks);
		manager.add(filterAction);
		super.fillLocalToolBar(manager);
	}

	protected void updateEditorFilters(MATEditor matEditor) {
		
	}

	protected void makeActions() {

		super.makeActions();
		// Set after super.makeActions(), so the view starts out not synchronized with the editor.
		syncedWithEditor = false;
		autoRefreshJob.setName("Refreshing Memory Problems...");

		// Opens the filter dialog, pre-filled with the feed's global filter and the current
		// element, and copies the full-path preference into it. On OK, the dialog's values replace
		// the filter, with the synced flag false.
		filterAction = new Action() {
			public void run() {
				MatFilterDialog filter = new MatFilterDialog(getSite().getShell(),
						"Memory Errors Filter", getDataFeed().fGlobalFilter,
						getMElement(), false);
				boolean fullPath = MATUIPlugin.getDefault().getPreferenceStore()
						.getBoolean(
								"problems.showFullPath");
				filter.setFullPath(fullPath);
			
				if (filter.open() == Window.OK) {
					Map values = filter.getValues();
					updateFromFilter(values, false);
				}
			}
		};
		filterAction.setText("Filter...");
		filterAction.setToolTipText("Open Filter Dialog");
		filterAction.setImageDescriptor(UtilsUIPlugin.getImageDescriptor("icons/clcl16/filter.gif"));
		
		dumpLeaks = new Action("Dump Leaks") {
			public void run() {

				// The dump runs in a background Job, keeping the UI thread free. A
				// DataCollectionException becomes an ERROR status tagged with the plugin id.
				Job job = new Job("Dump snapshots") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						try {
							IDataCollection dataCollection = getMElement().getSession().getDataCollection();
							IDataCollectionControls controls = dataCollection
									.getDataCollectionControls();
							controls.dumpLeaks();
						} catch (DataCollectionException e) {
							return new Status(IStatus.ERROR,
									"com.alrarix.tools.ide.mat.ui", e.getMessage(), e);
						}
						return Status.OK_STATUS;
					}

				};
				job.schedule();

			}
		};
		dumpLeaks.setImageDescriptor(MATUIPlugin.getDefault()
				.getImageDescriptor("icons/check_leaks.gif"));
		
		clearTraces = new Action("Remove Events") {
			public void run() {
				// The cast assumes the composite's input is a MemoryEventInput.
				int lastId = ((MemoryEventInput)comp.getInput()).getLastId();
				// A last id of 0 leaves the filter unchanged. Otherwise the global filter is
				// copied rather than edited in place, its timestamp bounds are dropped, and
				// from.event_id is set past the last shown event. For example, lastId 120 gives
				// from.event_id 121, so only newer events remain.
				if (lastId != 0){
					Map filter = new LinkedHashMap(getDataFeed().fGlobalFilter);
					filter.remove("from.event_timestamp");
					filter.remove("to.event_timestamp");
					filter.put("from.event_id", lastId + 1);
					updateFromFilter(filter,false);
				}
			}
		};
		clearTraces.setImageDescriptor(UtilsUIPlugin
				.getImageDescriptor("icons/clcl16/removeall.gif"));
		
		// The second argument names the event column to group by; "None" passes null.
		groupByNone = new GroupAction("None",null);
		groupByThread = new GroupAction("Thread", "event_tid");
		groupByBackTrace = new GroupAction(
				"Backtrace", "event_backtrace_set_id");
		
		groupBySeverity = new GroupAction("Severity", "error_severity");
		groupByType = new GroupAction("Type", "error_message");

	}

	protected void fillGroupByMenu(MenuManager menu){
		menu.add(groupByNone);
		menu.add(groupBySeverity);
		menu.add(groupByType);
		menu.add(groupByBackTrace);
		menu.add(groupByThread);
	}
	/**
	 * The session is set on the composite before the base reload, and this requires getMElement()
	 * to be non-null.
	 */
	protected void reload(DataFeed feed) {
		comp.setSession(getMElement().getSession());
		super.reload(feed);
	}

	
	protected void showSource() {

		// Assumes the selection is structured; its first element is cast to IMemoryEvent.
		ISelection selection = getSelectionProvider().getSelection();
		Object obj = ((IStructuredSelection) selection).getFirstElement();
		comp.showSource((IMemoryEvent) obj);
	}

	protected void updateLabelProviderFromPreferences() {
		boolean fullPath = MATUIPlugin.getDefault().getPreferenceStore()
				.getBoolean("problems.showFullPath");
		comp.showFullPath(fullPath);
		comp.refresh();
	}

	protected void updateActionEnablement() {

		super.updateActionEnablement();
		// Remove Events needs a running session and is off while synced with the editor. The
		// filter action is disabled while synced because the editor's filter is used then.
		clearTraces
				.setEnabled(isRunning() && !syncedWithEditor);
		dumpLeaks.setEnabled(isRunning());
		if (syncedWithEditor) {
			filterAction.setEnabled(false);
			filterAction.setToolTipText("Active Editor filter is used when synchronized with editor");
		} else {
			filterAction.setEnabled(getMElement() != null);
			filterAction.setToolTipText("Open Filter Dialog");
		}

	}

	protected void saveViewPreferences() {
		IPreferenceStore preferenceStore = getPreferenceStore();
		String value = preferenceStore.getString("problems.columns");
		String newValue = extractPreferenceColumnsValue();
		// Writes only when the column layout actually differs, so an unchanged layout never
		// touches the store.
		if (!value.equals(newValue)) {
			preferenceStore.setValue("problems.columns", newValue);
		}
	}

	protected String extractPreferenceColumnsValue() {
		return comp.extractPreferenceColumnsValue();
	}

	protected void updateColumnsFromPreferences(String columns) {
		comp.updateColumnsFromPreferences(columns);
	}

	/**
	 * The column key re-reads the column layout, and the full-path key updates the labels. Any
	 * other property just refreshes the composite.
	 */
	protected void propertyChanged(PropertyChangeEvent event) {

		if (event.getProperty().equals("problems.columns")) {
			updateColumnsFromPreferences(getPreferenceStore().getString(
					"problems.columns"));
		} else if (event.getProperty().equals(
				"problems.showFullPath")) {

			updateLabelProviderFromPreferences();
		} else {
			comp.refresh();
		}

	}

	@Override
	protected String getPreferencePage() {
		return MemoryProblemsViewPreferencePage.class.getName();
	}

	protected void setInput(IMemoryEventIterator eventIterator,int eventCount) {
		comp.setInput(eventIterator, eventCount);
	}

	@Override
	protected void applyGroupBy() {
		updateViewerControl();
		super.applyGroupBy();
	}

	/**
	 * The current column layout is extracted and re-applied before switching pages. A null group
	 * column shows the table page, and any other value shows the tree page.
	 */
	private void updateViewerControl() {
		updateColumnsFromPreferences(extractPreferenceColumnsValue());
		if (groupByColumn == null){
			comp.setTablePage();
		} else {
			comp.setTreePage();
		}
	}

	@Override
	public Control getControl() {
		return comp;
	}

	@Override
	protected void createShowOnlyMenuActions(MenuManager menu) {

		// Captured when the menu is built, so these actions pass the sync state from that moment,
		// not the state at run time.
		final boolean wasSynced = syncedWithEditor;
		
		menu.add(new Action("From Event"){
	
			public void run() {
				// The timestamp bounds are removed so that the event-id bound alone sets the start
				// of the range. getSelected(true) supplies the selected event.
				Map filter = new LinkedHashMap(localFeed.fGlobalFilter);
				filter.remove("from.event_timestamp");
				filter.remove("to.event_timestamp");
				IMemoryEvent event = getSelected(true);
				filter.put("from.event_id", event.getEventID());
				updateFromFilter(filter,wasSynced);
			}
			
		});
		menu.add(new Action("Up to Event"){

			public void run() {
				// Same as "From Event", but it sets the upper bound to.event_id from
				// getSelected(false).
				Map filter = new LinkedHashMap(localFeed.fGlobalFilter);
				filter.remove("from.event_timestamp");
				filter.remove("to.event_timestamp");
				IMemoryEvent event =getSelected(false);
				filter.put("to.event_id",event.getEventID());
				updateFromFilter(filter,wasSynced);
			}
			
		});
		menu.add(new Action("Same backtrace"){
			
			public void run() {
				Map filter = new LinkedHashMap(localFeed.fGlobalFilter);
				// Keeps the existing filter and adds the selected event's backtrace id. The cast
				// assumes the selection is an error event.
				IMemoryErrorEvent event =(IMemoryErrorEvent) getSelected(false);
				filter.put("event_backtrace_set_id",event.getEventLocator().getBacktraceId());
				updateFromFilter(filter,wasSynced);
			}
			
		});
		menu.add(new Action("Show All (Reset filter)"){
			public void run() {
				// An empty map clears every filter and leaves editor synchronization off.
				Map filter = new LinkedHashMap();
				updateFromFilter(filter,false);
			}
		});
	}

	@Override
	protected void createContextMenu(MenuManager menuMgr) {
		
		// The table and tree pages each have their own control, so one menu manager builds a
		// separate menu for each. That way the context menu works on whichever page is showing.
		Control tableControl = comp.getTableViewer().getControl();
		Menu menu = menuMgr.createContextMenu(tableControl);
		tableControl.setMenu(menu);
		
		Control treeControl = comp.getTreeViewer().getControl();
		menu = menuMgr.createContextMenu(treeControl);
		treeControl.setMenu(menu);
		
	}

}
