/*
 * Builds an Eclipse view that pairs a tree viewer, rooted at the plug-in workspace root, with a
 * table viewer that lists the contents of the folder selected in the tree, both inside one
 * SashForm. createPartControl sets up the viewers, sorter, filters, view menu, per-viewer action
 * sets, context menus and drag and drop in a fixed order, while init and saveState carry table and
 * file visibility, sash and column widths, sort criteria and user filters through an IMemento.
 * Selecting a folder in the tree makes it the table's input, and double-clicking a folder in the
 * table moves the tree selection, which in turn repopulates the table. Actions and drag/drop
 * adapters report changes back through resourceChanged, which refreshes, removes or reselects
 * items in both viewers on the UI thread via doSynchAction.
 */
package com.alrarix.tools.ide.fsys.ui;

import com.alrarix.tools.ide.fsys.FsysPlugin;
import com.alrarix.tools.ide.fsys.Messages;
import com.alrarix.tools.ide.fsys.actions.FsysCopyAction;
import com.alrarix.tools.ide.fsys.actions.FsysCopyToLocalFileSystemAction;
import com.alrarix.tools.ide.fsys.actions.FsysCopyToWorkspaceAction;
import com.alrarix.tools.ide.fsys.actions.FsysCreateFileAction;
import com.alrarix.tools.ide.fsys.actions.FsysCreateFolderAction;
import com.alrarix.tools.ide.fsys.actions.FsysCutAction;
import com.alrarix.tools.ide.fsys.actions.FsysDeleteAction;
import com.alrarix.tools.ide.fsys.actions.FsysDeleteTargetAction;
import com.alrarix.tools.ide.fsys.actions.FsysDisplayPropertyAction;
import com.alrarix.tools.ide.fsys.actions.FsysEditAction;
import com.alrarix.tools.ide.fsys.actions.FsysGoToAction;
import com.alrarix.tools.ide.fsys.actions.FsysLaunchAction;
import com.alrarix.tools.ide.fsys.actions.FsysPasteAction;
import com.alrarix.tools.ide.fsys.actions.FsysRenameAction;
import com.alrarix.tools.ide.fsys.actions.FsysSelectionListenerAction;
import com.alrarix.tools.ide.fsys.copy.FsysDragAdapter;
import com.alrarix.tools.ide.fsys.copy.FsysDropAdapter;
import com.alrarix.tools.ide.fsys.copy.FsysResourceTransfer;
import com.alrarix.tools.ide.fsys.core.FsysFileResource;
import com.alrarix.tools.ide.fsys.core.FsysFolderResource;
import com.alrarix.tools.ide.fsys.core.FsysResource;
import com.alrarix.tools.ide.fsys.core.FsysResourceChangeEvent;
import com.alrarix.tools.ide.fsys.core.FsysTargetResource;
import com.alrarix.tools.ide.fsys.core.IFsysResource;
import com.alrarix.tools.ide.fsys.core.IFsysResourceChangeListener;
import com.alrarix.tools.ide.target.ui.NewTargetAction;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.PluginTransfer;
import org.eclipse.ui.part.ViewPart;

/*
 * The FileSystem view is an Eclipse view composed of a SashForm containing
 * two viewers: a tree viewer and a table viewer.
 */
