/*
 * Shows one tab per contributed filter UI so the user can edit the trace filter that is active in
 * this view's workbench window, plus a pull-down menu and a lock toggle for managing filters. Each
 * filter UI is created once and kept in a cache; tabs are rebuilt from that cache whenever the
 * active filter or target editor changes. Filter manager events arrive through the listener
 * methods, which re-seed the cached UIs, refresh the menus and update the content description,
 * mostly only when the event concerns this view's window. When no editor is targeted, a stack
 * layout swaps in an empty page and the editor-dependent menu items are hidden.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.views;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterManager;
import com.alrarix.tools.ide.SystemProfiler.core.filters.TraceFilterManager;
import com.alrarix.tools.ide.SystemProfiler.core.filters.modifiers.FilterModifiersManager;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.ModifyFilterAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.FiltersConfigurationDialog;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.FiltersUIManager;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.IFilterUI;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.ITraceFilterUIManager;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.ITraceFilterUIManagerListener;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfoEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

public class FilterView extends TraceViewPart implements ITraceFilterUIManagerListener {
	public static final String FILTER_VIEW_ID = "com.alrarix.tools.ide.SystemProfiler.ui.views.filters";

	/**
	 * One entry per contributed filter UI, built in createFilterUI and reused on every tab
	 * rebuild, so a UI's composite and state outlive its tab item.
	 */
	private class FilterUICacheEntry {
		IFilterUI filterUI;
		String name;
		Composite composite;
		ITraceFilter currentFilter;
	}

	/**
	 * Sized to the number of contributed filter UIs at creation time; every loop over it assumes
	 * createFilterUI has run, so it is null before createPartControl.
	 */
	private FilterUICacheEntry [] filterUICache;

	/**
	 * Set as a side effect of getTraceEventProvider and cleared when the target editor goes away.
	 */
	private SystemProfilerEditorUIModel fAttachedUIModel;
	/**
	 * When true, resyncFilters returns at once and no cached UI is updated.
	 */
	private boolean fBlockSync = false;

	// Various UI elements
	private StackLayout stack;
	/**
	 * Uses the stack layout to show either filtersComposite or emptyComposite, depending on
	 * whether an editor is targeted.
	 */
	private Composite rootComposite;
	private Composite filtersComposite;
	private Composite emptyComposite;
	private TabFolder folder;
	/**
	 * Holds one radio action per defined trace filter; updateMenuContents rebuilds it on every
	 * filter add, remove, rename or activation.
	 */
	private IMenuManager switchFilterMenuManager;
	private IMenuManager selectUsingLogMenuManager;
	private IMenuManager deselectUsingLogMenuManager;
	private IMenuManager showOnlyUsingLogMenuManager;

	// A list of UI elements that need to be disabled when no editor is selected.
	private List nonEditorDisabledActions = new ArrayList();
	/**
	 * Its checked state mirrors the lock of this window's active filter and is refreshed by
	 * activeFilterLockModified.
	 */
	private Action toggleFilterAction;

	// Initialization
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		// Registered here and removed in dispose, so filter events reach this view only while it
		// exists.
		ITraceFilterUIManager.INSTANCE.addListener(this);
	}

	public void createPartControl( Composite root ) {
		Composite parent = createViewContents( root );
		stack = new StackLayout();
		rootComposite = new Composite(parent, SWT.NONE);
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		rootComposite.setLayout(stack);

		filtersComposite = new Composite(rootComposite, SWT.NONE);
		filtersComposite.setLayout(new GridLayout(1, false));

		SashForm form = new SashForm(filtersComposite, SWT.HORIZONTAL);
		form.setLayoutData(new GridData(GridData.FILL_BOTH));

		folder = new TabFolder(form, SWT.NONE);
		// Cache entries and their composites must exist before updateTabs, which builds tab items
		// only from the cache.
		createFilterUI(folder);
		updateTabs();

		emptyComposite = new Composite(rootComposite,SWT.NONE);
		// Chooses the initial page from whether a target editor already exists; later changes go
		// through setFiltersCompositeVisibility.
		stack.topControl = getTargetEditor() == null ? emptyComposite : filtersComposite;

		// Updates the pull down menu
		createMenuPullDown();

		// Populate the local toolbar with some icons
		createIcons();

		setTraceViewType(0);
	}

	/**
	 * Populate the local toolbar with icons
	 */
	private void createIcons() {
		IToolBarManager toolBarManager = this.getViewSite().getActionBars().getToolBarManager();
		toggleFilterAction = new Action("Toggle Filter Lock") {
			public void run() {
				ITraceFilterUIManager.INSTANCE.setActiveLocked(!ITraceFilterUIManager.INSTANCE.isActiveLocked(getSite().getWorkbenchWindow()), getSite().getWorkbenchWindow());
			}
		};
		toggleFilterAction.setImageDescriptor(SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("LOCK_IMAGE"));
		toggleFilterAction.setToolTipText("Toggle Filter Lock");
		toggleFilterAction.setChecked(ITraceFilterUIManager.INSTANCE.isActiveLocked(getSite().getWorkbenchWindow()));
		toolBarManager.add(toggleFilterAction);
	}


	/**
	 * Populates the pulldown menu of the view.
	 */
	private void createMenuPullDown() {
		IMenuManager menuManager = this.getViewSite().getActionBars().getMenuManager();
		selectUsingLogMenuManager = new MenuManager("Select using log");

		// The three log submenus are filled here and filled again by updateMenuContents below;
		// each call clears the menu first, so entries are not duplicated.
		createSelectDeselectUsingLogMenu(
				selectUsingLogMenuManager,
				ModifyFilterAction.FILTER_ACTION_ADD,
				getSite().getWorkbenchWindow());
		menuManager.add(selectUsingLogMenuManager);
		// Only the entries added to nonEditorDisabledActions are hidden without an editor; the
		// Switch Filter submenu and Configure Filters action stay visible.
		nonEditorDisabledActions.add(selectUsingLogMenuManager);
		deselectUsingLogMenuManager = new MenuManager("Deselect using log");
		createSelectDeselectUsingLogMenu(
				deselectUsingLogMenuManager,
				ModifyFilterAction.FILTER_ACTION_REMOVE,
				getSite().getWorkbenchWindow());
		menuManager.add(deselectUsingLogMenuManager);
		nonEditorDisabledActions.add(deselectUsingLogMenuManager);
		showOnlyUsingLogMenuManager = new MenuManager("Show only using log");
		createSelectDeselectUsingLogMenu(
				showOnlyUsingLogMenuManager,
				ModifyFilterAction.FILTER_ACTION_EXCLUSIVE,
				getSite().getWorkbenchWindow());
		menuManager.add(showOnlyUsingLogMenuManager);
		nonEditorDisabledActions.add(showOnlyUsingLogMenuManager);
		ActionContributionItem selectAllAction =
			new ActionContributionItem(new Action() {

			public String getText() {
				return "Select All";
			}

			public void run() {
				runAllAction(true);
			}
		});
		menuManager.add(selectAllAction);
		nonEditorDisabledActions.add(selectAllAction);
		ActionContributionItem deselectAllAction =
			new ActionContributionItem(new Action() {
			public String getText() {
				return "Deselect All";
			}

			public void run() {
				runAllAction(false);
			}
		});
		menuManager.add(deselectAllAction);
		nonEditorDisabledActions.add(deselectAllAction);
		// Separator
		Separator separator = new Separator();
		menuManager.add(separator);
		nonEditorDisabledActions.add(separator);
		// Create the switch filter sub menu
		switchFilterMenuManager = new MenuManager("Switch Filter");
		// Must run after all three submenu managers and switchFilterMenuManager are assigned,
		// since it repopulates each of them.
		updateMenuContents();
		menuManager.add(switchFilterMenuManager);

		menuManager.add(new Action() {
			public String getText(){
				return "Configure Filters...";
			}
			public void run(){
				FiltersConfigurationDialog dlg = 
					new FiltersConfigurationDialog(
						FilterView.this.getViewSite().getShell(),
						getSite().getWorkbenchWindow());
				dlg.open();
			}
		});
		updateNonEditorDisableActionState(false);
	}

	/**
	 * select true calls setFilterNone and false calls setFilterAll on every cached filter UI,
	 * visible or not.
	 */
	private void runAllAction(boolean select) {
		for (int i = 0; i < filterUICache.length; ++i) {
			if (select) {
				filterUICache[i].filterUI.setFilterNone();
			} else {
				filterUICache[i].filterUI.setFilterAll();
			}
		}
	}

	/**
	 * Every object put in the list is a contribution item (menu managers, action items, the
	 * separator), so each one is toggled. Marking the menu manager dirty makes the pull-down
	 * rebuild and pick up the new visibility.
	 */
	private void updateNonEditorDisableActionState(boolean visible) {
		Iterator it = nonEditorDisabledActions.iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof IContributionItem) {
				((IContributionItem)obj).setVisible(visible);
				((IContributionItem)obj).update();
			}
		}
		getViewSite().getActionBars().getMenuManager().markDirty();
	}

	private void updateMenuContents() {
		createSelectDeselectUsingLogMenu(
				selectUsingLogMenuManager,
				ModifyFilterAction.FILTER_ACTION_ADD,
				getSite().getWorkbenchWindow());
		createSelectDeselectUsingLogMenu(
				deselectUsingLogMenuManager,
				ModifyFilterAction.FILTER_ACTION_REMOVE,
				getSite().getWorkbenchWindow());
		createSelectDeselectUsingLogMenu(
				showOnlyUsingLogMenuManager,
				ModifyFilterAction.FILTER_ACTION_EXCLUSIVE,
				getSite().getWorkbenchWindow());

		switchFilterMenuManager.removeAll();

		// Each definition becomes a radio action; the one equal to this window's active filter is
		// pre-checked, so exactly one is checked if the active filter is in the collection.
		Collection traceFilters = TraceFilterManager.getInstance().getTraceFilters();
		ITraceFilterManager.TraceFilterDefinition activeTraceFilter = 
			ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(getSite().getWorkbenchWindow());
		Iterator it = traceFilters.iterator();
		while (it.hasNext()) {

			final ITraceFilterManager.TraceFilterDefinition traceFilter = (ITraceFilterManager.TraceFilterDefinition) it.next();
			Action action = new Action(traceFilter.getName(), Action.AS_RADIO_BUTTON) {
				public void run() {
					// The lock is cleared around setActive and restored afterwards, so switching
					// works while locked and the lock state after the switch matches the one
					// before it.
					boolean activeLocked = ITraceFilterUIManager.INSTANCE.isActiveLocked(getSite().getWorkbenchWindow());
					if (activeLocked) {
						ITraceFilterUIManager.INSTANCE.setActiveLocked(false, getSite().getWorkbenchWindow());
					}

					ITraceFilterUIManager.INSTANCE.setActive(traceFilter.getName(), getSite().getWorkbenchWindow());

					if (activeLocked) {
						ITraceFilterUIManager.INSTANCE.setActiveLocked(true, getSite().getWorkbenchWindow());
					}
				}
			};
			switchFilterMenuManager.add(action);

			if (traceFilter.equals(activeTraceFilter)) {
				action.setChecked(true);
			}
		}

		getViewSite().getActionBars().getMenuManager().markDirty();
	}

	/**
	 * Builds a menu for select, deselect, or exclusive based on modifier.
	 * 
	 * @param actionType
	 *            An int defining the action to create a menu for. Valid values are
	 *            <ul>
	 *               <li><code>ModifyFilterAction.FILTER_ACTION_ADD</code></li> 
	 *               <li><code>ModifyFilterAction.FILTER_ACTION_REMOVE</code></li> 
	 *               <li><code>ModifyFilterAction.FILTER_ACTION_EXCLUSIVE</code></li> .
	 *            </ul>
	 */
	public static void createSelectDeselectUsingLogMenu(IMenuManager menuManager, int actionType, final IWorkbenchWindow workbenchWindow) {
		// Clearing first lets this static method be called repeatedly on the same menu, as
		// updateMenuContents does.
		menuManager.removeAll();
		FilterModifiersManager.FilterModifierDefinition[] filterModifiers = FilterModifiersManager.getInstance().getFilterModifiers();
		for (int i = 0; i < filterModifiers.length; ++i) {
			ModifyFilterAction action = 
				new ModifyFilterAction(
						filterModifiers[i].getFilter(), 
						actionType, 
						filterModifiers[i].getModes(),
						workbenchWindow);
			// Label is the modifier name followed by the modes it covers; for example, mode 5
			// gives "Name (owners)" because mode & 3 is 1, and mode 4 gives "Name ()" since
			// neither low bit is set.
			StringBuffer buffer = new StringBuffer();
			buffer.append(filterModifiers[i].getFilterModifierName());
			buffer.append(" (");
			int mode = filterModifiers[i].getModes() ;
			// Mode bits: 1 = owners, 2 = events
			if((mode & 3) == 3){  
				buffer.append("owners, events");     
			} else if((mode & 1) != 0){
				buffer.append("owners");
			} else if((mode & 2) != 0){
				buffer.append("events");
			}
			buffer.append(")");
			action.setText(buffer.toString());
			menuManager.add(action);
		}
	}

	public void dispose() {
		ITraceFilterUIManager.INSTANCE.removeListener(this);
		super.dispose();
	}

	public void setFocus() {
		// Focus goes to the first Text found in the selected tab; with no selection or no Text,
		// focus is left unchanged.
		TabItem [] selectedTab = folder.getSelection();
		if( selectedTab.length == 0 ) return;

		Control c = selectedTab[0].getControl();
		if( c instanceof Composite ){
			Text t = findTextBox( (Composite) c );
			if( t != null ){
				t.setFocus();
			}
		}
	}

	/**
	 * Depth-first search in child order: a direct Text child wins over deeper ones only when it
	 * comes earlier in getChildren.
	 */
	private Text findTextBox( Composite comp ){
		Control [] kids = comp.getChildren();
		for( int i=0; i<kids.length; i++ ){
			if( kids[i] instanceof Text ){
				return (Text) kids[i];
			} else if( kids[i] instanceof Composite ){
				Text ret = findTextBox( (Composite) kids[i] );
				if( ret != null ) return ret;
			}
		}
		return null;
	}

	private void createFilterUI (Composite compositeParent) {
		FiltersUIManager.FilterUIDefinition[] contributedFilterUIs = FiltersUIManager.getInstance().getContributedFilterUIs();
		// The array is allocated once, so filter UIs contributed after the view is created are not
		// picked up.
		filterUICache = new FilterUICacheEntry[contributedFilterUIs.length]; 
		for (int i = 0; i < contributedFilterUIs.length; ++i) {
			filterUICache[i] = new FilterUICacheEntry();
			filterUICache[i].name = contributedFilterUIs[i].getName();
			filterUICache[i].filterUI = contributedFilterUIs[i].createFilterUI();
			filterUICache[i].composite = 
				filterUICache[i].filterUI.createComposite(compositeParent, getSite().getWorkbenchWindow());
			filterUICache[i].currentFilter = null;
			// Initialize the filter UI from the active filter
			filterUICache[i].filterUI.updateFilter(ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(getSite().getWorkbenchWindow()).getFilter(), 3);
		}
	}

	private void updateTabs() {
		Control selectedComposite = null;

		// Recreate it....
		TabItem [] tabItems = folder.getItems();
		// The selected tab is matched by its control, not by the item itself, because every item
		// is disposed and recreated below.
		TabItem selectedTabItem = folder.getSelection().length > 0 ? 
				folder.getSelection()[0] :
					null;
				// Dispose the tab items and find the selected composite if it exists
				for (int i = 0; i < tabItems.length; ++i) {
					if (tabItems[i].equals(selectedTabItem)) {
						selectedComposite = tabItems[i].getControl();
					}
					tabItems[i].dispose();
				}
				// Only UIs reporting isVisible get a tab; hidden ones keep their cached composite
				// and still receive resyncFilters and infoChanged calls. If the previously
				// selected composite is no longer visible, the folder's default selection applies.
				for (int i = 0; i < filterUICache.length; ++i) {
					if (filterUICache[i].filterUI.isVisible()) {
						TabItem item = new TabItem(folder, SWT.NONE);
						item.setControl(filterUICache[i].composite);
						item.setText(filterUICache[i].name);
						if (filterUICache[i].composite.equals(selectedComposite)) {
							folder.setSelection(item);
						}
					}
				}
	}

	/**
	 * Pushes the same filter and adjustment type to every cached UI regardless of tab visibility.
	 */
	protected void resyncFilters (ITraceFilter filter, int adjustmentType) {
		if (fBlockSync) {
			return;
		}
		for (int i = 0; i < filterUICache.length; ++i) {
			filterUICache[i].filterUI.updateFilter(filter, adjustmentType);
		}
	}

	protected void targetEditorChanged(SystemProfilerEditor editor) {
		if( editor == null ){
			// With no editor, every UI loses its event provider and the empty page is shown, so no
			// editor-dependent menu items remain visible.
			for( int i=0; i<filterUICache.length; i++ ){
				filterUICache[i].filterUI.setTraceEventProvider( null );
			}
			fAttachedUIModel = null;
			setFiltersCompositeVisibility(false);
			updateNonEditorDisableActionState(false);
		} else {
			// Also attaches the editor's UI model; the provider is null when the model or its
			// active pane is missing, and that null is passed to the UIs as is.
			ITraceEventProvider eventProvider = getTraceEventProvider(editor);

			for( int i=0; i<filterUICache.length; i++ ){
				filterUICache[i].filterUI.setTraceEventProvider(eventProvider);
			}
			setFiltersCompositeVisibility(true);
			updateNonEditorDisableActionState(true);
		}

		// The pane listener is re-pointed after the editor switch, or cleared when there is no
		// model or no active pane.
		SystemProfilerEditorUIModel model = getTargetUIModel();
		PaneInfo paneInfo = model == null ? null : model.getActivePaneInfo();

		updatePaneInfoListener(paneInfo);
		// Visibility of filter UIs may depend on the new provider, so tabs are rebuilt last.
		updateTabs();
	}

	private ITraceEventProvider getTraceEventProvider(SystemProfilerEditor editor){
		ITraceEventProvider result = null;
		this.fAttachedUIModel = SystemProfilerEditorUIModel.getUIModel(editor);
		if (fAttachedUIModel != null) {
			PaneInfo paneInfo = fAttachedUIModel.getActivePaneInfo();
			if( paneInfo != null ) {
				result = paneInfo.getEventProvider();
			}
		}
		return result;
	}

	private void setFiltersCompositeVisibility( boolean visible ){
		stack.topControl = visible ? filtersComposite : emptyComposite;
		rootComposite.layout();
	}

	protected void updateContentDescription() {
		String name = 
			ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(getSite().getWorkbenchWindow()).getName();
		String contentDescription = null;
		// A null or empty name clears the description; a filter named Default yields "Using filter
		// Default".
		if (name != null && name.length() > 0) {
			contentDescription = new StringBuilder("Using filter ").append(name).toString();
		}		
		setContentDescription(contentDescription);
	}

	public void filterActivated(ITraceFilterManager.TraceFilterDefinition newFilter, ITraceFilterManager.TraceFilterDefinition oldFilter, IWorkbenchWindow window) {
		// Activations in other workbench windows are ignored because each window has its own
		// active filter.
		if (getSite().getWorkbenchWindow().equals(window)) {
			updateTabs();
			// Tabs are rebuilt before the UIs are re-seeded from the new filter, and the menus are
			// refreshed so the radio check follows the new active filter.
			resyncFilters(newFilter.getFilter(), 3);
			updateContentDescription();
			updateMenuContents();
		}
	}

	public void filterAdded(ITraceFilterManager.TraceFilterDefinition filterDefinition) {
		// Adds and removes may happen in any window but change the shared filter list, so the
		// switch menu is rebuilt without a window check.
		updateMenuContents();
	}

	public void filterModified(Object hint, int changeType, ITraceFilter filter) {
	}

	public void filterRemoved(ITraceFilterManager.TraceFilterDefinition filterDefinition) {
		updateMenuContents();
	}

	public void filterRenamed(ITraceFilterManager.TraceFilterDefinition filterDefinition, String oldName) {
		// A rename can affect both the switch menu labels and the "Using filter" text if the
		// renamed filter is active here.
		updateMenuContents();
		updateContentDescription();
	}

	public void activeFilterModified(Object hint, int changeType, Collection<IWorkbenchWindow> windows) {
		// The change type passed in is forwarded unchanged as the adjustment type to each UI.
		if (windows.contains(getSite().getWorkbenchWindow())) {
			resyncFilters(ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(getSite().getWorkbenchWindow()).getFilter(), changeType);
		}
	}

	public void activeFilterLockModified(boolean locked, IWorkbenchWindow window) {
		if (getSite().getWorkbenchWindow().equals(window)) {
			// Keeps the toolbar toggle in step when the lock is changed elsewhere, such as by the
			// temporary unlock in the switch-filter action.
			toggleFilterAction.setChecked(locked);
		}
	}

	public void infoChanged( PaneInfoEvent e ) {
		// Pane info changes from the listener registered through updatePaneInfoListener are
		// forwarded to every cached filter UI.
		for( int i=0; i<filterUICache.length; i++ ){
			filterUICache[i].filterUI.infoChanged( e );
		}
	}
}
