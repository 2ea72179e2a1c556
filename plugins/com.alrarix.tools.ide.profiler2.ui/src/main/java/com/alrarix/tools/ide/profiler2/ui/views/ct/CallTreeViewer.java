/*
 * Shows profiler call-tree data in a multi-column JFace tree and keeps its column order and
 * visibility in step with the plug-in preference store. The constructor builds the column manager,
 * content provider and filter, but the tree itself exists only after createControl. createControl
 * builds the columns and sorter, then the actions and menus, then reads the preferences and
 * registers a listener that dispose removes. A width of 0 marks a hidden column, and the "columns"
 * preference stores display order and visibility as "name=true/false" pairs. A header click
 * re-sorts the tree, and most viewer methods simply forward to the inner tree viewer.
 */
package com.alrarix.tools.ide.profiler2.ui.views.ct;

import com.alrarix.tools.ide.profiler2.core.arcs.IArc;
import com.alrarix.tools.ide.profiler2.core.profdata.DiffProfilerURI;
import com.alrarix.tools.ide.profiler2.core.profdata.IProfilerURI;
import com.alrarix.tools.ide.profiler2.core.profdata.ProfilerURI;
import com.alrarix.tools.ide.profiler2.ui.Activator;
import com.alrarix.tools.ide.profiler2.ui.views.AbstractProfilerViewer;
import com.alrarix.tools.ide.profiler2.ui.views.ExecutionTimeView;
import com.alrarix.tools.ide.profiler2.ui.views.IProfilerViewerWithColumns;
import com.alrarix.tools.ide.profiler2.ui.views.SearchContext;
import com.alrarix.tools.ide.profiler2.ui.views.ct.columns.IProfField;
import com.alrarix.tools.ide.profiler2.ui.views.ct.columns.ProfField;
import com.alrarix.tools.utils.ui.preferences.ItemSelectorEditor;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

/**
 * getViewer returns this wrapper rather than the inner tree, so preference handlers refresh
 * through the overridden refresh, which passes true to update labels too.
 */