public class FileSystemView extends ViewPart
			                    implements ISelectionChangedListener, 
			                               IFsysResourceChangeListener,
                                 KeyListener,
                                 IDoubleClickListener {

	/**
	 * Prefix of every Messages key used by this view; setColumns also appends a column property to
	 * it to look up a header label, so the "size" column reads its text from key
	 * "FileSystemView.size".
	 */
	private static final String PREFIX = "FileSystemView.";
    
    /**
     * These TEXT_ constants are lookup keys for Messages.getString, not the displayed strings
     * themselves; each action label is resolved when createActions or fillActionBars runs.
     */
    private static final String TEXT_ACTION_SHOW_TABLE = PREFIX + "act_show_table";
    private static final String TEXT_ACTION_SHOW_FILES = PREFIX + "act_show_files";
	private static final String TEXT_IO_ERR_TITLE      = PREFIX + "io_err_title";
    private static final String TEXT_ACTION_ADD_TARGET = PREFIX + "act_add_target";
    private static final String TEXT_ACTION_REMOVE_TARGET = PREFIX + "act_remove_target";
    private static final String TEXT_ACTION_NEW = PREFIX + "act_new";
    private static final String TEXT_ACTION_NEW_FILE = PREFIX + "act_new_file";
    private static final String TEXT_ACTION_NEW_FOLDER = PREFIX + "act_new_folder";
    private static final String TEXT_ACTION_CPY_LOCAL = PREFIX + "act_copy_local";
    private static final String TEXT_ACTION_CPY_LOCAL_WS = PREFIX + "act_copy_local_ws";
    private static final String TEXT_ACTION_CPY_LOCAL_FS = PREFIX + "act_copy_local_fs";
    private static final String TEXT_ACTION_DELETE = PREFIX + "act_delete";
    private static final String TEXT_ACTION_RENAME = PREFIX + "act_rename";
    private static final String TEXT_ACTION_COPY = PREFIX + "act_copy";
    private static final String TEXT_ACTION_CUT = PREFIX + "act_cut";
    private static final String TEXT_ACTION_PASTE = PREFIX + "act_paste";
    private static final String TEXT_ACTION_DISPLAY_PROPERTY = PREFIX + "act_disp_prop";
    private static final String TEXT_ACTION_RUN = PREFIX + "act_run";
    private static final String TEXT_ACTION_EDIT = PREFIX + "act_edit";
    private static final String TEXT_ACTION_GOTO = PREFIX + "act_goto";
    private static final String TEXT_ACTION_REFRESH = PREFIX + "act_refresh";
    private static final String TEXT_ACTION_SET_TABLE_PARMS = PREFIX + "act_table_parms";

    
    
	//------------------------------------------------------
	//
	// Memento constants
	//
	//------------------------------------------------------
	private static final String TAG_SORTER        = "sorter";

	// Filter-related mementos
	private static final String TAG_ACC_FILTERS   = "accfilters";
	/**
	 * Child tag for saved reject filters; saveUserFilters writes one child per filter, and
	 * addUserFilters reads them back and passes true as the reject flag.
	 */
	private static final String TAG_REJ_FILTERS   = "rejfilters";
	/**
	 * Attribute holding a filter's pattern string inside each accept or reject filter child.
	 */
	private static final String TAG_FILTER_STR    = "filter";
	/**
	 * Attribute holding a filter's integer match flags; when it is missing on restore,
	 * addUserFilters uses 0.
	 */
	private static final String TAG_FILTER_MATCH  = "fmatch";
	
	// Selection and expansion mementos
	private static final String TAG_SELECTION	 = "selection";
	/**
	 * TAG_SELECTION and TAG_EXPANDED are declared next to the other tags, but saveState writes
	 * neither of them and nothing here reads them.
	 */
	private static final String TAG_EXPANDED	 = "expanded";

	// Table / No table; files / no files
	private static final String TAG_SHOWTABLE	 = "showtable";
	/**
	 * Stored as the string "yes" or "no"; on restore, anything other than "yes", including a
	 * missing value, turns file display off.
	 */
	private static final String TAG_SHOWFILES	 = "showfiles";
	
	// Table column definitions
	private static final String TAG_COLUMNS      = "columns";
	/**
	 * Per-column attribute holding the column width as a percentage of the table width; each
	 * column child uses its property name as the child id.
	 */
	private static final String TAG_COLWIDTH     = "widths";

	/**
	 * Tree pane share of the sash, as a whole percentage; saveState writes it only while the table
	 * is visible, and initTableViewer falls back to 30 when it is missing.
	 */
	private static final String TAG_WEIGHT_LEFT  = "weightl";	
	
	//------------------------------------------------------
	//
	//  Column properties
	//
	//------------------------------------------------------
	public static final String COL_FNAME	 = "filename";
	/**
	 * The COL_ constants hold the same strings as the entries of properties, so they can be
	 * compared with the values returned by getColumnProperty.
	 */
	public static final String COL_SIZE  	   = "size";
	public static final String COL_DATE	 = "date";
	public static final String COL_OWNER 	 = "owner";
	public static final String COL_GROUP 	 = "group";
	public static final String COL_PERMIS	 = "permission";
	
	//------------------------------------------------------
	//
	// Property table. Used in creation for table columns - all columns belong to
	// one of these properties, and corresponding label texts and alignments
	//
	//------------------------------------------------------
	protected  String[] properties		  = { "filename",
										      "size",
					  				          "date",
					  				          "owner",
					  				          "group",
					  				          "permission"
					  				        };
					 
	/**
	 * Parallel to properties: alignments[j] is the SWT alignment for the column whose property is
	 * properties[j]; setColumns looks the property up and uses SWT.LEFT for any property that is
	 * not in the list.
	 */
	protected int[]  alignments = { SWT.LEFT,
  								    SWT.RIGHT,
  						            SWT.RIGHT,
  						            SWT.RIGHT,
  						            SWT.RIGHT,
  						            SWT.CENTER    
  						          };
  						          
  	/**
  	 * Also parallel to properties; these default column weights add up to 100 (40 + 5 × 12), so
  	 * they work directly as percentages for the default layout and in tableRelayout.
  	 */
  	protected int[] weights		= { 40, 12, 12, 12, 12, 12 };
  						          
	//------------------------------------------------------
	//
	// Action item members
	//
	//------------------------------------------------------
	// Global actions, applied to both table and current selection
	protected Action showTableAction;
	/**
	 * The three view-menu actions are built in fillActionBars, while the table and tree action
	 * sets below are built in createActions.
	 */
	protected Action setTableParms;
	protected Action showFilesAction;
	
	// Actions applied to display table only
	protected FsysCreateFileAction tableCreateFileAction;
	/**
	 * Every table_ action is constructed on tableViewer, and fillTableContextMenu lists it only
	 * when its isApplicable reports true for the current table selection.
	 */
	protected FsysCreateFolderAction tableCreateFolderAction;
	protected FsysCopyToLocalFileSystemAction tableCopyToLocalFileSystemAction;
	protected FsysCopyToWorkspaceAction tableCopyToWorkspaceAction;	
	protected FsysDeleteAction tableDeleteAction;
	protected FsysRenameAction tableRenameAction;
	protected FsysCopyAction tableCopyAction;
	protected FsysCutAction tableCutAction;
	protected FsysPasteAction tablePasteAction;
	protected FsysDisplayPropertyAction tableDispPropertyAction;
	protected FsysLaunchAction tableLaunchAction;
	protected FsysEditAction tableEditAction;
	protected FsysSelectionListenerAction tableRefreshAction;
	
	// Actions applied to tree display only
    protected NewTargetAction treeAddTargetAction;
    /**
     * The tree_ set mirrors the table_ set but is bound to treeViewer, and adds target management
     * and go-to actions that only the tree context menu shows.
     */
    protected FsysDeleteTargetAction  treeDeleteTargetAction;
	protected FsysCreateFileAction treeCreateFileAction;
	protected FsysCreateFolderAction treeCreateFolderAction;
	protected FsysCopyToLocalFileSystemAction treeCopyToLocalFileSystemAction;
	protected FsysCopyToWorkspaceAction treeCopyToWorkspaceAction;		
	protected FsysDeleteAction treeDeleteAction;
	protected FsysRenameAction treeRenameAction;
	protected FsysCopyAction treeCopyAction;
	protected FsysCutAction treeCutAction;
	protected FsysPasteAction treePasteAction;
	protected FsysDisplayPropertyAction treeDispPropertyAction;
	protected FsysLaunchAction treeLaunchAction;
	protected FsysEditAction treeEditAction;
	protected FsysGoToAction treeGoToAction;
	protected FsysSelectionListenerAction treeRefreshAction;

	
	//------------------------------------------------------
	//
	// Member data 
	//
	//------------------------------------------------------
	// Basic plumbing
	protected SashForm         sashForm;
	/**
	 * treeViewer and tableViewer are created once in createPartControl; saveState uses a null
	 * treeViewer to tell that the controls were never built.
	 */
	protected TreeViewer       treeViewer;
	protected TableViewer      tableViewer;
	/**
	 * The state handed to init, kept so that initTableViewer, initSorter, setFilters and
	 * fillActionBars can restore from it later; it is null when the workbench has no saved state
	 * for the view.
	 */
	private   IMemento            memento;		
	/**
	 * Kept for the lifetime of the view; each manager rebuilds its menu from scratch every time
	 * the menu opens, because createContextMenu sets remove-all-when-shown.
	 */
	private   IMenuManager     treeMenuManager;
	private   IMenuManager     tableMenuManager;
	
	// Tree and table filters
	protected FsysViewerFilter treeFilter;
	/**
	 * Each viewer has its own pattern filter: the tree filter always starts with two default
	 * reject patterns and the table filter with one, and user filters are added to both.
	 */
	protected FsysViewerFilter tableFilter;
	/**
	 * Applied only to the tree; it is emptied and rebuilt whenever the table or file toggle
	 * changes, so that FsysWFileResource entries are hidden from the tree while the table is
	 * visible and files are off.
	 */
	protected FsysClassFilter  treeClassFilter;
		
	// Table / No table; files / no files
	protected boolean bShowTable;
	/**
	 * bShowTable is read from the memento in initTableViewer, and bShowFiles in fillActionBars;
	 * both default to hidden files, with the table shown only when there is no memento at all.
	 */
	protected boolean bShowFiles;
	// User-specified display columns
	protected String[]  colProperties;
	
	/* (non-Javadoc)
	 * Method declared on IWorkbenchPart.
	 */
	public void createPartControl(Composite parent) {
	    // Create main control: sash form containing tree and table
	    sashForm = new SashForm(parent, SWT.HORIZONTAL);

	    // The tree area is the first child of the sash form and the table, created later in
	    // initTableViewer, is the second, which gives the left/right order that the sash weights
	    // refer to.
	    Composite treeArea = new Composite(sashForm, 0);
	    GridLayout treaAreaLayout = new GridLayout();
	    treeArea.setLayout(treaAreaLayout);

	    // Dummy button
	    treaAreaLayout.verticalSpacing = 0;
	    treaAreaLayout.marginHeight = 1;
	    treaAreaLayout.marginWidth = 1;
	    // The header is a disabled push button that fills the width of the tree area at a fixed
	    // 20-pixel height, stacked above the tree in the same single-column grid.
	    Button header = new Button(treeArea, SWT.PUSH);
	    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
	    gd.heightHint = 20;
	    header.setLayoutData(gd);
	    header.setEnabled(false);

	    // The view acts as selection, key and double-click listener for both viewers, and the
	    // handlers tell the two apart by comparing the event source.
	    treeViewer = new TreeViewer(treeArea, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL); 
	    gd = new GridData(GridData.FILL_BOTH);
	    treeViewer.getControl().setLayoutData(gd);
	    treeViewer.addSelectionChangedListener(this);
	    treeViewer.getControl().addKeyListener(this);

	    // The content provider is also registered as a tree listener, so it receives expand and
	    // collapse events as well as supplying children.
	    FsysTreeContentProvider treeContentProvider = new FsysTreeContentProvider(this);
	    treeViewer.setContentProvider(treeContentProvider);
	    treeViewer.setLabelProvider(new FsysTreeLabelProvider(treeViewer));
	    // The tree input is the plug-in workspace root; resourceChanged and the actions refresh
	    // parts of this tree instead of resetting the input.
	    treeViewer.setInput(FsysPlugin.getWorkspace().getRoot());
	    treeViewer.addTreeListener(treeContentProvider);
	    treeViewer.addDoubleClickListener(this);

	    // Create table viewer
	    initTableViewer();
	    // Must come after initTableViewer, because setSorter installs the same sorter on both
	    // viewers; initFilters in turn relies on bShowTable, which initTableViewer reads from the
	    // memento.
	    initSorter();
	    initFilters();

	    // Initialize and attach actions
	    fillActionBars();
	    // createActions runs after fillActionBars; both depend on sashForm existing, because
	    // getShell goes through it. The context menus only reference the actions when they are
	    // shown, by which time every action exists.
	    createMenu();
	    createActions();
	    // Each context menu calls back into its own fill method just before it opens, so the items
	    // always reflect that viewer's current selection.
	    treeMenuManager  = createContextMenu(treeViewer,  "#TreePopupMenu",  new IMenuListener() { public void menuAboutToShow(IMenuManager mgr) { fillTreeContextMenu(mgr);  } });
	    tableMenuManager = createContextMenu(tableViewer, "#TablePopupMenu", new IMenuListener() { public void menuAboutToShow(IMenuManager mgr) { fillTableContextMenu(mgr); } });

	    // Set up tree and table for drag & drop
	    initDragAndDrop();
	}
	
	public final TreeViewer getTreeViewer() {
	    return(treeViewer);
	}
	
	public final TableViewer getTableViewer() {
	    return(tableViewer);
	}

	/**
	 * Kept in step with showTableAction's checked state, and consulted by selectionChanged and
	 * resourceChanged to skip table work while the table is hidden.
	 */
	public boolean isShowTable() {
	    return(bShowTable);
	}

	public boolean isShowFiles() {
	    return(bShowFiles);
	}
	
	/*
	 * @see IWorkbenchPart#setFocus()
	 */
	public void setFocus() {
	}
	
	/* (non-Javadoc)
	 * Method declared on IViewPart.
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		// Saved for use during createPartControl, which the workbench calls after init; saveState
		// also copies it back unchanged if the controls were never built.
		this.memento = memento;
	}
	
	/**
	 * Writes the file and table flags, the sash split, one child per table column, the sorter
	 * criteria and the user filters. If the view was never created, it copies the memento received
	 * in init so the earlier state is not lost.
	 */
	public void saveState(IMemento memento) { 
	    // Handle the case where this is called before anything created. In that case,
	    // merely save the state we already have.
	    if (treeViewer == null) {
	        if (this.memento != null)
	            memento.putMemento(this.memento);
	        return;
	    }

	    // Show files / don't show files
	    memento.putString(TAG_SHOWFILES, isShowFiles() ? "yes" : "no");

	    // Table / no table
	    memento.putString(TAG_SHOWTABLE, isShowTable() ? "yes" : "no");
	    
	    // Tree vs table weight
	    if (isShowTable()) {
            int[] sashWeights = sashForm.getWeights();
            // Turns the two pixel-based sash weights into the tree's percentage, for example
            // weights {300, 700} give 30000 / 1000 = 30; integer division truncates, so {1, 2}
            // gives 33, and initTableViewer later restores {33, 67}.
            int treeWeight = (sashWeights[0] * 100) / (sashWeights[0] + sashWeights[1]);
            memento.putInteger(TAG_WEIGHT_LEFT, treeWeight);
	    }
	    
	    // Table display columns
	    Table table = tableViewer.getTable();
	    // Each column width is stored as a percentage of the table width, for example 300 of 1000
	    // pixels gives 30. If the table has no width yet, each column is saved with the default
	    // weight of its property instead of dividing by zero.
	    int totalWidth = table.getBounds().width;
	    TableColumn[] tabColumns = table.getColumns();
	    // The viewer's column properties follow the same order as the table's columns, because
	    // setColumns creates both from one array, so index i names column i.
	    Object[] colProperties = tableViewer.getColumnProperties();
	    for(int i = 0; i < tabColumns.length; i++){
	        // Each column child's id is its property name; initTableViewer reads the ids back as
	        // the column list, which restores both the column choice and its order.
	        IMemento column = memento.createChild(TAG_COLUMNS, (String) colProperties[i]);
	        // Save as integer percentages 
	        if (totalWidth == 0) {
	            column.putInteger(TAG_COLWIDTH, getDefaultWeight((String) colProperties[i]));
	        } else {
	            column.putInteger(TAG_COLWIDTH, (tabColumns[i].getWidth() * 100) / totalWidth);
	        }
	    }
	    
        // Save sort criteria
	    memento.putInteger(TAG_SORTER, ((FsysResourceSorter) treeViewer.getSorter()).getCriteria());
	    
	    // Save user-specified filters.
	    saveUserFilters(memento, true);
	    // Reject filters are written before accept filters; setFilters restores them in the same
	    // order after re-adding the built-in patterns.
	    saveUserFilters(memento, false);	    
	}

	/**
	 * Returns the default weight of a column property from the weights array, for example 12 for
	 * "size" and 40 for "filename"; an unknown property gives 0.
	 */
	private int getDefaultWeight(String property) {
		for (int j = 0; j < properties.length; j++) {
			if (properties[j].equals(property))
				return(weights[j]);
		}
		return(0);
	}

   /** 
	* Save user filters in the given memento. Depending on 'type', put
	* accept filters or reject filters
	* @param memento
	* @param type      save reject filters or accept filters?
	*/
	private void  saveUserFilters(IMemento memento, boolean type) {
		// With type true it reads the tree filter's reject list, and with false the accept list;
		// only the tree filter is saved, since addUserFilters gives the same user filters to both
		// viewers on restore.
		FsysViewerFilter.FilterElement[] filters;
		int nSkip;
		String tag;
		
		if (type) {
			filters = treeFilter.getRejectFilters();
			// setFilters always puts "^\\.\\." and "^\\." first in the tree's reject list, so
			// these two entries are skipped here, and restoring does not duplicate them.
			nSkip = 2;			// skip leading ".." and "."
			tag = TAG_REJ_FILTERS;
		} else {
			nSkip = 0;
			filters = treeFilter.getAcceptFilters();
			tag = TAG_ACC_FILTERS;
		}
			
		for (int i = nSkip; i < filters.length; i++) {
			// The loop index becomes the child id, so saved reject children are numbered from "2".
			// addUserFilters ignores ids and just reads children in order.
			IMemento filter = memento.createChild(tag, Integer.toString(i));
			filter.putString(TAG_FILTER_STR, filters[i].getPattern());
			filter.putInteger(TAG_FILTER_MATCH, filters[i].getMatchFlags());
		}
	}

	/**
	 * Create the menu.
	 */
	protected void createMenu() {
	}
	
	/**
	 * Create a context menu.
	 */
	protected IMenuManager createContextMenu(Viewer viewer, String id, IMenuListener menuListener) {
		// Builds a popup menu for a viewer control and registers it with the site under the given
		// id, so that other plug-ins can add entries through the additions group that the fill
		// methods place.
		MenuManager menuMgr = new MenuManager(id);
		menuMgr.addMenuListener(menuListener);
		// Clears the menu each time before the listener fills it, which is why the fill methods
		// can add items unconditionally without keeping track of what a previous opening added.
		menuMgr.setRemoveAllWhenShown(true);
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		// Registration passes the viewer as selection provider, so contributed items see that
		// viewer's selection.
		getSite().registerContextMenu(id, menuMgr, viewer);
		return(menuMgr);
	}
	
	/**
	 * Create the context menu for the tree viewer.
	 */
	protected void fillTreeContextMenu(IMenuManager mgr) {
	   	// Refreshes every tree action with the current selection first, so each isApplicable check
	   	// below reflects that selection. Add-target is always listed; the other entries appear
	   	// only when applicable, grouped by separators.
	   	IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();

        // Update all actions so they reflect the current selection
        updateTreeActions(selection);

        // Add target / Remove target
        mgr.add(treeAddTargetAction);
        // Add-target is the only tree entry shown without any applicability check; the
        // remove-target entry is listed only when its own check passes.
        if (treeDeleteTargetAction.isApplicable())
            mgr.add(treeDeleteTargetAction);
        mgr.add(new Separator());

        // New->
        if (treeCreateFileAction.isApplicable() || treeCreateFolderAction.isApplicable()) {
            // The New submenu is created only when at least one of its two entries applies, so an
            // empty submenu never appears.
            MenuManager newMenu = new MenuManager(Messages.getString(TEXT_ACTION_NEW));
            mgr.add(newMenu);
            if (treeCreateFileAction.isApplicable())
                newMenu.add(treeCreateFileAction);
            if (treeCreateFolderAction.isApplicable())
                newMenu.add(treeCreateFolderAction);
        }

        // Copy to Local Workspace->
        if (treeCopyToLocalFileSystemAction.isApplicable() || treeCopyToWorkspaceAction.isApplicable()) {
            MenuManager newMenu = new MenuManager(Messages.getString(TEXT_ACTION_CPY_LOCAL));
            mgr.add(newMenu);
            if (treeCopyToLocalFileSystemAction.isApplicable())
                newMenu.add(treeCopyToLocalFileSystemAction);
            if (treeCopyToWorkspaceAction.isApplicable())
                newMenu.add(treeCopyToWorkspaceAction);
        }

        // Delete
        if (treeDeleteAction.isApplicable())
            mgr.add(treeDeleteAction);

        // Rename
        if (treeRenameAction.isApplicable())
            mgr.add(treeRenameAction);
        mgr.add(new Separator());

        // Copy / cut / paste
        if (treeCopyAction.isApplicable())
            mgr.add(treeCopyAction);
        if (treeCutAction.isApplicable())
            mgr.add(treeCutAction);
        if (treePasteAction.isApplicable())
            mgr.add(treePasteAction);
        mgr.add(new Separator());

        // Properties and refresh
        if (treeDispPropertyAction.isApplicable())
            mgr.add(treeDispPropertyAction);
        if (treeRefreshAction.isApplicable())
            mgr.add(treeRefreshAction);

        mgr.add(new Separator());
        if (treeLaunchAction.isApplicable())
            mgr.add(treeLaunchAction);		
        if (treeEditAction.isApplicable())
            mgr.add(treeEditAction);		
        if (treeGoToAction.isApplicable())
            mgr.add(treeGoToAction);		
        
        // Other plug-in additions
        mgr.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		// The additions group marker and the separator pair give contributed actions a fixed place
		// near the end of the menu.
		mgr.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		mgr.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS + "-end"));

		mgr.add(new Separator());
	}
	
	/**
	 * Create the context menu for the table viewer.  
	 */
	protected void fillTableContextMenu(IMenuManager mgr) {
	   	// Same layout as the tree menu, without target management and go-to; every entry depends
	   	// on the table selection as pushed in by updateTableActions.
	   	IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();

        // Update all actions so they reflect the current selection
        updateTableActions(selection);

        // New
        if (tableCreateFileAction.isApplicable() || tableCreateFolderAction.isApplicable()) {
            MenuManager newMenu = new MenuManager(Messages.getString(TEXT_ACTION_NEW));
            mgr.add(newMenu);
            if (tableCreateFileAction.isApplicable())
                newMenu.add(tableCreateFileAction);
            if (tableCreateFolderAction.isApplicable())
                newMenu.add(tableCreateFolderAction);
        }

        // Copy to Local Workspace->
        if (tableCopyToLocalFileSystemAction.isApplicable() || tableCopyToWorkspaceAction.isApplicable()) {
            MenuManager newMenu = new MenuManager(Messages.getString(TEXT_ACTION_CPY_LOCAL));
            mgr.add(newMenu);
            if (tableCopyToLocalFileSystemAction.isApplicable())
                newMenu.add(tableCopyToLocalFileSystemAction);
            if (tableCopyToWorkspaceAction.isApplicable())
                newMenu.add(tableCopyToWorkspaceAction);
        }

        // Delete
        if (tableDeleteAction.isApplicable())
            mgr.add(tableDeleteAction);

        // Rename
        if (tableRenameAction.isApplicable())
            mgr.add(tableRenameAction);
        mgr.add(new Separator());

        // Copy / cut / paste
        if (tableCopyAction.isApplicable())
            mgr.add(tableCopyAction);
        if (tableCutAction.isApplicable())
            mgr.add(tableCutAction);
        if (tablePasteAction.isApplicable())
            mgr.add(tablePasteAction);
        mgr.add(new Separator());

        // Properties and refresh
        if (tableDispPropertyAction.isApplicable())
            mgr.add(tableDispPropertyAction);
        if (tableRefreshAction.isApplicable())
            mgr.add(tableRefreshAction);
        mgr.add(new Separator());

        if (tableLaunchAction.isApplicable())
            mgr.add(tableLaunchAction);		
        if (tableEditAction.isApplicable())
            mgr.add(tableEditAction);		

        // Other plug-in additions
        mgr.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		mgr.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		mgr.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS + "-end"));
		
		mgr.add(new Separator());
		}
	
	// Create all actions for tree and table viewers
	protected void createActions() {			
        // Table-only actions
        tableCreateFileAction = new FsysCreateFileAction(tableViewer, Messages.getString(TEXT_ACTION_NEW_FILE));
        // Most actions register the view as resource-change listener so that resourceChanged can
        // refresh both viewers after they run. The launch actions, go-to, the target actions and
        // the two refresh actions are not registered.
        tableCreateFileAction.addResourceChangeListener(this);
        tableCreateFolderAction = new FsysCreateFolderAction(tableViewer, Messages.getString(TEXT_ACTION_NEW_FOLDER));
        tableCreateFolderAction.addResourceChangeListener(this);
        tableCopyToLocalFileSystemAction = new FsysCopyToLocalFileSystemAction(tableViewer, Messages.getString(TEXT_ACTION_CPY_LOCAL_FS));
        tableCopyToLocalFileSystemAction.addResourceChangeListener(this);
        tableCopyToWorkspaceAction = new FsysCopyToWorkspaceAction(tableViewer, Messages.getString(TEXT_ACTION_CPY_LOCAL_WS));
        tableCopyToWorkspaceAction.addResourceChangeListener(this);
        tableDeleteAction = new FsysDeleteAction(tableViewer, Messages.getString(TEXT_ACTION_DELETE));	
        tableDeleteAction.addResourceChangeListener(this);
        tableRenameAction = new FsysRenameAction(tableViewer, Messages.getString(TEXT_ACTION_RENAME));
        tableRenameAction.addResourceChangeListener(this);
        tableCopyAction = new FsysCopyAction(tableViewer, Messages.getString(TEXT_ACTION_COPY));
        tableCopyAction.addResourceChangeListener(this);
        tableCutAction = new FsysCutAction(tableViewer, Messages.getString(TEXT_ACTION_CUT));
        tableCutAction.addResourceChangeListener(this);
        tablePasteAction = new FsysPasteAction(tableViewer, Messages.getString(TEXT_ACTION_PASTE));
        tablePasteAction.addResourceChangeListener(this);
        tableDispPropertyAction = new FsysDisplayPropertyAction(tableViewer, Messages.getString(TEXT_ACTION_DISPLAY_PROPERTY));
        tableDispPropertyAction.addResourceChangeListener(this);
    		tableLaunchAction = new FsysLaunchAction(tableViewer, Messages.getString(TEXT_ACTION_RUN));
        tableEditAction = new FsysEditAction(tableViewer, Messages.getString(TEXT_ACTION_EDIT));
        tableEditAction.addResourceChangeListener(this);
        // Refreshes the folder currently shown in the table, not the selected rows: it re-reads
        // the folder, refreshes its tree node only if that node is expanded, then reloads the
        // whole table.
        tableRefreshAction = new FsysSelectionListenerAction(tableViewer, Messages.getString(TEXT_ACTION_REFRESH), 24) {
            public void run() {
                FsysTableContentProvider tableContentProvider = (FsysTableContentProvider) tableViewer.getContentProvider();
                FsysFolderResource currentResource = tableContentProvider.getCurrentResource();
                try {
                    currentResource.refresh();
                } catch (IOException e) {
                    // If the folder cannot be re-read, the table is redrawn from what it already
                    // holds, and the tree is left alone.
                    tableViewer.refresh();
                    return;
                }
                if (treeViewer.getExpandedState(currentResource))
                    treeViewer.refresh(currentResource);
                tableViewer.refresh();
            }
        };
                
        // Tree-only actions
        treeAddTargetAction = new NewTargetAction(getShell());
        treeAddTargetAction.setText(Messages.getString(TEXT_ACTION_ADD_TARGET));
        // Not registered as resource-change listener, unlike most tree actions, so a removed
        // target is not reported back through resourceChanged here.
        treeDeleteTargetAction = new FsysDeleteTargetAction(treeViewer, Messages.getString(TEXT_ACTION_REMOVE_TARGET));
        treeCreateFileAction = new FsysCreateFileAction(treeViewer, Messages.getString(TEXT_ACTION_NEW_FILE));
        treeCreateFileAction.addResourceChangeListener(this);
        treeCreateFolderAction = new FsysCreateFolderAction(treeViewer, Messages.getString(TEXT_ACTION_NEW_FOLDER));
        treeCreateFolderAction.addResourceChangeListener(this);
        treeCopyToLocalFileSystemAction = new FsysCopyToLocalFileSystemAction(treeViewer, Messages.getString(TEXT_ACTION_CPY_LOCAL_FS));
        treeCopyToLocalFileSystemAction.addResourceChangeListener(this);
        treeCopyToWorkspaceAction = new FsysCopyToWorkspaceAction(treeViewer, Messages.getString(TEXT_ACTION_CPY_LOCAL_WS));
        treeCopyToWorkspaceAction.addResourceChangeListener(this);        
        treeDeleteAction = new FsysDeleteAction(treeViewer, Messages.getString(TEXT_ACTION_DELETE));	
        treeDeleteAction.addResourceChangeListener(this);
        treeRenameAction = new FsysRenameAction(treeViewer, Messages.getString(TEXT_ACTION_RENAME));
        treeRenameAction.addResourceChangeListener(this);
        treeCopyAction = new FsysCopyAction(treeViewer, Messages.getString(TEXT_ACTION_COPY));
        treeCopyAction.addResourceChangeListener(this);
        treeCutAction = new FsysCutAction(treeViewer, Messages.getString(TEXT_ACTION_CUT));
        treeCutAction.addResourceChangeListener(this);
        treePasteAction = new FsysPasteAction(treeViewer, Messages.getString(TEXT_ACTION_PASTE));
        treePasteAction.addResourceChangeListener(this);
        treeDispPropertyAction = new FsysDisplayPropertyAction(treeViewer, Messages.getString(TEXT_ACTION_DISPLAY_PROPERTY));
        treeDispPropertyAction.addResourceChangeListener(this);
        treeLaunchAction = new FsysLaunchAction(treeViewer, Messages.getString(TEXT_ACTION_RUN));
        treeEditAction = new FsysEditAction(treeViewer, Messages.getString(TEXT_ACTION_EDIT));
        treeEditAction.addResourceChangeListener(this);
        treeGoToAction = new FsysGoToAction(treeViewer, Messages.getString(TEXT_ACTION_GOTO));
        // Tree refresh casts the first element of its action selection to a folder and re-reads
        // it, then refreshes that folder in the tree and reloads the whole table.
        treeRefreshAction = new FsysSelectionListenerAction(tableViewer, Messages.getString(TEXT_ACTION_REFRESH), 22) {
            public void run() {
                // Relies on the action's selection being non-empty and starting with an
                // FsysFolderResource.
                FsysFolderResource folder = (FsysFolderResource) getSelection()[0];
                try {
                    folder.refresh();
                } catch (IOException e) {
                    tableViewer.refresh();
                    return;
                }
                // The folder's tree node is refreshed here without any condition; the refresh
                // below is repeated only when the node is expanded.
                treeViewer.refresh(folder);
                if (treeViewer.getExpandedState(folder))
                    treeViewer.refresh(folder);
                tableViewer.refresh();
            }
        };

	}


	/**
	 * Builds the three view-menu actions and adds them to the view's pull-down menu. It also reads
	 * bShowFiles from the memento, so the show-files check mark matches the restored state.
	 */
	protected void fillActionBars() {

		IActionBars actionBars = getViewSite().getActionBars();				
		// Toggles the table pane, then rebuilds the tree's class filter. While the table is
		// visible and show-files is off, the tree hides FsysWFileResource entries. Otherwise the
		// tree shows them.
		showTableAction = new Action(Messages.getString(TEXT_ACTION_SHOW_TABLE)) {
			public void run() {
			    bShowTable = !bShowTable;
				setChecked(bShowTable);
				tableViewer.getControl().setVisible(bShowTable);
				
				// Right pane appeared or disappeared: redo layout
				sashForm.layout();
				
				// Apply / unapply class filter, then refresh left pane
				treeClassFilter.dispose();
				if (isShowTable() && !isShowFiles())
                    treeClassFilter.addClass(FsysWFileResource.class);
				treeViewer.refresh();
			}			
		};
		showTableAction.setChecked(bShowTable);

		// Opens the table parameters dialog with the full property list, the current columns and
		// the table toggle state. On OK it relays out the columns when the table is to be shown,
		// then runs showTableAction only if the toggle changed, which flips bShowTable exactly
		// once.
		setTableParms = new Action(Messages.getString(TEXT_ACTION_SET_TABLE_PARMS)) {
		    public void run() {
			    // Show the table selector dialog
			    boolean checkState = showTableAction.isChecked();
			    // colProperties is passed as the current column choice, so the dialog can start
			    // from the columns shown now.
			    FsysTableParmDlg dlg = new FsysTableParmDlg(getShell(), properties, colProperties, checkState );
			    if (dlg.open() == Window.OK) {
			        boolean newCheckState = dlg.getShowTable();
			        // When the user turns the table off, the column choice is not applied, and
			        // colProperties keeps the earlier selection.
			        if (newCheckState) {
			            String[] selColumns = dlg.getSelectedColumns();
			            tableRelayout(selColumns);
			        }
			        
			        // Did user check/uncheck show table field?
			        if (newCheckState != checkState)
			            showTableAction.run();
			    }
		    }
		};
				
		// Flips file display in the tree. The class filter is rebuilt only while the table is
		// visible: with the table hidden the tree always shows files, so the flag is just recorded
		// for later.
		showFilesAction = new Action(Messages.getString(TEXT_ACTION_SHOW_FILES)) {
		    public void run() {
                bShowFiles = !bShowFiles;
                setChecked(bShowFiles);

                // If table view is active, we need to deal with the filter
                if (isShowTable()) {
                    // Apply / unapply class filter, then refresh left pane
                    treeClassFilter.dispose();
                    if (!isShowFiles())
                        treeClassFilter.addClass(FsysWFileResource.class);
                    treeViewer.refresh();
                }
		    }
		};
		// Restored here rather than in initTableViewer; missing or any value other than "yes"
		// leaves files hidden.
		if (memento != null) {
		    String show = memento.getString(TAG_SHOWFILES);
		    bShowFiles = (show != null) && show.equals("yes");
		}
		showFilesAction.setChecked(isShowFiles());
		
		IMenuManager menu = actionBars.getMenuManager();
		menu.add(showTableAction);
		menu.add(setTableParms);
		menu.add(showFilesAction);
	}

	// Update all tree actions to reflect current selection
    void updateTreeActions(IStructuredSelection selection) {
        // Each action must see the new selection before the menu is filled, because
        // fillTreeContextMenu decides on every item through isApplicable. The add-target action
        // takes no selection and is not updated.
        treeDeleteTargetAction.selectionChanged(selection);  
        treeCreateFileAction.selectionChanged(selection);
        treeCreateFolderAction.selectionChanged(selection);
        treeCopyToLocalFileSystemAction.selectionChanged(selection);        
        treeCopyToWorkspaceAction.selectionChanged(selection);
        treeDeleteAction.selectionChanged(selection); 
        treeRenameAction.selectionChanged(selection);
        treeCopyAction.selectionChanged(selection); 
        treeCutAction.selectionChanged(selection); 
        treePasteAction.selectionChanged(selection); 
        treeDispPropertyAction.selectionChanged(selection); 
        treeLaunchAction.selectionChanged(selection); 
        treeEditAction.selectionChanged(selection); 
        treeGoToAction.selectionChanged(selection); 
        treeRefreshAction.selectionChanged(selection);        
    }

    // Update all table actions to reflect current selection
    void updateTableActions(IStructuredSelection selection) {
        // Table counterpart of updateTreeActions; called on every table menu opening with the
        // table's own selection.
        tableCreateFileAction.selectionChanged(selection);
        tableCreateFolderAction.selectionChanged(selection);
        tableCopyToLocalFileSystemAction.selectionChanged(selection);        
        tableCopyToWorkspaceAction.selectionChanged(selection);
        tableDeleteAction.selectionChanged(selection); 
        tableRenameAction.selectionChanged(selection);
        tableCopyAction.selectionChanged(selection); 
        tableCutAction.selectionChanged(selection); 
        tablePasteAction.selectionChanged(selection); 
        tableDispPropertyAction.selectionChanged(selection); 
        tableLaunchAction.selectionChanged(selection);       
        tableEditAction.selectionChanged(selection);       
        tableRefreshAction.selectionChanged(selection);
    }
    
    // Fix up table on selection changed
    public void selectionChanged(final SelectionChangedEvent event) {
        // Only tree selections matter here: a selection change in the table is ignored. Even in
        // the tree, nothing happens while the table is hidden or when the first selected element
        // is not a folder.
        Object source = event.getSource();
        if (source.equals(treeViewer) && isShowTable()) {
            final Object o = ((StructuredSelection) event.getSelection()).getFirstElement();
            if (o instanceof FsysFolderResource) {
                // Drive the setInput through a Busy indicator, since it might
                // take a long time to set the content for the viewer.
                BusyIndicator.showWhile(tableViewer.getTable().getDisplay(),
                new Runnable() {
                    public void run() {
                        // The chosen folder becomes the table's whole input. doubleClick and
                        // resourceChanged use this path too, because their tree setSelection calls
                        // fire this listener.
                        tableViewer.setInput(o);
                    }
                });
            }
        }
    }
    
    
    /**
     * Handles only an unmodified DEL (character 127, stateMask 0) in either viewer. The matching
     * delete action is given the current selection and runs only if it is both applicable and
     * enabled; otherwise the display beeps.
     */
    public void keyPressed(KeyEvent event) {
        Object source = event.getSource();
        // The key source is the SWT control, so it is compared with getTable and getTree, not with
        // the viewers.
        if (source.equals(tableViewer.getTable())) {
            // Deletion is the only possible action
            if (event.character == 127 && event.stateMask == 0) {
                // Update delete selection
                tableDeleteAction.selectionChanged((IStructuredSelection) tableViewer.getSelection());

                // Delete if possible, otherwise beep
                if (tableDeleteAction.isApplicable() && tableDeleteAction.isEnabled())
                    tableDeleteAction.run();
                else
                    getShell().getDisplay().beep();
            }
        } else if (source.equals(treeViewer.getTree())) {
            // Deletion is the only possible action
            if (event.character == 127 && event.stateMask == 0) {
                // Update delete selection
                treeDeleteAction.selectionChanged((IStructuredSelection) treeViewer.getSelection());

                // Delete if possible, otherwise beep
                if (treeDeleteAction.isApplicable() && treeDeleteAction.isEnabled())
                    treeDeleteAction.run();
                else
                    getShell().getDisplay().beep();
            }
        }
    }

    public void keyReleased(KeyEvent event) {
    }
    
    //-------------------------------------------------------------------------
    // Sorter.
    //-------------------------------------------------------------------------

    protected void initSorter() {
        // Criterion 1 is the default. A saved value is used only when it parses as an integer and
        // equals 1 or 2; a missing, malformed or out-of-range value leaves 1.
        int sortType = 1;
        
        // Reconstruct sorter, if criteria is present
        try {
            int sortInt = 0;
            if (memento != null) {
                String sortStr = memento.getString(TAG_SORTER);
                if (sortStr != null)
                    sortInt =  new Integer(sortStr).intValue();
            }
            // Only criteria 1 and 2 are accepted
            if (sortInt == 1 || sortInt == 2)
                sortType = sortInt; 
        } catch (java.lang.NumberFormatException e) {
            // Ignore malformed value; keep the default
        }
        // Built once here; saveState later casts the tree's sorter back to FsysResourceSorter to
        // save its criteria.
        setSorter(new FsysResourceSorter(sortType));
    }
    
    /**
     * Apply the given sorter to both the tree and the table viewer.
     */
    protected void setSorter(FsysResourceSorter sorter) {
        // Need to set sorter for both tree and table
        treeViewer.getControl().setRedraw(false);
        // The same sorter instance goes to both viewers, so one criterion orders both panes.
        // Redraw is switched off around each change to avoid repainting while the sort is applied.
        treeViewer.setSorter(sorter);
        treeViewer.getControl().setRedraw(true);

        tableViewer.getControl().setRedraw(false);
        tableViewer.setSorter(sorter);
        tableViewer.getControl().setRedraw(true);
    }
    
    //-------------------------------------------------------------------------
    //
    // Filter initialization
    //
    //-------------------------------------------------------------------------

    /**
     * Create filters for viewers.
     */
    protected void initFilters() {
        // Adds a pattern filter to each viewer and the class filter to the tree only, then fills
        // them through setFilters.
        treeFilter = new FsysViewerFilter();
        treeViewer.addFilter(treeFilter);
        
        // This filter will be modified dynamically (added to / removed from) on 'Filter files' switches
        treeClassFilter = new FsysClassFilter();
        // Kept as a separate filter so the show-table and show-files actions can clear and rebuild
        // it without touching the pattern filters.
        treeViewer.addFilter(treeClassFilter);

        tableFilter = new FsysViewerFilter();
        tableViewer.addFilter(tableFilter);
        
        // Called after both viewers exist and after initTableViewer has set bShowTable, which
        // setFilters reads.
        setFilters();
    }
    
    /*
     * Initialize filter list from memento
     */
    protected void setFilters() {
        // Clear out everything
        treeFilter.dispose();
        // Both filters are emptied before the defaults go in, so calling setFilters again does not
        // stack duplicate entries.
        tableFilter.dispose();
        
        // Make sure "." and ".." are rejected...
        treeFilter.addFilterItem("^\\.\\.", 0, true);
        // The tree rejects both the ".." and "." patterns; saveUserFilters skips exactly these two
        // leading tree entries.
        treeFilter.addFilterItem("^\\.", 0, true);
        
        // For table filter, we only need to supply "."
        tableFilter.addFilterItem("^\\.", 0, true);
        
        // Get user-specified filters, if applicable
        if (memento != null) {
        	// Reject filters are restored before accept filters, the same order saveState wrote
        	// them.
        	addUserFilters(true);
        	addUserFilters(false);
        }
        
        // This filter will be manipulated dynamically, and is only applied to the tree
        if (isShowTable())
            treeClassFilter.addClass(FsysWFileResource.class);
    }

    private void addUserFilters(boolean type) {
    	// Restores one kind of user filter, rejects when type is true and accepts when false,
    	// adding each saved filter to both the tree and the table filter with the same flags.
    	IMemento[] filters = memento.getChildren(type ? TAG_REJ_FILTERS : TAG_ACC_FILTERS);

    	if (filters != null) {
    		for (int i = 0; i < filters.length; i ++) {
    			String text = filters[i].getString(TAG_FILTER_STR);
    			Integer iVal = filters[i].getInteger(TAG_FILTER_MATCH);
	    		// A missing match flag becomes 0, the same value used by the built-in patterns.
	    		int matchFlags = (iVal == null) ? 0 : iVal.intValue();
    			

		        // The tree and the table get the same user filters, while only the tree's reject
		        // list carries the extra ".." default.
		        treeFilter.addFilterItem(text, matchFlags, type);
		        tableFilter.addFilterItem(text, matchFlags, type);
    		}
    	}
    }
    
	//-------------------------------------------------------------------------
	//
	// Table viewer initialization
	//
	//-------------------------------------------------------------------------

	private void initTableViewer() {
		// Reads table visibility, column choice, column widths and sash split from the memento,
		// falls back to the default properties and weights, builds the table, then applies the
		// sash weights and table visibility.
		int[] colWidths			  = null;	// Width subentries
		int[] sashWeights	       = { 30, 70 };	
	
	    // Restore active table columns from memento, if any
	    if (memento != null) {
	        String show = memento.getString(TAG_SHOWTABLE);
	        // With a memento, a missing or non-"yes" value hides the table; only the no-memento
	        // case below shows it by default.
	        bShowTable = (show != null) && show.equals("yes");
	        
	        // The sash split is restored only when column children exist; otherwise the default
	        // 30/70 stays.
	        IMemento[] columns = memento.getChildren(TAG_COLUMNS);
	        if (columns != null) {
	            colProperties  = new String[columns.length];
		    	colWidths      = new int[columns.length];
	            
		    	// Extract column properties and widths
	            for(int i = 0; i < columns.length; i++){
	                colProperties[i] = columns[i].getID();
	                Integer cw = columns[i].getInteger(TAG_COLWIDTH); 
	                colWidths[i] = (cw != null) ? cw.intValue() : 0;
	            }
	            
	            // Restore left pane weight. This is a percentage, so we need to reverse it to
	            // get the weight to assign to the right pane.
			    Integer iVal = memento.getInteger(TAG_WEIGHT_LEFT);
			    // The saved value is the tree percentage, and the table gets the rest: a saved 25
			    // gives weights {25, 75}.
			    sashWeights[0] = (iVal == null) ? 30 : iVal.intValue();
			    sashWeights[1] = 100 - sashWeights[0];
	        }
	    } else {
			// No saved state: show the table. bShowFiles keeps its default false, so files are
			// hidden.
			bShowTable = true;  		// Default: Show table, hide files
	    }
	    
	    // With no saved columns, colProperties refers to the properties array itself and the
	    // widths are the default weights.
	    if (colProperties == null || colProperties.length == 0) {
	    	colProperties = properties;
	    	colWidths     = weights;
	    }
	    
	    // Creates the table as the sash form's second child, so the two-element weights can be
	    // applied right after.
	    createTableViewer(colProperties, colWidths);
	    
	    // Set tree / table weights
	    sashForm.setWeights(sashWeights);
	    
	    // The table is created even when hidden, so showing it later only needs setVisible and a
	    // sash layout.
	    tableViewer.getControl().setVisible(bShowTable);
	}
	
	protected void createTableViewer(String[] cps, int[] cws){
	    // The viewer takes the multi-selection style. The view listens to it for selection,
	    // double-click and key events, just as for the tree.
	    tableViewer = ControlFactory.createTableViewer(sashForm, null, -1, -1, 
	    											   SWT.MULTI);
 		Table table = tableViewer.getTable();
 		// Columns are set before the providers, so the label provider can map column indexes to
 		// properties through getColumnProperty.
 		setColumns(cps, cws);
 		table.setLinesVisible(false);
 		
 		FsysTableContentProvider tableContentProvider = new FsysTableContentProvider(this);
 		tableViewer.setContentProvider(tableContentProvider);
 		tableViewer.setLabelProvider(new FsysTableLabelProvider(this));
 		
 		tableViewer.addSelectionChangedListener(this);
 		tableViewer.addDoubleClickListener(this);
    	tableViewer.getControl().addKeyListener(this);
	}

	/**
	 * Set the columns of the table viewer based on the passed
	 * column properties and weights.
	 * 
	 * @param columnProperties properties of the columns to show.
	 * @param columnWidths     weights of the columns.
	 */
	protected void setColumns(String columnProperties[], int columnWidths[]){
	    // Replaces all columns with one per given property. Each column gets the property's
	    // alignment, a weight from columnWidths at the same index, and a header text from
	    // Messages; the properties are then stored on the viewer in the same order.
	    Table table = tableViewer.getTable();

	    TableLayout layout = new TableLayout();
	    table.setLayout(layout);

	    // First, reset all columns - if any
	    TableColumn [] columns = table.getColumns();
	    // Existing columns are disposed from last to first before any new column is added.
	    for (int i =  columns.length - 1; i >= 0; i--) {
    		columns[i].dispose();
	    	}
	    
		table.setHeaderVisible(true);
	    
	    for(int i = 0; i < columnProperties.length; i++){
	    	// Use left align by default
	    	int colAlignment = SWT.LEFT;
	    	// A linear search in properties; a property not found there keeps SWT.LEFT.
	    	for (int j = 0; j < properties.length; j ++) {
	    		if (properties[j].equals(columnProperties[i])) {
	    			colAlignment = alignments[j];
	    			break;
	    			}
	    		}
	        TableColumn column = new TableColumn(table, colAlignment);
            // The TableLayout shares width by these weights, so saved percentages and default
            // weights both act as relative sizes; a weight of 0 gives a column no share.
            layout.addColumnData(new ColumnWeightData(columnWidths[i], true));
	        // Header labels come from Messages keys built from PREFIX and the property, for
	        // example "FileSystemView.date".
	        column.setText(Messages.getString(PREFIX + columnProperties[i]));
        }

	    // saveState reads these properties back to name each saved column.
	    tableViewer.setColumnProperties(columnProperties);
	
	    // Refresh needed in event of late table resize
	    if (table.getBounds().width > 0)
	        table.layout(true);
	}
	
	/**
	 * @return String
	 * @param nCol  Retrieve property string for indicated column
	 */
	public String    getColumnProperty(int nCol) {
		// Maps a column index to its property; any index outside colProperties returns null.
		if (nCol >= 0 && nCol < colProperties.length)
			return(colProperties[nCol]);
		return(null);
	}
	
	/**
	 * Relayout and re-populate columns, computing their weights from the default weights.
	 * @param	columns		properties of the columns to show
	 */
	protected void tableRelayout(String[] columns){
		// Compute percentages
		int widths[] = new int[columns.length];
		// Turns the default weights of the chosen columns into percentages of their sum. For
		// "filename" and "size" the total is 52, so the widths become 4000 / 52 = 76 and 1200 / 52
		// = 23; a column not in properties keeps 0.
		int totalWidth = 0;
		for (int i = 0; i < columns.length; i ++) {
			for (int j = 0; j < properties.length; j++) {
				if (columns[i].equals(properties[j])) {
					totalWidth += weights[j];
					widths[i]   = weights[j];
					break;
				}
			}
		}
		for (int i = 0; i < columns.length; i ++) {
			// Integer division truncates, so the percentages can add up to a bit less than 100, as
			// in the 76 + 23 example.
			widths[i] = (widths[i] * 100) / totalWidth;
		}
		
		// Relayout and save
		setColumns(columns, widths);
		// colProperties now refers to the array from the dialog, which the next saveState call
		// will not read directly; it reads the viewer's column properties.
		colProperties = columns; 
		tableViewer.refresh();
	}	
	
	//-------------------------------------------------------------------------
	//
	//  Setup drag & drop for viewers	
	//
	//-------------------------------------------------------------------------
	protected void initDragAndDrop(){
	    // Both viewers accept copy and move. They drag out internal resource and plug-in
	    // transfers, and additionally take local file transfers on drop.
	    int ops = DND.DROP_COPY | DND.DROP_MOVE;
	    // File transfer is listed only for dropping, so files from the desktop can be dropped in
	    // but items are not dragged out as files.
	    Transfer[] transfersDrag = new Transfer[]{ FsysResourceTransfer.getInstance() , PluginTransfer.getInstance() };
         // Note that file transfers only work on the local platform.
	    Transfer[] transfersDrop = new Transfer[]{ FsysResourceTransfer.getInstance(),
	    									 PluginTransfer.getInstance(), 
	    									 FileTransfer.getInstance() 
	    									};
	
	    // Each viewer gets its own drag and drop adapters, and every adapter reports changes to
	    // resourceChanged with its own viewer as source.
	    FsysDragAdapter dragAdapter = new FsysDragAdapter(treeViewer);
	    dragAdapter.addResourceChangeListener(this);
	    treeViewer.addDragSupport(ops, transfersDrag, dragAdapter);
	    FsysDropAdapter adapter = new FsysDropAdapter(treeViewer);
	    adapter.addResourceChangeListener(this);
	    treeViewer.addDropSupport(ops, transfersDrop, adapter);
	
	    dragAdapter = new FsysDragAdapter(tableViewer);
	    dragAdapter.addResourceChangeListener(this);
	    tableViewer.addDragSupport(ops, transfersDrag,dragAdapter);
	    adapter = new FsysDropAdapter(tableViewer);
	    adapter.addResourceChangeListener(this);
	    tableViewer.addDropSupport(ops,transfersDrop,adapter);
	}
	
	//-------------------------------------------------------------------------
	//
	//  Change listener for FSYS events
	//
	//-------------------------------------------------------------------------
	
	/**
	 * Accept resource change events. 
	 * 
	 * @param event the event describing the changes.
	 */
	public void  resourceChanged(final FsysResourceChangeEvent event)
	{	
	    // Walk through the added/removed resources, do the corresponding 
	    // actions and refresh.
	    
	    // Note: the tree viewer is not necessarily the source of the event.
	    // Make sure to act only when appropriate.
	    
	    // If source is a Fsys target, set source to treeViewer
	    final Object source = (event.getSource() instanceof FsysTargetResource) ? treeViewer : event.getSource();	
	    // A target resource as event source counts as a change from the tree, so it goes down the
	    // viewer branch below with treeViewer as source.
	    final IFsysResource[] resources = event.getResources();

	    // The work is run through doSynchAction on the sash form's display, so an event raised off
	    // the UI thread still updates the viewers on the UI thread, and nothing runs once the view
	    // is disposed.
	    doSynchAction(sashForm, new Runnable() {
	        public void run() {
    	        FsysTableContentProvider tableContentProvider = (FsysTableContentProvider) tableViewer.getContentProvider();

                // If source is not a viewer, simply refresh
                if (!(source instanceof StructuredViewer)) {
                    // Event from something other than a viewer: for each resource, either refresh
                    // the table or refresh an expanded tree node, and ignore the event code.
                    for(int i = 0; i < resources.length; i++){
                        if (isShowTable()) {
                            // Refresh source table if necessary
                            FsysFolderResource currentResource = tableContentProvider.getCurrentResource();
                            // The changed resource is the folder shown in the table, so the folder
                            // is re-read and the whole table reloaded; an IOException is logged
                            // and stops the whole loop, so later resources are not processed.
                            if (resources[i].equals(currentResource)) {
                                try {
                                    currentResource.refresh();
                                } catch (IOException e) {
                                    FsysPlugin.log(e);
                                    return;
                                }
                                // Nuke table and start over
                                tableViewer.refresh();
                            } else {
                                // Scan all table elements, looking for the item in question.
                                Object element = null;
                                // Looks for the resource among the visible table rows; the first
                                // match has its stat information re-read and only that row
                                // refreshed, then the scan ends.
                                int k = tableViewer.getTable().getItemCount();
                                for(int j = 0; j < k; j++) {
                                    element = tableViewer.getElementAt(j);
                                    if (element.equals(resources[i])) {
                                        FsysResource curElement = (FsysResource) element;
                                        try {
                                            curElement.getStatInfo(true);
                                            tableViewer.refresh(element);
                                        } catch (IOException e) {
                                            FsysPlugin.log(e);
                                            return;
                                        }
                                        break;
                                    }
                                }
                            }
            
                        } else if (treeViewer.getExpandedState(resources[i])) {
                            // Table is not visible, but the tree item is expanded: refresh it
                            treeViewer.refresh(resources[i]);
                        }
                    }
                    // Ends the non-viewer case here, so the code switch below is used only for
                    // events from a viewer.
                    return;
                }
                
                // Source is a viewer
                switch(event.getCode()){
                //-------------------------------------------------------------------------
                //  File added in viewer
                //-------------------------------------------------------------------------
                case 1:
                    // Only the parent of the first added resource is refreshed.
                    
                    // Need to refresh the proper viewer
                    IFsysResource parent = resources[0].getParent();
                    // For a tree-originated addition, the parent node is refreshed in the tree,
                    // and the table is reloaded only if it is showing that parent.
                    if (treeViewer.equals(source)) {
                        treeViewer.refresh(parent);
                        if (parent.equals(tableContentProvider.getCurrentResource()))
                            tableViewer.refresh();
                    } else if (tableViewer.equals(source)){
                        // If the file is in the current folder, we refresh the table
                        if (parent.equals(tableContentProvider.getCurrentResource())) {
                            tableViewer.refresh();
                            treeViewer.refresh(parent);
                        } else {
                            // In this case, the file is not in the current folder.
                            // So, put selection on folder. For that, we need to obtain
                            // the workspace item via the getMember call.
                            IFsysResource newTreeSelection = null;
                            // The parent is looked up by name among the members of the table's
                            // folder; selecting it in the tree then fires selectionChanged, which
                            // loads it into the table. If the lookup fails, the table is refreshed
                            // and nothing else happens.
                            try {
                                newTreeSelection = tableContentProvider.getCurrentResource().getMember(parent.getName());
                            } catch (IOException e) {
                                tableViewer.refresh();
                                return;
                            }

                            if (tableContentProvider != null) {
                                treeViewer.expandToLevel(newTreeSelection, 1);
                                treeViewer.setSelection(new StructuredSelection(newTreeSelection), true);
                            }
                        }
                    }
                    break;
                    
                //-------------------------------------------------------------------------
                //  File deleted in viewer...
                //-------------------------------------------------------------------------
                case 2:
                    // If the table's folder is among the deleted resources, newSel becomes its
                    // parent, so the tree moves up one level and the table follows through
                    // selectionChanged.
                    IFsysResource newSel = null;
                    if (tableContentProvider.getCurrentResource() != null) 
                        for(int i = 0; i < resources.length; i++) {
                            if (tableContentProvider.getCurrentResource().equals(resources[i])) {
                                newSel = resources[i].getParent();
                            }
                        }
                    // Remove the resources from both table and tree
                    tableViewer.remove(resources);
                    // Deleted items are removed from both viewers directly instead of re-reading
                    // their parents.
                    treeViewer.remove(resources);
                    
                    // Select new table root
                    if (newSel != null)
                        treeViewer.setSelection(new StructuredSelection(newSel), true);
                    break;
    
                //-------------------------------------------------------------------------
                //  File touched: need to update it
                //-------------------------------------------------------------------------
                case 3:
                    // Each touched resource is refreshed in the tree. For the table: the shown
                    // folder reloads the whole table, a target that is the root of the shown
                    // folder does too, and anything else refreshes only its own row.
                    for(int i = 0; i < resources.length;i++){
                        treeViewer.refresh(resources[i]);
                        if (resources[i] != null) {
                            if (resources[i].equals(tableContentProvider.getCurrentResource())) {
                                tableViewer.refresh();
                            } else {
                                // A target only matches the table when it is the root reported by
                                // the table folder's getRoot, for example after a change to the
                                // whole target the table is showing.
                                if (resources[i] instanceof FsysTargetResource) {
                                    IFsysResource tableRoot = tableContentProvider.getCurrentResource();
                                    if (tableRoot != null) {
                                        IFsysResource target = tableRoot.getRoot();
                                        if (resources[i].equals(target)) {
                                            tableViewer.refresh();
                                            continue;
                                        }
                                    }
                                }
                                tableViewer.refresh(resources[i]);
                            }
                        }
                    }
                    break;
                }
	        }
	    });
	}	

	//-------------------------------------------------------------------------
	//  Passed runnable object is executed directly in the UI thread
	//-------------------------------------------------------------------------
	public static void doSynchAction(final Control controlRef, final Runnable toDo) {	
	    // Make sure tree/table still alive
	    if (controlRef == null || controlRef.isDisposed()) {
	        // Returns quietly when the control is missing or disposed, so events that arrive after
	        // the view closes are dropped.
	        return;
	    }
	    
	    Display display = controlRef.getDisplay();
	    if (display == null || display.isDisposed()) {
	        return;
	    }

	    // syncExec blocks the caller until the runnable has finished on the UI thread, so callers
	    // can rely on the viewers being updated when this returns.
	    display.syncExec(new Runnable() {
	        public void run() {
		        // Checked again inside, because the control can be disposed between queuing the
		        // runnable and its run.
		        if (controlRef != null && !controlRef.isDisposed()) {
		            toDo.run();
		        }
	        }
	    });
	}
	
	//-------------------------------------------------------------------------
	//
	// Get current shell
	//
	//-------------------------------------------------------------------------
	protected Shell getShell(){
		// Only valid after createPartControl has built sashForm; createActions and the dialog and
		// beep paths all depend on that.
		return(sashForm.getShell());
	}
			
	//-------------------------------------------------------------------------
	//
	// Double-click handler
	//
	//-------------------------------------------------------------------------
	public void doubleClick(final DoubleClickEvent event) {
	    // A file is launched in any viewer. A folder in the tree toggles expansion, and a folder
	    // in the table is made the tree selection, which reloads the table through
	    // selectionChanged; all work runs under a busy cursor.
	    final Viewer viewer = event.getViewer();	      
	    final Object element = ((IStructuredSelection)event.getSelection()).getFirstElement();
	    BusyIndicator.showWhile(getShell().getDisplay(), new Runnable() {
		    public void run() {
                // An empty selection gives a null element, which matches none of the instanceof
                // checks, so nothing happens.
                if (element instanceof FsysFileResource) {
                    FsysLaunchAction.launchRemote(getShell(), (FsysFileResource) element);
	            } else {
	                // We're a folder. If double clicked in the tree, do expand / collapse
				    if (viewer.equals(treeViewer)) {
					    if (element instanceof FsysFolderResource) {
						    // An expanded folder is collapsed at every level below it; a collapsed
						    // one is marked expanded and then expanded one level, which forces the
						    // content provider to load real children.
						    if (treeViewer.getExpandedState(element))
							    treeViewer.collapseToLevel(element, TreeViewer.ALL_LEVELS);
						    else {
							    treeViewer.setExpandedState(element, true);
							    treeViewer.expandToLevel(element, 1);	// Required to kill dummy in there
						    }
						    treeViewer.update(element, null);
				 	    }
				    } else if (viewer.equals(tableViewer)) {
		                // Only folder rows react in the table; other non-file elements are
		                // ignored.
		                if (element instanceof FsysFolderResource) {
							// Reflect double-click in the tree viewer selection. Note that we explicitly expand
			                // the new selected tree item to make sure dummy is gobbled.
			                FsysTableContentProvider tableContentProvider = (FsysTableContentProvider) tableViewer.getContentProvider();
				            FsysFolderResource folder = (FsysFolderResource) element;
				            
				            // Use getMember on current resource to find the workspace item
				            // corresponding to this element, and put the tree selection there.
				            IFsysResource newTreeSelection = null;
				            String folderName = folder.getName();
				            // The ".." row stands for the parent of the table's current folder, so
				            // the tree selection moves up one level; any other name is looked up
				            // among the current folder's members.
				            if (folderName.equals("..")) {
				                newTreeSelection = tableContentProvider.getCurrentResource().getParent();
				            } else {
				                try {
				                    newTreeSelection = tableContentProvider.getCurrentResource().getMember(folder.getName());
				                } catch (IOException e) {
				                    tableViewer.refresh();
				                    return;
				                }
				            }
				            if (newTreeSelection != null) {
				                treeViewer.expandToLevel(newTreeSelection, 1);
				                treeViewer.refresh(newTreeSelection);
				                // Selecting with reveal true scrolls the tree to the folder and
				                // fires selectionChanged, which sets the folder as the table
				                // input.
				                treeViewer.setSelection(new StructuredSelection(newTreeSelection), true);
				            } else {
					            // Folder not found: refresh the table and the current tree item
			                    tableViewer.refresh();
			                    // When no matching tree item is found, the table is reloaded in
			                    // place and the current folder's tree label is updated.
			                    treeViewer.update(tableContentProvider.getCurrentResource(), null);
				            }
		                }
				    }
	            }   
		    }
	    });
	}

    public void dispose() {
        // Only the two edit actions are disposed explicitly; the tree and table controls are
        // disposed before the superclass dispose runs.
        if (tableEditAction != null)
            tableEditAction.dispose();
        if (treeEditAction != null)
            treeEditAction.dispose();
        
        // Dispose of the viewer controls
        if (treeViewer != null)
            treeViewer.getTree().dispose();
        if (tableViewer != null)
            tableViewer.getTable().dispose();
        super.dispose();
    }
}