public class CallTreeViewer extends AbstractProfilerViewer 
	implements IProfilerViewerWithColumns {
	
	/**
	 * Supplies the ProfField list, and makeColumns creates tree columns in that list's order, so
	 * list index i and tree column index i refer to the same field.
	 */
	ViewColumnManager columnManager;
	
	ViewContentProvider contentProvider;
	
	private ProfilerTableSorter sorter;
	
	private ViewerFilter filter;
	
	/**
	 * Stays null until createControl runs, so the delegating methods below (getControl, getTree,
	 * refresh, setInput) cannot be used before that.
	 */
	public TreeViewerWithEditors viewer;

	/**
	 * Built in createGroupingActions and added to the view pull-down; updateWidgetsEnablement
	 * shows it only while data is loaded.
	 */
	private MenuManager groupMode;

	
	public CallTreeViewer(ExecutionTimeView v) {
		super(v);
		
		columnManager = new ViewColumnManager(this);
		contentProvider= new ViewContentProvider(this);
		filter=new ViewFilterAdapter(this);				
	}
	
	public Control getControl() {
		return viewer.getControl();
	}

	public Viewer getViewer() {
		return this;
	}
	
	public TreeViewer getTreeViewer() {
		return viewer;
	}

	
	/**
	 * Dispatches on the preference key: "showFrom" and "showPer" both go to one method that
	 * rereads both flags, "showOwnNode" changes the content filter, and any other key just
	 * refreshes.
	 */
	IPropertyChangeListener preferenceListener = new IPropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			if (event.getProperty().equals("columns")) {
				updateColumnsFromPreferences();
			} else if (event.getProperty().equals("showFrom")) {
				updateLabelProviderFromPreferences();
			} else if (event.getProperty().equals("showPer")) {
				updateLabelProviderFromPreferences();
			} else if (event.getProperty().equals("showOwnNode")) {
				updateContentProviderFromPreferences();
			}	else {
				getViewer().refresh();
			}	
		}
	};
	
	/**
	 * Reads both flags on every call, so a change to either key reapplies both to the column
	 * manager before one refresh.
	 */
	void updateLabelProviderFromPreferences() {		
		boolean label= Activator.getDefault().getPreferenceStore().getBoolean("showFrom");
		columnManager.showFromLabel(label);
		boolean per= Activator.getDefault().getPreferenceStore().getBoolean("showPer");
		columnManager.showFromPercent(per);
		getViewer().refresh();
	}
	
	/**
	 * Pushes the flag into the filter of the current profiler URI before refreshing, so the
	 * content provider sees the new setting when it rebuilds children.
	 */
	void updateContentProviderFromPreferences() {		
		boolean own_node= Activator.getDefault().getPreferenceStore().getBoolean("showOwnNode");
		getProfilerURI().getFilter().setShowSelfNode(own_node);
		getViewer().refresh();
	}


	/**
	 * Applies the saved order and visibility. Each name gets its position in the parsed map's key
	 * order, and every listed column index is moved to that position. Example: columns A,B,C with
	 * preference "C=true,A=false,B=true" start as order [0,1,2]. A moves to slot 1, giving
	 * [1,0,2]; B moves to 2, giving [0,2,1]; C moves to 0, giving [2,0,1]. The display order is
	 * therefore C,A,B.
	 */
	void updateColumnsFromPreferences() {
		String newValue= Activator.getDefault().getPreferenceStore().getString("columns");
		Map map= ItemSelectorEditor.parseString(newValue, ",");
		HashMap posMap=new HashMap();
		int j=0;
		for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
			String  element = (String ) iter.next();
			posMap.put(element,new Integer(j));
			j++;
		}
		
		ArrayList order=new ArrayList();
		int s=getColumns().size();
		for(int i=0;i<s;i++){
			order.add(new Integer(i));
		}
		
		for(int i=0;i<s;i++){
			Integer key=new Integer(i);
			ProfField columns = (ProfField)getColumns().get(i);
			String name=columns.getColumnName();
			Integer pos=(Integer)posMap.get(name);
			if(pos!=null){				
				// key is an Integer object, so remove(Object) removes the column index by value,
				// not the entry at position i.
				order.remove(key);
				order.add(pos.intValue(),key);
			}
			
			// A column missing from the preference falls back to its default. Widths change only
			// when visibility flips, so a visible column keeps any width the user set.
			Boolean boo=(Boolean)map.get(name);
			boolean vis;
			if(boo==null){
				vis=columns.getDefaultEnabled();
			}else{
				vis=boo.booleanValue();
			}
			TreeColumn column=getTree().getColumn(i);
			if(vis){				
				if(column.getWidth()==0)
					column.setWidth(columns.getPreferredWidth());
			}else{
				if(column.getWidth()>0)
					column.setWidth(0);
			}			
		}
		// setColumnOrder takes an int array that must hold every column index exactly once, which
		// the permutation built above provides.
		int [] aorder=new int[s];
		for (int i = 0; i < aorder.length; i++) {
			aorder[i]=((Integer)order.get(i)).intValue();
		}
		getTree().setColumnOrder(aorder);
	}
	
	/**
	 * Returns the list position of the field with this column name, or -1 when no field matches.
	 */
	int findColumnIndex(String name){
		int i=0;
		for (Iterator iter = getColumns().iterator(); iter.hasNext();) {
			ProfField element = (ProfField) iter.next();
			if(element.getColumnName().equals(name))
				return i;
			i++;
		}
		return -1;
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createControl(Composite parent) {
		
		viewer = new TreeViewerWithEditors(parent,
				SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL |SWT.FULL_SELECTION);
		viewer.setContentProvider(contentProvider);
		// Starts with no input; profiler data arrives later through setInput.
		viewer.setInput(null);
		ColumnViewerToolTipSupport.enableFor(viewer);
		
		// Blocks the header move handler while columns are created and reordered from preferences;
		// it is cleared again once setup is complete.
		getHeaderListener().disableMove=true;
		Tree tree = viewer.getTree();
		{
			tree.setHeaderVisible(true);
			makeColumns(tree);
			sorter = new ProfilerTableSorter(getColumns());
			viewer.setSorter(sorter);
			viewer.addFilter(filter);		
			// Every user expansion calls recExpand with depth 5. The base recExpand is empty, so
			// subclasses decide whether to expand further.
			viewer.addTreeListener(new ITreeViewerListener(){
	
				public void treeCollapsed(TreeExpansionEvent event) {					
				}
	
				public void treeExpanded(TreeExpansionEvent event) {
					recExpand(event.getElement(), 5);					
				}
			});
		}

		makeActions();
		hookContextMenu();
		hookDoubleClickAction();
		
		// Current preference values are applied before the listener is registered, so the first
		// state matches the store without waiting for a change event.
		updateLabelProviderFromPreferences();
		updateContentProviderFromPreferences();
		Activator.getDefault().getPreferenceStore().addPropertyChangeListener(preferenceListener);
		
		getHeaderListener().disableMove=false;
		
		// Must follow makeActions, because it enables or hides swapDiffSides and groupMode, which
		// makeActions creates.
		updateWidgetsEnablement();
	}
	
	protected void recExpand(Object element, int level) {
	}

	protected void hookDoubleClickAction() {
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				openInEditor();
			}
		});
	}

	/**
	 * Only detaches the preference listener; without this the store would keep calling a disposed
	 * viewer.
	 */
	public void dispose() {
		Activator.getDefault().getPreferenceStore().removePropertyChangeListener(preferenceListener);
	}

	/**
	 * Each column carries its field as widget data, which the header listener reads back on click.
	 * The field also acts as the column's label provider. headerListener is a field initializer,
	 * so it is already set when this runs from createControl.
	 */
	protected void makeColumns(Tree tree) {
		for (Iterator iter = getColumns().iterator(); iter.hasNext();) {
			IProfField field = (IProfField) iter.next();
			final TreeColumn column = new TreeColumn(tree, field.getSwtFlags());
			column.setText(field.getColumnHeaderText());
			column.setWidth(field.getPreferredWidth());
			column.setToolTipText(field.getToolTipText());
			column.setData(field);
			column.addSelectionListener(headerListener);
			column.setMoveable(true);
			column.addControlListener(headerListener);
			field.addColumnsListeners(column);
			TreeViewerColumn treeViewerColumn = new TreeViewerColumn(getTreeViewer(), column);
			treeViewerColumn.setLabelProvider((ProfField) field);
		}
		// Applies saved order and widths once all columns exist, since setColumnOrder needs the
		// full column count.
		updateColumnsFromPreferences();
	}

	public void hookContextMenu() {
		// With remove-all-when-shown set, the menu is emptied and refilled through fillContextMenu
		// each time it opens.
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				CallTreeViewer.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		// Registering with the site lets other workbench contributions add items to this menu.
		getViewSite().registerContextMenu(menuMgr, viewer);
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}
	
	
	protected void expand(List items){
		viewer.setExpandedElements(items.toArray());
	}
	
	protected List getExpanded(){
		return Arrays.asList(viewer.getExpandedElements());
	}
	
	/**
	 * A single instance is shared by all columns; it handles header clicks for sorting and resizes
	 * for repainting.
	 */
	class HeaderListener implements SelectionListener, ControlListener {
		boolean disableMove=false;
		
		/**
		 * On a default-selection event the column is hidden by setting its width to 0, the same
		 * convention the preferences use.
		 */
		public void widgetDefaultSelected(SelectionEvent e) {
			TreeColumn column = (TreeColumn) e.widget;
			column.setWidth(0);
		}
		/**
		 * Re-sorts under the site's progress service busy cursor when one exists, otherwise under
		 * BusyIndicator with a NullProgressMonitor. Errors from the runnable are logged, and an
		 * interruption simply abandons the sort.
		 */
		public void widgetSelected(SelectionEvent e) {			
			final TreeColumn column = (TreeColumn) e.widget;
			final IProfField field = (IProfField) column.getData();

			try {
				IWorkbenchSiteProgressService progressService = getProgressService();
				if (progressService == null) {
					BusyIndicator.showWhile(getSite().getShell().getDisplay(),
							new Runnable() {
								public void run() {
									resortTable(column, field,new NullProgressMonitor());
								}
							});
				} else {
					progressService.busyCursorWhile(new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) {
							resortTable(column, field, monitor);
						}
					});
				}
			} catch (InvocationTargetException e1) {
				Activator.getDefault().log(e1);
			} catch (InterruptedException e1) {
				return;
			}
		}
		
		/**
		 * Clicking the field that already has top priority reverses its direction; any other field
		 * becomes the top key. The refresh and sort arrow are posted with asyncExec because this
		 * may run outside the UI thread.
		 */
		void resortTable(final TreeColumn column, IProfField field, IProgressMonitor monitor) {
			ProfilerTableSorter sorter = getTableSorter();;
			monitor.beginTask("Sorting", 100);
			monitor.worked(10);
			if (field.equals(sorter.getTopField())) { 
				sorter.reverseTopPriority();
			} else {
				sorter.setTopPriority(field);
			}
			monitor.worked(15);
			
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
				public void run() {
					viewer.refresh();
					updateDirectionIndicator(column);
				}
			});
			monitor.done();
		}
		
		
		public void controlMoved(ControlEvent e) {
			if(disableMove)
				return;
		}

		/**
		 * Refreshes after every width change, including hide and show by width 0, so cell labels
		 * are redrawn for the new size.
		 */
		public void controlResized(ControlEvent e) {
			controlMoved(e);
			CallTreeViewer.this.viewer.refresh();
		}
	}

	/**
	 * Compares first so that an identical string is not written back to the store.
	 */
	protected void saveViewPreferences(){		
		IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
		String value= preferenceStore.getString("columns");		
		String newValue=extractPreferenceColumnsValue();
		if(!value.equals(newValue))
			preferenceStore.setValue("columns", newValue);		
	}
	
	HeaderListener headerListener=new HeaderListener();
	private Action swapDiffSides;
	
	protected HeaderListener getHeaderListener() {
		return headerListener;
	}

	protected IWorkbenchPartSite getSite() {
		return parentView.getSite();		
	}
	
	/**
	 * Direction 1 shows SWT.UP; any other value shows SWT.DOWN.
	 */
	void updateDirectionIndicator(TreeColumn column){
		getTree().setSortColumn(column);		
		if(getTableSorter().getTopPriorityDirection()==1)
			getTree().setSortDirection(SWT.UP);
		else
			getTree().setSortDirection(SWT.DOWN);
	}

	Tree getTree() {
		return viewer.getTree();
	}

	public ProfilerTableSorter getTableSorter() {
		return sorter;
	}
	
	/**
	 * Returns null when the site has no progress service adapter, which sends widgetSelected down
	 * the BusyIndicator path.
	 */
	protected IWorkbenchSiteProgressService getProgressService() {
		IWorkbenchSiteProgressService service = null;
		Object siteService = getSite().getAdapter(
				IWorkbenchSiteProgressService.class);
		if (siteService != null) {
			service = (IWorkbenchSiteProgressService) siteService;
		}
		return service;
	}
	
	public final List getColumns() {
		return columnManager.getColumns();
	}
	
	/**
	 * Walks columns in display order and writes "header=visible" pairs joined by commas. For
	 * example, with a 0-width second column the result is "Name=true,Time=false". This is the
	 * string saveViewPreferences stores.
	 */
	String extractPreferenceColumnsValue() {
		Tree tree= getTree();		
		int[] columnOrder = tree.getColumnOrder();
		StringBuffer buf= new StringBuffer();
		for (int i = 0; i < columnOrder.length; i++) {
			int j = columnOrder[i];		
			TreeColumn col= tree.getColumn(j);			
			buf.append(col.getText());
			buf.append('=');
			buf.append(col.getWidth()!=0);
			if(i+1<columnOrder.length)
				buf.append(',');
		}
		
		return buf.toString();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ISelectionProvider#addSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		viewer.addSelectionChangedListener(listener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IStructuredViewer#getInput()
	 */
	public Object getInput() {
		return viewer.getInput();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.Viewer#getSelection()
	 */
	public ISelection getSelection() {
		return viewer.getSelection();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.StructuredViewer#refresh()
	 */
	public void refresh() {
		// Passing true updates labels of existing items too, not only the structure.
		viewer.refresh(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
	 */
	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		viewer.removeSelectionChangedListener(listener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IStructuredViewer#setInput(java.lang.Object)
	 */
	public final void setInput(Object input) {
		viewer.setInput(input);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IStructuredViewer#setSelection(org.eclipse.jface.viewers.ISelection,
	 *      boolean)
	 */
	public void setSelection(ISelection selection, boolean reveal) {
		viewer.setSelection(selection, reveal);
	}
	
	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}
	
	protected void fillLocalPullDown(IMenuManager manager) {
		super.fillLocalPullDown(manager);
		manager.add(groupMode);
		manager.add(swapDiffSides);
	}
	
	protected void makeActions() {
		super.makeActions();
		
		createGroupingActions();
		
		// Works on a copy of the URI, so the current one is left unchanged. The swapped copy is
		// opened in the parent view, and a non-diff URI does nothing.
		swapDiffSides = new Action("Swap Diff Sides") {
			public void run() {
				if (getProfilerURI() instanceof DiffProfilerURI) {
					DiffProfilerURI cl = (DiffProfilerURI) getProfilerURI().copy();
					cl.swap();
					parentView.open(cl);
				}
			}
		};
	}
	
	/**
	 * The three radio actions only act when they become checked, because run is also called on the
	 * action being unchecked. "None" is checked at creation whatever the current URI's mode is.
	 */
	public void createGroupingActions() {
		groupMode = new MenuManager("Group By");

		Action binary = new Action("Binary", IAction.AS_RADIO_BUTTON) {
			public void run() {
				if(isChecked()){					
					changeGroupping(IProfilerURI.EG_BINARY);					
				}
			}

		};

		Action file = new Action("File", IAction.AS_RADIO_BUTTON) {
			public void run() {
				if(isChecked()){					
					changeGroupping(IProfilerURI.EG_FILE);
				}
			}
		};

		Action node = new Action("None", IAction.AS_RADIO_BUTTON) {
			public void run() {
				if(isChecked()){					
					changeGroupping(IProfilerURI.EG_NONE);
				}
			}
		};
		node.setChecked(true);

		groupMode.add(node);
		groupMode.add(binary);
		groupMode.add(file);		
	
		// Before the submenu opens, every item is enabled unless the mode id is "directTree"
		// (compared with !=) and the URI has no roots. A RuntimeException is printed so the menu
		// still opens. The cast holds because only actions were added.
		groupMode.addMenuListener(new IMenuListener(){
			public void menuAboutToShow(IMenuManager manager) {
				try{
					IProfilerURI uri=getProfilerURI();
					boolean enabled=uri.getModeId()!="directTree"||uri.getRoots()!=null;
					IContributionItem[] items = manager.getItems();
					for (int i = 0; i < items.length; i++) {
						IContributionItem contributionItem = items[i];
						((ActionContributionItem)contributionItem).getAction().setEnabled(enabled);
					}				
				}catch(RuntimeException e){
					e.printStackTrace();
				}
			}
		});
		
		
	}
	
	/**
	 * Builds a fresh URI from the current one with the new grouping and navigates into it, so the
	 * change goes through the navigator; nothing happens while no data is loaded.
	 */
	void changeGroupping(int groupping) {
		if (isDataLoaded()) {
			IProfilerURI uri = ProfilerURI.createProfilerURI(parentView.getCurrentUri());
			uri.setExternalGrouppingMode(groupping);
			parentView.getNavigator().goInto(uri);
		}		
	}

	/**
	 * When the root arc has exactly one reference, expands two levels so the single child's own
	 * children are visible at once.
	 */
	public void applyAutoExpansion() {
		if (isDataLoaded() && getData().getRoot() != null && getData().getRoot().getReferences().size()==1) {
			viewer.expandToLevel(2);
		}
	}
	
	/**
	 * The local-percent column is shown only when the loaded root has exactly one reference and
	 * the URI has roots. Swap is enabled only for diff URIs, and with no data both actions are
	 * disabled or hidden.
	 */
	protected void updateWidgetsEnablement() {
		super.updateWidgetsEnablement();
		IProfilerURI uri= getProfilerURI();
		if (isDataLoaded()) {
			IArc root = getData().getRoot();
			if (root != null && root.getReferences().size() == 1 && uri.getRoots() != null) {
				columnManager.showLocalPercent(true);
			} else {
				columnManager.showLocalPercent(false);
			}
			
			swapDiffSides.setEnabled(uri instanceof DiffProfilerURI);
			groupMode.setVisible(true);			
		} else {
			swapDiffSides.setEnabled(false);
			groupMode.setVisible(false);
		}
	}
	
		
	
	public ViewerFilter getFilter() {
		return filter;
	}
	
	public void runSearch(SearchContext context) {
		TreeFinder.search(getTreeViewer(), context);
	}
	

	public ViewColumnManager getColumnManager(){
		return columnManager;
	}
	
	
	/**
	 * Rejects a null URI, a missing, closed or failed session, and the "callGraph" mode id
	 * (compared with ==); everything else is accepted.
	 */
	public boolean isApplicable(IProfilerURI uri){
		if (uri == null)
			return false;
		if (uri.getSession() == null)
			return false;
		if (!uri.getSession().isOpen())
			return false;
		if (uri.getSession().getErrorMessage() != null)
			return false;
		if (uri.getModeId() == "callGraph")
			return false;
		return true;
	}
}
